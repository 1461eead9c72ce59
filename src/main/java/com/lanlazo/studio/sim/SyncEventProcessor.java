/*
 * Runs a strategy backtest one event at a time, in the order the events reach a blocking queue.
 * Quote, candle and level-2 callbacks only enqueue events. run() takes each event in turn and
 * hands it to the simulated trader and then the strategy, and it delivers any order results the
 * trader produced before taking the next event. On every loop pass a second queue of temporary
 * events is drained first; its quotes and candles update counters, progress and bar series but
 * never reach the trader. As the strategy's interceptor, the class sends task registration, task
 * cancellation, clock reads and capital queries to backtest state instead. When the loop ends,
 * open positions are closed at the latest price with synthetic order results, listeners are told,
 * and the controller is marked finished.
 */
package com.lanlazo.studio.sim;

import com.lanlazo.stp.entity.DirPosition;
import com.lanlazo.stp.entity.Position;
import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.exception.OrderAfterForceExitException;
import com.lanlazo.stp.exception.OrderErrorException;
import com.lanlazo.stp.exception.OrderInIllegalStateException;
import com.lanlazo.stp.exception.SeriesNotEnoughException;
import com.lanlazo.stp.exception.StrategyIllegalStateException;
import com.lanlazo.stp.exception.UpperLimitException;
import com.lanlazo.stp.market.Bar;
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
import com.lanlazo.stp.trader.OrderCancelResult;
import com.lanlazo.stp.trader.OrderDealResult;
import com.lanlazo.stp.trader.OrderErrorResult;
import com.lanlazo.stp.trader.OrderEvent;
import com.lanlazo.stp.trader.OrderRelevant;
import com.lanlazo.stp.trader.OrderResult;
import com.lanlazo.stp.trader.OrderStatus;
import com.lanlazo.stp.trader.OrderStatusResult;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.mds.MDS;
import com.lanlazo.studio.mds.ProgressListener;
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import net.sf.cglib.proxy.MethodProxy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 回测环境下的事件处理器。<br>
 * 该事件处理器只支持同步事件，所有事件按照它们的时间戳驱动。
 */
