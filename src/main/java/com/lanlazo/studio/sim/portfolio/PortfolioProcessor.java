/*
 * Runs a portfolio backtest on a single consumer thread. Market data, candle and Level2 callbacks
 * are queued as events, and run() takes them one by one and sends each to the strategies
 * registered for its contract code or bar cycle, with trader events processed between steps. The
 * class also intercepts strategy methods, replacing task registration, cancellation, the current
 * time and capital queries with simulation-driven versions backed by the shared tasks map and the
 * controller's report computers. When the loop ends, open positions are closed with synthesized
 * fills, last-market times are reported, and the progress listener and controller are told the run
 * has finished.
 */
package com.lanlazo.studio.sim.portfolio;

import com.lanlazo.stp.entity.DirPosition;
import com.lanlazo.stp.entity.Position;
import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.exception.OrderAfterForceExitException;
import com.lanlazo.stp.exception.OrderErrorException;
import com.lanlazo.stp.exception.OrderInIllegalStateException;
import com.lanlazo.stp.exception.SeriesNotEnoughException;
import com.lanlazo.stp.exception.StrategyIllegalStateException;
import com.lanlazo.stp.exception.UpperLimitException;
import com.lanlazo.stp.market.AbstractMD;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.market.CandleEvent;
import com.lanlazo.stp.market.CandleListener;
import com.lanlazo.stp.market.Level2Event;
import com.lanlazo.stp.market.Level2MDBestQuantity;
import com.lanlazo.stp.market.Level2MDDealStat;
import com.lanlazo.stp.market.Level2MDOrderStat;
import com.lanlazo.stp.market.Level2MDSettlementPrice;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.market.MDEvent;
import com.lanlazo.stp.market.MDListener;
import com.lanlazo.stp.market.Unit;
import com.lanlazo.stp.strategy.BaseStrategy;
import com.lanlazo.stp.trader.OrderDealResult;
import com.lanlazo.stp.trader.OrderEvent;
import com.lanlazo.stp.trader.OrderListener;
import com.lanlazo.stp.trader.OrderRelevant;
import com.lanlazo.stp.trader.OrderStatus;
import com.lanlazo.stp.trader.OrderStatusResult;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.mds.MDS;
import com.lanlazo.studio.mds.ProgressListener;
import com.lanlazo.studio.sim.FinishedEvent;
import com.lanlazo.studio.sim.OptReportComputer;
import com.lanlazo.studio.sim.QuotaHandler;
import com.lanlazo.studio.sim.StrategyFinishedException;
import com.lanlazo.studio.sim.task.AtSpecialTimeOneOffTaskContext;
import com.lanlazo.studio.sim.task.AtSpecialTimePeriodTaskContext;
import com.lanlazo.studio.sim.task.NowOneOffTaskContext;
import com.lanlazo.studio.sim.task.NowPeriodTaskContext;
import com.lanlazo.studio.sim.task.RunnableTaskContext;
import com.lanlazo.studio.sim.task.TaskContext;
import com.lanlazo.studio.ts.SimTrader;
import com.lanlazo.studio.ts.SyncMatcher;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

