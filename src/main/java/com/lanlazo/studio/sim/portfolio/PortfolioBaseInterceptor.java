/*
 * Serves as a base for cglib interceptors on a simulated trader. Subclasses supply intercept0, and
 * intercept wraps it: it turns three "cannot act now" exceptions into a null result and lets the
 * others through. Shared helpers run timed tasks only on ticks of a strategy's first contract and
 * drain the trader's pending order results. Each result goes to the listener cached under its
 * local id, then to every strategy whose trade manager is that same listener. A last helper
 * dispatches level 2 market data to the typed onLevel2 overload. All queues and maps come from the
 * constructor and are shared with the caller.
 */
package com.lanlazo.studio.sim.portfolio;

import com.lanlazo.stp.exception.OrderAfterForceExitException;
import com.lanlazo.stp.exception.OrderErrorException;
import com.lanlazo.stp.exception.OrderInIllegalStateException;
import com.lanlazo.stp.exception.SeriesNotEnoughException;
import com.lanlazo.stp.exception.StrategyIllegalStateException;
import com.lanlazo.stp.exception.UpperLimitException;
import com.lanlazo.stp.market.AbstractMD;
import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.market.Level2Event;
import com.lanlazo.stp.market.Level2MDBestQuantity;
import com.lanlazo.stp.market.Level2MDDealStat;
import com.lanlazo.stp.market.Level2MDOrderStat;
import com.lanlazo.stp.market.Level2MDSettlementPrice;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.strategy.BaseStrategy;
import com.lanlazo.stp.trader.OrderCancelResult;
import com.lanlazo.stp.trader.OrderDealResult;
import com.lanlazo.stp.trader.OrderErrorResult;
import com.lanlazo.stp.trader.OrderEvent;
import com.lanlazo.stp.trader.OrderListener;
import com.lanlazo.stp.trader.OrderResult;
import com.lanlazo.stp.trader.OrderStatusResult;
import com.lanlazo.studio.sim.BaseInterceptor;
import com.lanlazo.studio.sim.StrategyFinishedException;
import com.lanlazo.studio.sim.task.TaskContext;
import com.lanlazo.studio.ts.SimTrader;

import java.lang.reflect.Method;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * trader接口拦截器基类(为了适应投资组合-增加初始化策略的接口)
 */
public abstract class PortfolioBaseInterceptor implements MethodInterceptor {

    private static final Log log = LogFactory.getLog(BaseInterceptor.class);

    protected SimTrader trader;

    /**
     * May be replaced through setCustomStrategy; forEachTraderEvents always iterates the array
     * held at that moment.
     */
    protected BaseStrategy[] customStrategys;

    protected BlockingQueue<EventObject> events;

    protected BlockingQueue<EventObject> tmpEvents;

    /**
     * Outer key is the strategy id; the inner map goes from task name to its TaskContext.
     */
    protected Map<String, Map<String, TaskContext>> tasks;

    /**
     * Maps an order's local id to the listener that must receive its results.
     */
    protected Map<String, OrderListener> localIDCache;

    protected static Map<String, Set<BaseStrategy>> contractListeners = new LinkedHashMap<>();
    
    protected static Map<BarCycle, Set<BaseStrategy>> barCycleListeners = new LinkedHashMap<>();

    protected PortfolioBaseInterceptor(SimTrader trader, BaseStrategy[] customStrategys,
            BlockingQueue<EventObject> events, BlockingQueue<EventObject> tmpEvents,
            Map<String, Map<String, TaskContext>> tasks, Map<String, OrderListener> localIDCache) {
        this.trader = trader;
        this.customStrategys = customStrategys;
        this.events = events;
        this.tmpEvents = tmpEvents;
        this.tasks = tasks;
        this.localIDCache = localIDCache;
    }
    
    public void setCustomStrategy(BaseStrategy[] strategys){
    	this.customStrategys = strategys;
    }

