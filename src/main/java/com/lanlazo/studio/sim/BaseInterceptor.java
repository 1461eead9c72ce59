/*
 * Base cglib MethodInterceptor for strategies in the backtest: intercept delegates every call to
 * the subclass's intercept0. It holds the simulated trader, the strategy, two event queues and a
 * map of pending task contexts, all passed in by its creator. tryExecuteAllTask advances the tasks
 * on market data of the strategy's first contract and drops each one once complete, while
 * onLevel2Event routes a level-2 event to the strategy's onLevel2 overload for its data type.
 */
package com.lanlazo.studio.sim;

import com.lanlazo.stp.market.AbstractMD;
import com.lanlazo.stp.market.Level2Event;
import com.lanlazo.stp.market.Level2MDBestQuantity;
import com.lanlazo.stp.market.Level2MDDealStat;
import com.lanlazo.stp.market.Level2MDOrderStat;
import com.lanlazo.stp.market.Level2MDSettlementPrice;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.strategy.BaseStrategy;
import com.lanlazo.studio.sim.task.TaskContext;
import com.lanlazo.studio.ts.SimTrader;

import java.lang.reflect.Method;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 回测环境用的拦截器
 *
 */
public abstract class BaseInterceptor implements MethodInterceptor {

    private static final Log log = LogFactory
            .getLog(BaseInterceptor.class);

    /**
     * 交易对象
     */
    protected SimTrader trader;
    /**
     * Replaceable through setCustomStrategy; toString and both helpers read it, so it must be set
     * before they run.
     */
    protected BaseStrategy customStrategy;
    /**
     * 所有事件
     */
    protected BlockingQueue<EventObject> events;
    /**
     * 临时事件
     */
    protected BlockingQueue<EventObject> tmpEvents;
    /**
     * 所有任务对象<任务名，任务对象>
     */
    protected Map<String, TaskContext> tasks;

    /**
     * 构造方法
     * @param trader 交易对象
     * @param customStrategy 策略对象
     * @param events 所有事件
     * @param tmpEvents 临时事件
     * @param tasks 所有任务
     */
    protected BaseInterceptor(SimTrader trader
            , BaseStrategy customStrategy, BlockingQueue<EventObject> events
            , BlockingQueue<EventObject> tmpEvents, Map<String, TaskContext> tasks) {
        super();
        this.trader = trader;
        this.customStrategy = customStrategy;
        this.events = events;
        this.tmpEvents = tmpEvents;
        this.tasks = tasks;
    }

    public void setCustomStrategy(BaseStrategy customStrategy) {
        this.customStrategy = customStrategy;
    }

    @Override
    public Object intercept(Object obj, Method method, Object[] args
            , MethodProxy proxy) throws Throwable {
        try {
            // Any throwable from intercept0 reaches the caller unchanged.
            return this.intercept0(obj, method, args, proxy);
        } catch (Throwable th) {
            throw th;
        } 
    }
    
    /**
     * 实际的拦截方法
     * @param obj 代理对象
     * @param method 该代理类的Method对象
     * @param args 代理方法接受的参数
     * @param proxy 调用原始类的MethodProxy对象
     * @return 执行后的结果
     * @throws Throwable 执行错误
     * @see net.sf.cglib.proxy.MethodInterceptor#intercept(
     *      java.lang.Object, java.lang.reflect.Method, java.lang.Object[], net.sf.cglib.proxy.MethodProxy)
     */
    public abstract Object intercept0(Object obj, Method method, Object[] args
            , MethodProxy proxy) throws Throwable;

    /**
     * 尝试执行所有任务，若执行完成，则删除
     * @param md 行情对象
     */
    protected void tryExecuteAllTask(MD md) {
        // Ticks of other contracts do nothing, so tasks advance once per tick of the first
        // contract with that tick's timestamp; a strategy with no contracts never runs its tasks.
        List<String> contractCodes = customStrategy.getContractCodes();
        if (contractCodes.size() > 0 
                && md.getContractCode().equals(contractCodes.get(0))) {
            //仅策略的第一个合约会触发所有任务
            for (String traceId : tasks.keySet().toArray(new String[0])) {
                // Keys were copied to an array first so tasks can be removed from the map inside
                // the loop; the null check skips keys no longer mapped.
                TaskContext taskContext = tasks.get(traceId);
                if (taskContext != null) {
                    taskContext.tryExecute(md.getTimeStamp());
                    if (taskContext.isCompleted()) {
                        log.info("删除任务:" + traceId);
                        tasks.remove(traceId);
                    }
                }
            }
        }
    }

    /**
     * 触发L2事件
     * @param level2Event L2事件
     */
    protected void onLevel2Event(Level2Event level2Event) {
        // Data of any other type is ignored; each cast selects the matching onLevel2 overload at
        // compile time.
        AbstractMD level2MD = (AbstractMD)level2Event.getData();
        if (level2MD instanceof Level2MDBestQuantity) {
            customStrategy.onLevel2((Level2MDBestQuantity)level2MD);
        } else if (level2MD instanceof Level2MDSettlementPrice) {
            customStrategy.onLevel2((Level2MDSettlementPrice)level2MD);
        } else if (level2MD instanceof Level2MDOrderStat) {
            customStrategy.onLevel2((Level2MDOrderStat)level2MD);
        } else if (level2MD instanceof Level2MDDealStat) {
            customStrategy.onLevel2((Level2MDDealStat)level2MD);
        }
    }

    @Override
    public String toString() {
        // Yields text such as "SomeInterceptor@s1[Demo]" from the subclass's simple name, the
        // strategy id and the name in its parameters.
        return this.getClass().getSimpleName() + "@" + customStrategy.getStrategyId() 
                    + "[" + customStrategy.getParam().getName() + "]";
    }
}