import net.sf.cglib.proxy.MethodProxy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortfolioProcessor extends PortfolioBaseInterceptor implements MDListener, CandleListener, ProgressListener, Runnable {
    private static final Log log = LogFactory.getLog(PortfolioProcessor.class);

    private static final long serialVersionUID = 5739155494563418021L;
    private MDS mds;

    private ProgressListener progressListener;
    private QuotaHandler quotaHandler;
    /**
     * Per strategy id, marks that the first market data has been reported; only the presence of an
     * entry matters, not its value.
     */
    private Map<String, Boolean> firstQuotaNotify;
    /**
     * Portfolio-wide counterpart of firstQuotaNotify, set once the combined report has received
     * its first MD.
     */
    private boolean firstQuota;
    private Map<String, Boolean> lastQuotaNotify;
    private PortfolioStrategyController controller;
    /**
     * Most recent MD taken from the events queue, used after the loop for the portfolio-level stop
     * time; stays null if no MD event was ever processed.
     */
    private MD lastMD;
    /**
     * Wall-clock milliseconds spent in run(), assigned only when run() finishes.
     */
    private long runningTime;

    public PortfolioProcessor(SimTrader trader, MDS mdr, BaseStrategy[] customStrategys, BlockingQueue<EventObject> tmpEvents, BlockingQueue<EventObject> events, Map<String, Map<String, TaskContext>> tasks, Map<String, OrderListener> orderListeners, PortfolioStrategyController controller) {
        super(trader, customStrategys, tmpEvents, events, tasks, orderListeners);
        this.mds = mdr;
        this.controller = controller;
        this.firstQuotaNotify = new HashMap<String, Boolean>(customStrategys.length);
        this.lastQuotaNotify = new HashMap<String, Boolean>(customStrategys.length);
    }

    @Override
    public void run() {
        long startTime = System.currentTimeMillis();
        // Each pass first absorbs queued tmp events, then pending trader events, then blocks on
        // events.take() for the next event. The first four exception types below are logged and
        // the loop continues; an interruption, an illegal strategy or order state, a finished run
        // or any other Throwable ends it.
        while (true) {
            try {
                //将tmpEvents中的数据做初始化处理
                processAllTmpEvents();
                //处理交易事件
                forEachTraderEvents();
                //取出行情事件并通知对应的策略
                EventObject event = events.take();
                processNormalEvent(event);
            } catch (SeriesNotEnoughException e) {
                log.warn(this.getClass().getSimpleName() + ".run()." + e);
            } catch (OrderErrorException e) {
                log.warn(this.getClass().getSimpleName() + ".run()." + e);
            } catch (UpperLimitException e) {
                log.warn(this.getClass().getSimpleName() + ".run()." + e.getMessage());
            } catch (OrderAfterForceExitException e) {
                log.warn(this.getClass().getSimpleName() + ".run()." + e.getMessage());
            } catch (InterruptedException e) {
                log.warn(this.getClass().getSimpleName() + ".run()." + e);
                break;
            } catch (StrategyIllegalStateException e) {
                log.warn(this.getClass().getSimpleName() + ".run()." + e.getMessage());
                break;
            } catch (StrategyFinishedException e) {
                log.warn(this.getClass().getSimpleName() + ".run()." + e);
                break;
            } catch (OrderInIllegalStateException e) {
                log.warn(this.getClass().getSimpleName() + ".run()." + e.getMessage());
                break;
            } catch (Throwable e) {
                log.error(null, e);
                break;
            }
        }

        //模拟行情结束平仓
        for (BaseStrategy strategy : customStrategys) {
            // Positions are unwound before the last-market report, so the report computer sees the
            // closing fills before the stop time is set.
            simulateUnwind(strategy);
            notifyQuotaHandlerByLast(strategy.getLastMD(), strategy.getStrategyId());
        }

        // Does nothing when lastMD is null, i.e. when no MD event reached processNormalEvent.
        notifyQuotaHandlerByLast(lastMD);
        long finishTime = System.currentTimeMillis();
        runningTime = finishTime - startTime;
        // Reports 100 whatever the last computed percentage was, then signals completion;
        // controller.setFinished(true) is the very last step.
        notifyProgressListenerOnChange(100.00);
        notifyProgressListenerOnCompleted();
        controller.setFinished(true);
    }

    /**
     * 将tmpEvents中的数据做初始化处理
     *
     * @throws InterruptedException
     */
    private void processAllTmpEvents() throws InterruptedException {
        BlockingQueue<EventObject> tmps = tmpEvents;
        if (tmps.size() > 0) {
            log.info("process tmp events.size=" + tmps.size());
        }
        // MD events here only feed the quota handler and progress and never reach the strategies'
        // onMD. Candles are appended to each listening strategy's series without calling onCandle.
        // Level2 events are taken and dropped.
        while (tmps.size() > 0) {
            EventObject tmp = tmps.take();

            //Level2事件暂不处理
            if (tmp instanceof MDEvent) {
                MD md = (MD) ((MDEvent) tmp).getData();
                Set<BaseStrategy> strategys = contractListeners.get(md.getContractCode());
                for (BaseStrategy strategy : strategys) {
                    notifyQuotaHandler(md, strategy.getStrategyId());
                }
                notifyProgressListenerOnChange(md);
            } else if (tmp instanceof CandleEvent) {
                Bar bar = (Bar) ((CandleEvent) tmp).getData();
                Set<BaseStrategy> list = barCycleListeners.get(bar.getBarCycle());
                for (BaseStrategy strategy : list) {
                    strategy._addBarInSeries(bar);
                    notifyQuotaHandler(bar, strategy.getStrategyId());
                }
            } else if (tmp instanceof Level2Event) {

            }
        }
    }

    /**
     * 处理从events中取出的事件
     *
     * @param event
     * @throws Exception
     */
    private void processNormalEvent(EventObject event) throws Exception {
        // For MD, each listening strategy in turn gets a trader market update, onMD, due tasks,
        // trader events and immediate processing. The four order and series exception types are
        // caught per strategy, so one failing strategy does not stop the others from receiving the
        // tick.
        if (event instanceof MDEvent) {
            MDEvent mdEvent = (MDEvent) event;
            MD md = (MD) mdEvent.getData();
            lastMD = md;
            // The portfolio-level first-market report runs before any strategy sees this tick.
            notifyQuotaHandlerByFirst(md);
            //依次通知各关注该品种的策略
            Set<BaseStrategy> strategyList = contractListeners.get(md.getContractCode());
            for (BaseStrategy strategy : strategyList) {
                //Quota
                notifyQuotaHandlerByFirst(md, strategy.getStrategyId());
                try {
                    //行情变化
                    this.trader.marketChange(md);
                    //onMD
                    strategy.onMD(mdEvent);
                    //执行任务
                    tryExecuteAllTask(md, strategy);
                    //处理订单及委托事件
                    forEachTraderEvents();
                    //策略回调在本线程同步执行(同SyncEventProcessor)，策略线程不启动
                    strategy._processImmediately(mdEvent);
                } catch (SeriesNotEnoughException | OrderErrorException | UpperLimitException
                        | OrderAfterForceExitException e) {
                    // 一个策略的报单或序列异常不影响其他策略收到该行情
                    log.warn(this.getClass().getSimpleName() + ".processNormalEvent()." + e);
                }
                // These cleanup calls sit outside the try, so they also run after a caught
                // exception; exception types not caught above propagate to run() and skip them.
                strategy._clearEvents();
                strategy.getTradeManager().resetTradeProps();
                //quota
                notifyQuotaHandler(md, strategy.getStrategyId());
            }

            // Progress is reported once per MD, not once per strategy.
            notifyProgressListenerOnChange(md);
        } else if (event instanceof CandleEvent) {
            CandleEvent candleEvent = (CandleEvent) event;
            Bar bar = (Bar) candleEvent.getData();
            // Unlike the MD branch, there is no per-strategy catch here, so an exception from one
            // strategy skips the remaining strategies and reaches run().
            Set<BaseStrategy> strategyList = barCycleListeners.get(bar.getBarCycle());
            for (BaseStrategy strategy : strategyList) {
                strategy.onCandle(candleEvent);
                strategy._processImmediately(candleEvent);
                strategy._clearEvents();
                //quota
                notifyQuotaHandler(bar, strategy.getStrategyId());
            }
        } else if (event instanceof Level2Event) {
            Level2Event level2Event = (Level2Event) event;
            AbstractMD data = (AbstractMD) level2Event.getData();
            Set<BaseStrategy> strategyList = contractListeners.get(data.getContractCode());
            // Level2 data goes to strategies by contract code through the inherited onLevel2Event,
            // then is processed immediately; no _clearEvents call follows.
            for (BaseStrategy strategy : strategyList) {
                onLevel2Event(level2Event, strategy);
                strategy._processImmediately(level2Event);
            }
        } else if (event instanceof FinishedEvent) {
            throw new StrategyFinishedException();
        } else {
            // An unknown event type falls into run()'s Throwable handler and ends the loop.
            throw new IllegalArgumentException(event.getClass().getName());
        }
    }

    /**
     * 模拟平仓交易
     *
     * @param strategy
     */
    private void simulateUnwind(BaseStrategy strategy) {
        // For each position with positive volume, builds a closing order in the opposite direction
        // at the contract's latest price and for the full current volume. It then records
        // TRIGGERED, PLACED and FILLED status results and feeds a matching deal to the trade
        // manager. For example, dir 1 with 5 lots and a latest price of 3500 gives an order and a
        // deal with direction -1, volume 5 and price 3500.
        for (DirPosition dp : (Collection<DirPosition>) (Collection) strategy.getPositionsMap().values()) {
            for (Position p : (Collection<Position>) (Collection) dp.getPositionMap().values()) {
                if (p.getCurrentVol() <= 0) {
                    continue;
                }
                int dir = p.getPositionDirection();
                String contractCode = dp.getContract().getContractCode();
                String accountId = strategy.getBindAccountID(contractCode);
                // The order and fill time is the timestamp of this contract's latest MD, not a
                // clock reading.
                MD md = strategy.getLatestMD(contractCode);
                Date mdDate = md.getTimeStamp();
                String localID = strategy.getTrader(accountId).nextLocalID();

                //下单->触发->委托->成交
                OrderRelevant rv = new OrderRelevant();
                rv.setAccountID(accountId);
                rv.setLocalID(localID);
                rv.setContractCode(contractCode);
                rv.setDirection(-dir);
                rv.setInputPrice(md.getLatestPrice());
                rv.setInputVol(p.getCurrentVol());
                rv.setOCType(3);
                rv.setMdDate(mdDate);
                rv.setRemark("模拟平仓");

                strategy._putNewOrder(rv);

                // TRIGGERED carries no order ID; PLACED and FILLED share the orderID generated
                // next, and each status result gets its own fresh id.
                OrderStatusResult statusResult = new OrderStatusResult(SyncMatcher.nextId(), localID, null, OrderStatus.TRIGGERED, mdDate, accountId);
                strategy.getTradeManager()._putNewStatusResult(statusResult);

                String orderID = SyncMatcher.nextId();
                statusResult = new OrderStatusResult(SyncMatcher.nextId(), localID, orderID, OrderStatus.PLACED, mdDate, accountId);
                strategy.getTradeManager()._putNewStatusResult(statusResult);
                statusResult = new OrderStatusResult(SyncMatcher.nextId(), localID, orderID, OrderStatus.FILLED, mdDate, accountId);
                strategy.getTradeManager()._putNewStatusResult(statusResult);

                String dealID = SyncMatcher.nextId();
                String uuid = SyncMatcher.nextId();
                // The deal repeats the order's reversed direction, open/close type 3, price and
                // volume, with new deal and uuid ids.
                OrderDealResult odr = new OrderDealResult(dealID, localID, mdDate, accountId, contractCode, -dir, 3, uuid, md.getLatestPrice(), p.getCurrentVol(), orderID);

                OrderEvent ole = new OrderEvent(this, odr);
                strategy.getTradeManager().onOrderDeal(ole);
            }
        }
    }

    /**
     * Dispatches on method name: the "_addTask" and "_cancelTask" prefixes cover every variant,
     * including "_cancelTaskAll", while getCurrentTimeMillis and queryCapital are matched exactly.
     * Any other method runs the strategy's own implementation through invokeSuper.
     */
    @Override
    public Object intercept0(Object target, Method method, Object[] args, MethodProxy proxy) throws Throwable {
        String methodName = method.getName();
        Object result = null;
        if (methodName.startsWith("_addTask")) {
            result = interceptAddTask(target, method, args, proxy, methodName);
        } else if (methodName.startsWith("_cancelTask")) {
            result = interceptCancelTask(target, method, args, proxy, methodName);
        } else if ("getCurrentTimeMillis".equals(methodName)) {
            result = interceptGetCurrentTimeMillis(target, method, args, proxy, methodName);
        } else if ("queryCapital".equals(methodName)) {
            result = interceptQueryCapital(target, method, args, proxy, methodName);
        } else {
            result = proxy.invokeSuper(target, args);
        }

        return result;
    }

    /**
     * Simulated clock: the timestamp of the latest MD for the strategy's first contract only, even
     * if another contract has a later tick. Before any MD it uses the data source's start time,
     * and if that is null it uses the wall clock.
     */
    private Object interceptGetCurrentTimeMillis(Object target, Method method, Object[] args, MethodProxy proxy, String methodName) throws Throwable {
        BaseStrategy strategy = (BaseStrategy) target;
        List<String> contractCodes = strategy.getContractCodes();
        if (contractCodes.size() > 0) {
            MD md = strategy.getLatestMD(contractCodes.get(0));
            if (md != null) {
                return md.getTimeStamp().getTime();
            }
        }

        if (mds.getStartInFinal() != null) {
            return mds.getStartInFinal().getTime();
        }

        return System.currentTimeMillis();
    }

    /**
     * @param target
     * @param method
     * @param args     taskId, runnable, delay
     * @param proxy
     * @param _addTask
     * @return Object
     * @throws Throwable
     */
    private Object interceptAddTask(Object target, Method method, Object[] args, MethodProxy proxy, String _addTask) throws Throwable {
        BaseStrategy strategy = (BaseStrategy) target;
        TaskContext tc = null;
        String taskId = (String) args[0];
        // A null or whitespace-only id is rejected before any variant is examined.
        if (taskId == null || "".equals(taskId.trim())) {
            throw new IllegalArgumentException("任务ID无效:" + taskId);
        }
        if ("_addTaskByRunnable".equals(_addTask)) {
            Runnable runnable = (Runnable) args[1];
            Long delay = (Long) args[2];
            // The run time is simulated now plus delay ms; for example, now 10:00:00.000 and delay
            // 1500 give 10:00:01.500.
            Time time = new Time(strategy.getCurrentTimeMillis());
            time.add(Calendar.MILLISECOND, delay.intValue());
            tc = new RunnableTaskContext(runnable, taskId, time);
        } else if ("_addTaskNowOneOff".equals(_addTask)) {
            tc = new NowOneOffTaskContext(strategy, taskId);
        } else if ("_addTaskNowPeriod".equals(_addTask)) {
            Long delay = (Long) args[1];
            Unit unit = (Unit) args[2];
            tc = new NowPeriodTaskContext(strategy, taskId, delay, unit);
        } else if ("_addTaskAtSpecialTimeOneOff".equals(_addTask)) {
            // The past-time check runs only when isStrategyCreated() is false: a time at or before
            // simulated now is refused with false. Otherwise no check is made and the flag is
            // passed to the context. The date is read from args[2].
            boolean forbidReg = strategy.isStrategyCreated();
            //必须大于当前时间
            if (!forbidReg) {
                Time currentTime = new Time(strategy.getCurrentTimeMillis());
                Time specialTime = new Time((Date) args[2]);
                if (AtSpecialTimeOneOffTaskContext.afterOrEquals(currentTime, specialTime)) {
                    log.warn("任务已过期:" + Arrays.toString(new Object[]{taskId, "当前时间=" + StringUtil.date2HHmmss(currentTime), "期望执行时间=" + StringUtil.date2HHmmss(specialTime)}));
                    return false;
                }
            }

            tc = new AtSpecialTimeOneOffTaskContext(strategy, taskId, (Date) args[2], forbidReg);
        } else if ("_addTaskAtSpecialTimePeriod".equals(_addTask)) {
            tc = new AtSpecialTimePeriodTaskContext(strategy, taskId, (Date) args[2], (Long) args[3], (Unit) args[4]);
        } else {
            // Other "_addTask" names are not simulated and run the real method.
            return proxy.invokeSuper(target, args);
        }
        log.info("task=" + tc);
        // The strategy's entry in the shared tasks map is used without a null check. A duplicate
        // id returns false, keeps the existing task and discards the new context.
        Map<String, TaskContext> tasks0 = tasks.get(strategy.getStrategyId());
        if (tasks0.containsKey(taskId)) {
            log.info("注册任务:" + Arrays.toString(args) + "=" + false);
            return false;
        } else {
            log.info("注册任务:" + Arrays.toString(args) + "=" + true);
            tasks0.put(taskId, tc);
        }

        return true;
    }

    /**
     * @param target
     * @param method
     * @param args     taskId
     * @param proxy
     * @param methodName
     * @return Object
     * @throws Throwable
     */
    private Object interceptCancelTask(Object target, Method method, Object[] args, MethodProxy proxy, String methodName) throws Throwable {
        BaseStrategy strategy = (BaseStrategy) target;
        Object result = null;
        // "_cancelTask" removes one id and returns true even if the id was absent.
        // "_cancelTaskAll" clears every task of the strategy and returns null.
        Map<String, TaskContext> map = tasks.get(strategy.getStrategyId());
        if ("_cancelTask".equals(methodName)) {
            String taskId = (String) args[0];
            log.info("取消任务:" + taskId);
            log.info("tasks(取消前)=" + map);
            //取消任务
            map.remove(taskId);
            log.info("tasks(取消后)=" + map);
            result = true;
        } else if ("_cancelTaskAll".equals(methodName)) {
            log.info("取消所有任务:size=" + map.size());
            log.info("tasks(取消前)=" + map);
            map.clear();
            log.info("tasks(取消后)=" + map);
        } else {
            return proxy.invokeSuper(target, args);
        }

        return result;
    }

    /**
     * @param target
     * @param method
     * @param args     currency
     * @param proxy
     * @param methodName
     * @return Capital
     * @throws Throwable
     */
    private Object interceptQueryCapital(Object target, Method method, Object[] args, MethodProxy proxy, String methodName) throws Throwable {
        // Capital comes from the strategy's report computer for the given currency; the strategy's
        // own queryCapital is never invoked.
        BaseStrategy strategy = (BaseStrategy) target;
        String currency = (String) args[0];
        OptReportComputer oc = controller.getReportComputer(strategy.getStrategyId());
        return oc.queryCapital(currency);
    }

    /**
     * Progress from the data source is ignored; this class reports its own progress from each MD
     * through mds.getProgress.
     */
    @Override
    public void onStart(Object src) {
    }

    @Override
    public void onChange(Object src, double percent) {
    }

    @Override
    public void onCompleted(Object src) {
        // The queued FinishedEvent makes processNormalEvent throw StrategyFinishedException, which
        // ends run().
        putEvent(new FinishedEvent(new Object(), this.toString()));
    }

    @Override
    public void onCandle(CandleEvent event) {
        // Data source callbacks only enqueue; all processing happens on the thread running run().
        putEvent(event);
    }

    @Override
    public void onMD(MDEvent event) {
        putEvent(event);
    }

    public void onSubResult(String bindAccountID, String contractCode, boolean result, String msg) {

    }

    public void onUnsubResult(String bindAccountID, String contractCode, boolean result, String msg) {

    }

    /**
     * All four Level2 kinds are wrapped the same way, with this processor as the event source.
     */
    @Override
    public void onLevel2(Level2MDBestQuantity bmd) {
        this.putEvent(new Level2Event(this, bmd));
    }

    @Override
    public void onLevel2(Level2MDSettlementPrice bmd) {
        this.putEvent(new Level2Event(this, bmd));
    }

    @Override
    public void onLevel2(Level2MDOrderStat bmd) {
        this.putEvent(new Level2Event(this, bmd));
    }

    @Override
    public void onLevel2(Level2MDDealStat bmd) {
        this.putEvent(new Level2Event(this, bmd));
    }

    /**
     * Reports once per strategy. The marker is set only after success, so a null md or a thrown
     * exception leaves it unset and the next tick tries again.
     */
    private void notifyQuotaHandlerByFirst(MD md, String strategyId) {
        if (firstQuotaNotify.get(strategyId) != null) {
            return;
        }
        try {
            if (md == null) {
                return;
            }
            this.controller.getReportComputer(strategyId).updateMarketStartTime(md.getTimeStamp());
            if (quotaHandler != null) {
                quotaHandler.onFirstMarket(md, strategyId);
            }
            firstQuotaNotify.put(strategyId, true);
        } catch (Throwable e) {
            log.warn(null, e);
        }
    }

    /**
     * Same once-only pattern as the first-market report, but it is called only after the run loop,
     * with each strategy's own last MD.
     */
    private void notifyQuotaHandlerByLast(MD md, String strategyId) {
        if (lastQuotaNotify.get(strategyId) != null) {
            return;
        }
        try {
            if (md == null) {
                return;
            }
            this.controller.getReportComputer(strategyId).updateMarketStopTime(md.getTimeStamp());
            if (quotaHandler != null) {
                quotaHandler.onLastMarket(md, strategyId);
            }
            lastQuotaNotify.put(strategyId, true);
        } catch (Throwable e) {
            log.warn(null, e);
        }
    }

    //组合整体的报告
    private void notifyQuotaHandlerByFirst(MD md) {
        // Uses the portfolio-wide report computer, keyed for the quota handler by that computer's
        // own strategyId().
        if (firstQuota) {
            return;
        }
        try {
            if (md == null) {
                return;
            }
            OptReportComputer reportComputer = this.controller.getReportComputer();
            reportComputer.updateMarketStartTime(md.getTimeStamp());
            if (quotaHandler != null) {
                quotaHandler.onFirstMarket(md, reportComputer.strategyId());
            }
            firstQuota = true;
        } catch (Throwable e) {
            log.warn(null, e);
        }
    }

    private void notifyQuotaHandlerByLast(MD md) {
        // Unlike the per-strategy version, this has no once-guard and only updates the stop time,
        // without calling the quota handler.
        try {
            if (md == null) {
                return;
            }
            this.controller.getReportComputer().updateMarketStopTime(md.getTimeStamp());
        } catch (Throwable e) {
            log.warn(null, e);
        }
    }

    private void notifyQuotaHandler(MD md, String strategyId) {
        // Exceptions are swallowed so that a quota failure never stops the simulation.
        try {
            if (quotaHandler != null) {
                quotaHandler.onMarket(md, strategyId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            log.warn(null, e);
        }
    }

    private void notifyQuotaHandler(Bar bar, String strategyId) {
        // Bars that are not finished are skipped, so the handler receives only completed candles.
        if (!bar.isFinished()) return;
        try {
            if (quotaHandler != null) {
                quotaHandler.onCandle(bar, strategyId);
            }
        } catch (Throwable e) {
            log.warn(null, e);
        }
    }

    private void notifyProgressListenerOnChange(double percent) {
        try {
            if (progressListener != null) {
                progressListener.onChange(this, percent);
            }
        } catch (Throwable e) {
            log.warn(null, e);
        }
    }

    private void notifyProgressListenerOnChange(MD md) {
        // Only positive values are forwarded; a result of 0 or less is not reported.
        double persent = mds.getProgress(md);
        if (persent > 0) {
            log.info("take:" + md.getId() + "=" + persent);
            notifyProgressListenerOnChange(persent);
        }
    }

    private void notifyProgressListenerOnCompleted() {
        try {
            if (progressListener != null) {
                progressListener.onCompleted(this);
            }
        } catch (Throwable e) {
            log.warn(null, e);
        }
    }

    /**
     * put blocks while a bounded queue is full; if interrupted, the event is logged and dropped.
     */
    private void putEvent(EventObject event) {
        try {
            events.put(event);
        } catch (InterruptedException e) {
            log.warn(this.getClass().getSimpleName() + ".putEvent()." + e);
        }
    }

    /**
     * Builds the contract-code-to-strategies sets used for dispatch. The sets are HashSets, so
     * registering a strategy twice has no extra effect, and null arguments do nothing.
     * Registration must come before events for that contract arrive.
     */
    public void addContractListener(List<String> contractCodes, BaseStrategy strategy) {
        if (contractCodes == null || strategy == null) {
            return;
        }
        for (String contractCode : contractCodes) {
            Set<BaseStrategy> set = contractListeners.get(contractCode);
            if (set == null) {
                set = new HashSet<BaseStrategy>();
                contractListeners.put(contractCode, set);
            }
            set.add(strategy);
        }
    }

    /**
     * Same as addContractListener, but keyed by bar cycle for candle dispatch.
     */
    public void addBarCycleListener(List<BarCycle> barCycles, BaseStrategy strategy) {
        if (barCycles == null || strategy == null) {
            return;
        }
        for (BarCycle barCycle : barCycles) {
            Set<BaseStrategy> set = barCycleListeners.get(barCycle);
            if (set == null) {
                set = new HashSet<BaseStrategy>();
                barCycleListeners.put(barCycle, set);
            }
            set.add(strategy);
        }
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setQuotaHandler(QuotaHandler quotaHandler) {
        this.quotaHandler = quotaHandler;
    }
}