public class SyncEventProcessor extends BaseInterceptor implements MDListener, CandleListener, ProgressListener,
        Runnable {

    private static final Log log = LogFactory.getLog(SyncEventProcessor.class);

    private MDS mds;

    /**
     * Optional; every callback to it is null-checked and wrapped so a listener failure is logged
     * without stopping the backtest. Set it before run() starts or it misses onStart.
     */
    private ProgressListener progressListener;

    /**
     * Optional; when null, the quote and candle counters still advance because they are
     * incremented outside the null check.
     */
    private QuotaHandler quotaHandler;

    /**
     * K线总数量
     */
    private long KCount;

    /**
     * 实时行情总数量
     */
    private long marketCount;

    /**
     * 委托结果总数量
     */
    private long orderResultCount;

    /**
     * 策略运行的耗时，ms为单位
     */
    private long runningTime;

    /**
     * 策略的回测控制器
     */
    private StrategySyncController strategySyncController;

    /**
     * 首个行情是否已通知了QuotaHandler
     */
    private boolean firstQuotaNotify;

    /**
     * 末个行情是否已通知了QuotaHandler
     */
    private boolean lastQuotaNotify;

    /**
     * 策略环境下的外部事件处理器构造器。
     *
     * @param mds
     * @param trader
     * @param customStrategy
     * @param events
     * @param tmpEvents
     * @param tasks
     * @param strategySyncController
     */
    public SyncEventProcessor(MDS mds, SimTrader trader, BaseStrategy customStrategy,
                              BlockingQueue<EventObject> events, BlockingQueue<EventObject> tmpEvents,
                              Map<String, TaskContext> tasks, StrategySyncController strategySyncController) {
        // The trader, strategy, both queues and the task map are held by the base interceptor; the
        // same map is read and changed by the task interceptors below.
        super(trader, customStrategy, events, tmpEvents, tasks);
        this.mds = mds;
        this.strategySyncController = strategySyncController;
    }

    /**
     * 通知QuotaHandler当第一条行情到达时
     *
     * @param md
     */
    private void notifyQuotaHandlerByFirst(MD md) {
        // The flag is set only after a non-null quote has been fully handled, so a null quote or
        // an exception leaves the next quote to record the start time.
        if (firstQuotaNotify) {
            return;
        }
        try {
            if (md != null) {
                // The report's market start time is recorded even when no QuotaHandler is set.
                strategySyncController.getReportComputer().updateMarketStartTime(md.getTimeStamp());
                if (quotaHandler != null) {
                    quotaHandler.onFirstMarket(md, customStrategy.getStrategyId());
                }
                firstQuotaNotify = true;
            }
        } catch (Throwable e) {
            log.warn(null, e);
        }
    }

    /**
     * 通知QuotaHandler当末条行情到达时
     *
     * @param md
     */
    private void notifyQuotaHandlerByLast(MD md) {
        // run() calls this once after its loop with the strategy's last quote; if that quote is
        // null, the stop time is never recorded.
        if (lastQuotaNotify) {
            return;
        }
        try {
            if (md != null) {
                strategySyncController.getReportComputer().updateMarketStopTime(md.getTimeStamp());
                if (quotaHandler != null) {
                    quotaHandler.onLastMarket(md, customStrategy.getStrategyId());
                }
                lastQuotaNotify = true;
            }
        } catch (Throwable e) {
            log.warn(null, e);
        }
    }

    /**
     * 通知QuotaHandler，此回调在行情到达时发生
     *
     * @param md
     */
    private void notifyQuotaHandler(MD md) {
        // Counted before the handler call, so marketCount includes quotes whose handler threw and
        // quotes seen with no handler.
        marketCount++;
        try {
            if (quotaHandler != null) {
                quotaHandler.onMarket(md, customStrategy.getStrategyId());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            log.warn(null, e);
        }
    }

    /**
     * 通知QuotaHandler，此回调在K线到达时发生
     *
     * @param candle
     */
    private void notifyQuotaHandler(Bar candle) {
        // Unfinished candles are neither counted nor forwarded, so KCount counts finished bars
        // only.
        if (!candle.isFinished()) {
            return;
        }
        KCount++;
        try {
            if (quotaHandler != null) {
                quotaHandler.onCandle(candle, customStrategy.getStrategyId());
            }
        } catch (Throwable e) {
            log.warn(null, e);
        }
    }

    /**
     * 通知策略开始执行
     */
    private void notifyProgressListenerOnStart() {
        try {
            if (progressListener != null) {
                progressListener.onStart(customStrategy);
            }
        } catch (Throwable e) {
            log.warn(null, e);
        }
    }

    /**
     * The value is passed through unchanged; run() sends 100 explicitly once the loop is over.
     */
    private void notifyProgressListenerOnChange(double progress) {
        try {
            if (progressListener != null) {
                progressListener.onChange(customStrategy, progress);
            }
        } catch (Throwable e) {
            log.warn(null, e);
        }
    }

    private void notifyProgressListenerOnChange(MD md) {
        //当原始数据读取进度大于0时，则通知监听器
        double progress = mds.getProgress(md);
        // Only positive progress values from the data source are reported; zero or negative
        // readings skip both the log line and the listener.
        if (progress > 0) {
            log.info("take:" + md.getId() + "=" + progress);
            notifyProgressListenerOnChange(progress);
        }
    }

    /**
     * 通知策略执行结束
     */
    private void notifyProgressListenerOnCompleted() {
        try {
            if (progressListener != null) {
                progressListener.onCompleted(customStrategy);
            }
        } catch (Throwable e) {
            log.warn(null, e);
        }
    }

    /**
     * 遍历并回调所有的委托结果通知
     *
     * @throws InterruptedException
     */
    private void forEachTraderEvents() throws InterruptedException {
        // Drains the trader's pending results. Size is checked before each take, so the loop ends
        // when the queue is empty instead of waiting. Each result is counted, given to the trade
        // manager method for its type, and then passed to _processImmediately. An unknown result
        // type throws IllegalArgumentException, which run() catches as a Throwable and ends the
        // loop.
        BlockingQueue<OrderResult> results = trader.getUnProcessedResults();
        while (results.size() > 0) {
            OrderResult orderResult = results.take();
            orderResultCount++;
            OrderEvent orderEvent = new OrderEvent(this, orderResult);
            if (orderResult instanceof OrderStatusResult) {
                customStrategy.getTradeManager().onOrderStatus(orderEvent);
            } else if (orderResult instanceof OrderCancelResult) {
                customStrategy.getTradeManager().onOrderCancel(orderEvent);
            } else if (orderResult instanceof OrderDealResult) {
                customStrategy.getTradeManager().onOrderDeal(orderEvent);
            } else if (orderResult instanceof OrderErrorResult) {
                customStrategy.getTradeManager().onOrderError(orderEvent);
            } else {
                throw new IllegalArgumentException(orderResult.getClass().getName());
            }
            customStrategy._processImmediately(orderEvent);
        }
    }

    /**
     * 处理事件
     *
     * @param e
     * @throws Exception
     */
    private void processNormalEvent(EventObject e) throws Exception {
        // For a quote, the trader sees the price first, so matching uses it before the strategy
        // reacts. Then the strategy, then the task check, then the results this step produced. The
        // finally block keeps counters and progress updated even if the strategy's processing
        // throws.
        if (e instanceof MDEvent) {
            MDEvent mdEvent = (MDEvent) e;
            MD md = (MD) mdEvent.getData();
            notifyQuotaHandlerByFirst(md);
            trader.marketChange(md);
            customStrategy.onMD(mdEvent);
            tryExecuteAllTask(md);
            forEachTraderEvents();
            try {
                customStrategy._processImmediately(e);
            } finally {
                notifyQuotaHandler(md);
                //通知执行进度
                notifyProgressListenerOnChange(md);
            }
        } else if (e instanceof CandleEvent) {
            CandleEvent candleEvent = (CandleEvent) e;
            Bar candle = (Bar) candleEvent.getData();
            // Candles go only to the strategy and the QuotaHandler; unlike quotes they do not
            // reach the trader or the task check.
            customStrategy.onCandle(candleEvent);
            try {
                customStrategy._processImmediately(e);
            } finally {
                notifyQuotaHandler(candle);
            }
        } else if (e instanceof Level2Event) {
            // Level-2 data does not reach the trader, the QuotaHandler or the counters.
            onLevel2Event((Level2Event) e);
            customStrategy._processImmediately(e);
        } else if (e instanceof FinishedEvent) {
            // FinishedEvent is queued by onCompleted; throwing here is how run() learns to leave
            // its loop.
            throw new StrategyFinishedException();
        } else {
            throw new IllegalArgumentException(e.getClass().getName());
        }
    }

    /**
     * 封装并处理临时事件。其中的K线和行情不会驱动交易指令。
     */
    private void processAllTmpEvents() throws InterruptedException {
        // Temporary events are handled apart from normal ones: quotes are only counted and
        // reported as progress, candles go straight into the strategy's bar series, level-2 events
        // are dropped, and anything else goes to _processImmediately. None of them drives trader
        // matching or the first-quote start time.
        BlockingQueue<EventObject> tmpEvents = this.tmpEvents;
        if (tmpEvents.size() > 0) {
            log.info("process tmp events.size=" + tmpEvents.size());
            while (tmpEvents.size() > 0) {
                EventObject e = tmpEvents.take();
                if (e instanceof MDEvent) {
                    MD md = (MD) ((MDEvent) e).getData();
                    notifyQuotaHandler(md);
                    //通知执行进度
                    notifyProgressListenerOnChange(md);
                } else if (e instanceof CandleEvent) {
                    Bar candle = (Bar) ((CandleEvent) e).getData();
                    //将K线直接添加到序列中
                    customStrategy._addBarInSeries(candle);
                    notifyQuotaHandler(candle);
                } else if(e instanceof Level2Event){
                    //如果是Level2行情，则不处理
                    continue;
                }else{
                    customStrategy._processImmediately(e);
                }
            }
        }
    }

    @Override
    public void run() {
        // Measured from before onStart, so runningTime also covers the closing steps after the
        // loop.
        long startTime = System.currentTimeMillis();
        this.notifyProgressListenerOnStart();
        while (true) {
            try {
                // The stop flag is checked only at the top of a pass, so an event already taken is
                // processed in full first.
                if (customStrategy.isStrategyStopped()) {
                    break;
                }
                // On each pass, temporary events and leftover trader results are handled before
                // the next normal event is taken; take() blocks until an event arrives.
                processAllTmpEvents();
                forEachTraderEvents();
                EventObject e = events.take();
                processNormalEvent(e);
                // Clears events the strategy gathered while handling this event, so they do not
                // carry over to the next one.
                customStrategy._clearEvents();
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
            } finally {
                // Runs on every pass, including the one that breaks, so trade properties never
                // carry over between events.
                customStrategy.getTradeManager().resetTradeProps();
            }
        }
        // Closing runs only after the loop has stopped taking events, so the synthetic results
        // cannot mix with queued ones.
        this.simulateUnwind(customStrategy);
        this.notifyQuotaHandlerByLast(customStrategy.getLastMD());
        this.runningTime = System.currentTimeMillis() - startTime;
        log.info("策略@" + customStrategy.getStrategyId() + "执行完毕，耗时" + runningTime + "ms，实时行情总数=" + marketCount
                + "，K线总数=" + KCount + "，委托回报总数=" + orderResultCount);
        log.info(customStrategy.getDirPositionObject());
        //通知执行进度
        this.notifyProgressListenerOnChange(100D);
        this.notifyProgressListenerOnCompleted();
        this.strategySyncController.setFinished(true);
    }

    /**
     * 模拟在当前时点以最新价完成所有持仓的平仓交易
     *
     * @param customStrategy
     */
    private void simulateUnwind(BaseStrategy customStrategy) {
        // For each position with positive volume, an opposing order is registered at the latest
        // price for the full volume. Three status results follow (TRIGGERED, PLACED, FILLED), then
        // a deal result is given straight to the trade manager without going through the trader
        // queue. For example, a position with direction d and volume 5 gives an order and a deal
        // with direction -d and volume 5.
        Collection<DirPosition> dirPositions = customStrategy.getPositionsMap().values();
        for (DirPosition dirPosition : dirPositions) {
            Collection<Position> positions = dirPosition.getPositionMap().values();
            for (Position position : positions) {
                // Positions with zero or negative volume are skipped, so flat positions produce no
                // synthetic orders.
                if (position.getCurrentVol() <= 0) {
                    continue;
                }
                int posDirection = position.getPositionDirection();
                String contractCode = dirPosition.getContract().getContractCode();
                String accountId = customStrategy.getBindAccountID(contractCode);
                // Price and timestamp come from this contract's own latest quote, and that
                // timestamp stamps the order and every result.
                MD md = customStrategy.getLatestMD(contractCode);
                Date deliveryDate = md.getTimeStamp();
                // One local id links the synthetic order, its three statuses and its deal.
                String localId = customStrategy.getTrader(accountId).nextLocalID();
                //意向通知中，平仓的方向与当前持仓相反
                OrderRelevant orderRelevant = new OrderRelevant();
                orderRelevant.setAccountID(accountId);
                orderRelevant.setLocalID(localId);
                orderRelevant.setContractCode(contractCode);
                //与开仓相反的方向
                orderRelevant.setDirection(-posDirection);
                //以最新的市价平仓
                orderRelevant.setInputPrice(md.getLatestPrice());
                //提交的手数：全部的可平手数
                orderRelevant.setInputVol(position.getCurrentVol());
                //开平类型
                orderRelevant.setOCType(3);
                orderRelevant.setMdDate(deliveryDate);
                orderRelevant.setRemark("模拟平仓");
                // The order is registered before any status result, so each result that names this
                // local id refers to a known order.
                customStrategy._putNewOrder(orderRelevant);

                // TRIGGERED has no system id; PLACED and FILLED share the one made below, and the
                // deal uses it too.
                OrderStatusResult osr = new OrderStatusResult(SyncMatcher.nextId(), localId, null,
                        OrderStatus.TRIGGERED, deliveryDate, accountId);
                customStrategy.getTradeManager()._putNewStatusResult(osr);

                String orderSysID = SyncMatcher.nextId();
                osr = new OrderStatusResult(SyncMatcher.nextId(), localId, orderSysID, OrderStatus.PLACED, deliveryDate,
                        accountId);
                customStrategy.getTradeManager()._putNewStatusResult(osr);

                osr = new OrderStatusResult(SyncMatcher.nextId(), localId, orderSysID, OrderStatus.FILLED, deliveryDate
                        , accountId);
                customStrategy.getTradeManager()._putNewStatusResult(osr);

                String orderDealID = SyncMatcher.nextId();
                String orderDealNo = SyncMatcher.nextId();
                // Direction, the value 3, price and volume repeat the order's values, so the deal
                // closes exactly what the order asked for.
                OrderDealResult odr = new OrderDealResult(orderDealID, localId, deliveryDate, accountId, contractCode,
                        -posDirection, 3, orderDealNo, md.getLatestPrice(),
                        position.getCurrentVol(), orderSysID);
                OrderEvent orderEvent = new OrderEvent(this, odr);
                customStrategy.getTradeManager().onOrderDeal(orderEvent);
            }
        }
    }

    @Override
    public void onMD(MDEvent e) {
        // Data callbacks only enqueue; all processing happens on the thread that runs run().
        this.putEvent(e);
    }

    @Override
    public void onCandle(CandleEvent candleEvent) {
        this.putEvent(candleEvent);
    }

    /**
     * 将事件添加到队列中
     *
     * @param event
     */
    private void putEvent(EventObject event) {
        // If interrupted while waiting for room, the event is logged and dropped, not retried.
        try {
            events.put(event);
        } catch (InterruptedException e) {
            log.warn(this.getClass().getSimpleName() + ".putEvent()." + e);
        }
    }

    @Override
    public void onLevel2(Level2MDBestQuantity l2md) {
        // The four level-2 overloads each wrap their record the same way and enqueue it behind
        // earlier events.
        Level2Event event = new Level2Event(this, l2md);
        this.putEvent(event);
    }

    @Override
    public void onLevel2(Level2MDSettlementPrice l2md) {
        Level2Event event = new Level2Event(this, l2md);
        this.putEvent(event);
    }

    @Override
    public void onLevel2(Level2MDOrderStat l2md) {
        Level2Event event = new Level2Event(this, l2md);
        this.putEvent(event);
    }

    @Override
    public void onLevel2(Level2MDDealStat l2md) {
        Level2Event event = new Level2Event(this, l2md);
        this.putEvent(event);
    }

    @Override
    public Object intercept0(Object obj, Method method, Object[] args, MethodProxy proxy) throws Throwable {
        // Dispatch is by method name. Names starting with _addTask or _cancelTask, plus the two
        // exact names below, get backtest behaviour; every other call goes to the real method
        // through invokeSuper.
        String methodName = method.getName();
        Object result;
        if (methodName.startsWith("_addTask")) {
            //回测环境下，添加任务
            result = this.interceptAddTask(obj, method, args, proxy, methodName);
        } else if (methodName.startsWith("_cancelTask")) {
            //回测环境下，移除任务
            result = this.interceptCancelTask(obj, method, args, proxy, methodName);
        } else if ("getCurrentTimeMillis".equals(methodName)) {
            //回测环境下，获取系统当前时间
            result = this.interceptGetCurrentTimeMillis(obj, method, args, proxy, methodName);
        } else if ("queryCapital".equals(methodName)) {
            //回测环境下，获取账户的资金
            result = this.interceptQueryCapital(obj, method, args, proxy, methodName);
        } else {
            result = proxy.invokeSuper(obj, args);
        }
        return result;
    }

    /**
     * 回测环境下，获取系统当前时间
     *
     * @param obj
     * @param method
     * @param args
     * @param proxy
     * @param methodName
     * @return
     * @throws Throwable
     */
    private Object interceptGetCurrentTimeMillis(Object obj, Method method, Object[] args, MethodProxy proxy,
                                                 String methodName) throws Throwable {
        // The simulated clock is the latest quote time of the strategy's first contract. Before
        // that contract has a quote it falls back to the data source's start time, and then to
        // wall-clock time.
        List<String> contracts = customStrategy.getContractCodes();
        if (contracts.size() > 0) {
            String contractCode = contracts.get(0);
            MD md = customStrategy.getLatestMD(contractCode);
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
     * 将任务注册到任务队列中。
     *
     * @param obj
     * @param method
     * @param args
     * @param proxy
     * @param methodName
     * @return
     * @throws Throwable
     */
    private Object interceptAddTask(Object obj, Method method, Object[] args, MethodProxy proxy, String methodName)
            throws Throwable {
        Object result = null;
        // args[0] must be a non-blank task id; null or whitespace-only ids throw before any task
        // is built.
        String taskId = (String) args[0];
        if (taskId == null || "".equals(taskId.trim())) {
            throw new IllegalArgumentException("任务ID无效:" + taskId);
        }
        TaskContext task;
        if ("_addTaskByRunnable".equals(methodName)) {
            Runnable r = (Runnable) args[1];
            Long delay = (Long) args[2];
            // The delay is added to simulated time, not wall-clock time, as an int number of
            // milliseconds; e.g. a clock at 10:00:00.000 with delay 1500 gives 10:00:01.500.
            Time time = new Time(customStrategy.getCurrentTimeMillis());
            time.add(Calendar.MILLISECOND, delay.intValue());
            task = new RunnableTaskContext(r, taskId, time);
        } else if ("_addTaskNowOneOff".equals(methodName)) {
            task = new NowOneOffTaskContext(customStrategy, taskId);
        } else if ("_addTaskNowPeriod".equals(methodName)) {
            task = new NowPeriodTaskContext(customStrategy, taskId, (Long) args[1], (Unit) args[2]);
        } else if ("_addTaskAtSpecialTimeOneOff".equals(methodName)) {
            boolean strategyCreated = customStrategy.isStrategyCreated();
            // Before the strategy is created, a one-off time not later than the current quote time
            // is rejected with false. Once it is created, any time is accepted and the created
            // flag is passed to the task.
            if (!strategyCreated) {
                //策略未创建时，若执行时间不晚于当前行情时间，则不注册
                Time currentTime = new Time(customStrategy.getCurrentTimeMillis());
                Time taskTime = new Time((Date) args[2]);
                if (AtSpecialTimeOneOffTaskContext.afterOrEquals(currentTime, taskTime)) {
                    log.warn("任务已过期:" + Arrays.toString(new Object[]{taskId, "当前时间=" + StringUtil.date2HHmmss(currentTime), "期望执行时间=" +
                            StringUtil.date2HHmmss(taskTime)}));
                    return false;
                }
            }

            task = new AtSpecialTimeOneOffTaskContext(customStrategy, taskId, (Date) args[2], strategyCreated);
        } else if ("_addTaskAtSpecialTimePeriod".equals(methodName)) {
            task = new AtSpecialTimePeriodTaskContext(customStrategy, taskId, (Date) args[2], (Long) args[3],
                    (Unit) args[4]);
        } else {
            // Other names starting with _addTask fall through to the real method and skip
            // registration.
            return proxy.invokeSuper(obj, args);
        }
        log.info("task=" + task);
        // The task is built before this check, so a duplicate id returns false and keeps the
        // existing task.
        if (tasks.containsKey(taskId)) {
            log.info("注册任务:" + Arrays.toString(args) + "=" + false);
            return false;
        }
        log.info("注册任务:" + Arrays.toString(args) + "=" + true);
        tasks.put(taskId, task);
        return true;
    }

    /**
     * 将任务从队列移除
     *
     * @param obj
     * @param method
     * @param args
     * @param proxy
     * @param methodName
     * @return
     * @throws Throwable
     */
    private Object interceptCancelTask(Object obj, Method method, Object[] args, MethodProxy proxy, String methodName)
            throws Throwable {
        // Returns true even when the id was not registered; remove on a missing key leaves the map
        // unchanged.
        if ("_cancelTask".equals(methodName)) {
            String taskId = (String) args[0];
            log.info("取消任务:" + taskId);
            log.info("tasks(取消前)=" + tasks);
            tasks.remove(taskId);
            log.info("tasks(取消后)=" + tasks);
            return true;
        } else if ("_cancelTaskAll".equals(methodName)) {
            log.info("取消所有任务:size=" + tasks.size());
            log.info("tasks(取消前)=" + tasks);
            // Clears every task in the shared map; the caller gets null rather than a boolean.
            tasks.clear();
            log.info("tasks(取消后)=" + tasks);
            return null;
        } else {
            return proxy.invokeSuper(obj, args);
        }
    }

    /**
     * The capital comes from the report computer for the account in args[0]; the real method is
     * never invoked.
     */
    private Object interceptQueryCapital(Object obj, Method method, Object[] args, MethodProxy proxy, String methodName)
            throws Throwable {
        String accountId = (String) args[0];
        return strategySyncController.getReportComputer().queryCapital(accountId);
    }

    public void setQuotaHandler(QuotaHandler quotaHandler) {
        this.quotaHandler = quotaHandler;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * This object's own start and progress callbacks are ignored; only completion matters to it.
     */
    @Override
    public void onStart(Object object) {

    }

    @Override
    public void onChange(Object object, double progress) {

    }

    @Override
    public void onCompleted(Object object) {
        // The finish marker joins the end of the normal queue, so every event already queued is
        // processed before run() stops. The marker's source is a fresh placeholder object.
        FinishedEvent e = new FinishedEvent(new Object(), this.toString());
        this.putEvent(e);
    }

    /**
     * The counters and runningTime are written by run(); runningTime stays 0 until the loop and
     * the closing steps have finished.
     */
    public long getKCount() {
        return KCount;
    }

    public long getMarketCount() {
        return marketCount;
    }

    public long getOrderResultCount() {
        return orderResultCount;
    }

    public long getRunningTime() {
        return runningTime;
    }

    public StrategySyncController getStrategySyncController() {
        return strategySyncController;
    }

    /**
     * Subscription and unsubscription results are ignored in the backtest.
     */
    public void onSubResult(String exchangeId, String contractCode, boolean success, String errorMessage) {

    }

    public void onUnsubResult(String exchangeId, String contractCode, boolean success, String errorMessage) {

    }
}