    /**
     * Series-not-enough, upper-limit and order-after-force-exit failures return null to the
     * proxied call. The other listed exceptions are rethrown silently. Anything else is logged
     * with the method name and then rethrown.
     */
    @Override
    public Object intercept(Object object, Method method, Object[] params, MethodProxy proxy) throws Throwable {
        try {
            return intercept0(object, method, params, proxy);
        } catch (OrderErrorException e) {
            throw e;
        } catch (InterruptedException e) {
            throw e;
        } catch (StrategyIllegalStateException e) {
            throw e;
        } catch (SeriesNotEnoughException e) {
            return null;
        } catch (UpperLimitException e) {
            return null;
        } catch (OrderAfterForceExitException e) {
            return null;
        } catch (StrategyFinishedException e) {
            throw e;
        } catch (OrderInIllegalStateException e) {
            throw e;
        } catch (Throwable e) {
            log.error("intercept出错:" + method.getName() + "()", e);
            throw e;
        }
    }

    public abstract Object intercept0(Object object, Method method, Object[] params, MethodProxy proxy)
            throws Throwable;

    /**
     * Runs a strategy's timed tasks only on ticks of its first contract. With codes [A, B], a tick
     * for B runs nothing, so shared tasks fire once per A tick. An empty code list never runs
     * tasks.
     */
    protected void tryExecuteAllTask(MD md, BaseStrategy customStrategy) {
        List<String> contractCodes = customStrategy.getContractCodes();
        // 多合约共享定时任务，仅由主合约触发
        if (contractCodes.size() > 0 && md.getContractCode().equals(contractCodes.get(0))) {
            Map<String, TaskContext> contextMap = tasks.get(customStrategy.getStrategyId());
            for (String name : contextMap.keySet()) {
                TaskContext context = contextMap.get(name);
                if (context != null) {
                    // The tick's timestamp drives the task; once a task reports completion it is
                    // removed from the strategy's map so it is not tried again.
                    context.tryExecute(md.getTimeStamp());
                    if (context.isCompleted()) {
                        log.info("删除任务:" + name);
                        contextMap.remove(name);
                    }
                }
            }
        }
    }


    protected void forEachTraderEvents() throws InterruptedException {
        BlockingQueue<OrderResult> queue = trader.getUnProcessedResults();
        // take is reached only after the size check, and the loop stops once the queue is empty.
        while (queue.size() > 0) {
            OrderResult result = queue.take();

            OrderListener listener = localIDCache.get(result.getLocalID());

            OrderEvent eventObject = new OrderEvent(this, result);
            if (result instanceof OrderStatusResult) {
                listener.onOrderStatus(eventObject);
            } else if (result instanceof OrderCancelResult) {
                listener.onOrderCancel(eventObject);
            } else if (result instanceof OrderDealResult) {
                listener.onOrderDeal(eventObject);
            } else if (result instanceof OrderErrorResult) {
                listener.onOrderError(eventObject);
            } else {
                // An unknown result type stops the drain, and any results still queued are left
                // for a later call.
                throw new IllegalArgumentException(result.getClass().getName());
            }
            for (BaseStrategy strategy : customStrategys) {// onOrder回调
                // The match is by identity: only strategies whose trade manager is this exact
                // listener object get the immediate callback, and only after the listener has
                // handled the event.
                if (strategy.getTradeManager() == listener) strategy._processImmediately(eventObject);
            }
        }
    }

    /**
     * The event data is cast to AbstractMD; level 2 subtypes other than the four tested here are
     * ignored.
     */
    protected void onLevel2Event(Level2Event event, BaseStrategy customStrategy) {
        AbstractMD md = (AbstractMD) event.getData();
        if (md instanceof Level2MDBestQuantity) {
            customStrategy.onLevel2((Level2MDBestQuantity) md);
        } else if (md instanceof Level2MDSettlementPrice) {
            customStrategy.onLevel2((Level2MDSettlementPrice) md);
        } else if (md instanceof Level2MDOrderStat) {
            customStrategy.onLevel2((Level2MDOrderStat) md);
        } else if (md instanceof Level2MDDealStat) {
            customStrategy.onLevel2((Level2MDDealStat) md);
        }
    }

    @Override
    public String toString() {
        // Gives the simple name of the concrete subclass, not of this base class.
        return this.getClass().getSimpleName();
    }
}
