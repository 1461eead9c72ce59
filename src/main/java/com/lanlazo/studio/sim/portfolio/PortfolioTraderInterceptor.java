/*
 * Intercepts method calls on a cglib-proxied simulated trader, picking the handling by the called
 * method's name. A call to _waitUntilOrderFinished does not block: it drives the simulation
 * itself. It takes events from the queue, sends market data to the trader and strategies, and runs
 * pending tasks until the order reports all results. A single-argument _orderInsert call records
 * the calling listener in localIDCache under the order's local ID. The wait loop uses events,
 * tmpEvents, contractListeners and barCycleListeners from the base class.
 */
package com.lanlazo.studio.sim.portfolio;

import com.lanlazo.stp.market.AbstractMD;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.CandleEvent;
import com.lanlazo.stp.market.Level2Event;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.market.MDEvent;
import com.lanlazo.stp.strategy.BaseStrategy;
import com.lanlazo.stp.trader.OrderListener;
import com.lanlazo.stp.trader.OrderRelevant;
import com.lanlazo.studio.sim.FinishedEvent;
import com.lanlazo.studio.sim.StrategyFinishedException;
import com.lanlazo.studio.sim.TradeInterceptor;
import com.lanlazo.studio.sim.task.TaskContext;
import com.lanlazo.studio.ts.SimTrader;

import java.lang.reflect.Method;
import java.util.EventObject;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import net.sf.cglib.proxy.MethodProxy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortfolioTraderInterceptor extends PortfolioBaseInterceptor {

    /**
     * The logger is named after TradeInterceptor, so this class's messages show up under that
     * category.
     */
    private static final Log log = LogFactory.getLog(TradeInterceptor.class);

    private boolean recall;

    public PortfolioTraderInterceptor(SimTrader trader,
                             BaseStrategy[] strategys,
                             BlockingQueue<EventObject> eventQueue,
                             BlockingQueue<EventObject> tmpEventQueue,
                             Map<String, Map<String, TaskContext>> taskContextMap,
                             Map<String, OrderListener> localIDCache) {
        super(trader, strategys, eventQueue, tmpEventQueue, taskContextMap, localIDCache);
    }

    /**
     * Any name starting with "_orderInsert" or "orderCancel" takes its branch. Only
     * _waitUntilOrderFinished skips the superclass call; the orderCancel branch and the default
     * branch both just call through.
     */
    @Override
    public Object intercept0(Object obj, Method method, Object[] args,
                             MethodProxy proxy) throws Throwable {
        Object ret = null;
        String methodName = method.getName();
        if ("_waitUntilOrderFinished".equals(methodName)) {
            return interceptWaitUntilOrderFinished(obj, method, args, proxy, methodName);

        } else if (methodName.startsWith("_orderInsert")) {
            // Registered before invokeSuper, so the localID-to-listener entry already exists while
            // the insert runs. Calls with any other number of arguments are not cached.
            if (args.length == 1) {
                OrderRelevant orderRelevant = (OrderRelevant) args[0];
                OrderListener orderListener = (OrderListener) obj;
                localIDCache.put(orderRelevant.getLocalID(), orderListener);
            }

            ret = proxy.invokeSuper(obj, args);

        } else if (methodName.startsWith("orderCancel")) {
            ret = proxy.invokeSuper(obj, args);

        } else {
            ret = proxy.invokeSuper(obj, args);
        }
        return ret;
    }

    /**
     * Returns null without ever invoking the real wait. Processed events are added to tmpEvents
     * rather than thrown away, and a FinishedEvent aborts the wait by throwing.
     */
    private Object interceptWaitUntilOrderFinished(Object obj, Method method,
                                                   Object[] args, MethodProxy proxy, String methodName) throws Throwable {
        // _waitUntilOrderFinished的第一个参数
        OrderRelevant orderRelevant = (OrderRelevant) args[0];

        // 首先处理trader里面已存在的事件
        forEachTraderEvents();
        // 在订单所有结果返回之前，持续处理事件队列，并把处理过的事件暂存起来
        while (!orderRelevant.allResultReturned()) {
            // take() blocks until the queue has an event, so the loop waits here rather than
            // spinning.
            EventObject event = events.take();

            if (event instanceof MDEvent) {
                MDEvent mdEvent = (MDEvent) event;
                MD md = (MD) mdEvent.getData();
                log.info("notify to matcher:" + md);
                // The trader sees the new quote first, so its matching uses the latest price
                // before any strategy reacts.
                trader.marketChange(md);
                // For each strategy on this contract, tasks due at this quote run before onMD.
                // Trader events are drained after each strategy, so results of its orders are
                // handled before the next strategy runs.
                for (BaseStrategy strategy : contractListeners.get(md.getContractCode())) {
                    tryExecuteAllTask(md, strategy);
                    strategy.onMD(mdEvent);
                    forEachTraderEvents();
                }

            } else if (event instanceof CandleEvent) {
                CandleEvent candleEvent = (CandleEvent)event;
                // Candles go to the strategies registered for the bar's cycle, not for its
                // contract.
                for (BaseStrategy strategy : barCycleListeners.get(((Bar)candleEvent.getData()).getBarCycle())) {
                    strategy.onCandle(candleEvent);
                }
            } else if (event instanceof Level2Event) {
                Level2Event level2Event = (Level2Event) event;
                for (BaseStrategy strategy : contractListeners.get(((AbstractMD)level2Event.getData()).getContractCode())) {
                    onLevel2Event(level2Event, strategy);
                }
            } else if (event instanceof FinishedEvent) {
                // The finished event ends the simulation by exception and is not added to
                // tmpEvents.
                throw new StrategyFinishedException();
            }
            tmpEvents.add(event);
        }
        log.info("tmp events.size=" + tmpEvents.size());
        return null;
    }

    private void setRecall(boolean recall) {
        this.recall = recall;
    }

}
