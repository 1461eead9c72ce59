/*
 * Runs one user strategy. It records incoming ticks and bars, feeds indicators, queues events and
 * dispatches them to the user callbacks, places orders through a TradeManager, and tracks its own
 * positions, average open prices and realised profit. The market listener methods update the
 * MDBook and latest-tick maps on the delivering thread and only enqueue events. User code runs
 * later in _processImmediately, called either directly by a controller or from run() on the
 * strategy's own thread. Order entry resolves a TradeConfig and Trader from the StrategyParam, so
 * setParam and setTraderFactory must come before any order or capital query. Position updates and
 * profit reads lock the instance because they share three plain maps.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.entity.Category;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.DirPosition;
import com.lanlazo.stp.entity.Position;
import com.lanlazo.stp.events.OrderChangeListener;
import com.lanlazo.stp.events.StatusListener;
import com.lanlazo.stp.exception.OperationNotSupportException;
import com.lanlazo.stp.exception.OrderAfterForceExitException;
import com.lanlazo.stp.exception.OrderErrorException;
import com.lanlazo.stp.exception.SeriesNotEnoughException;
import com.lanlazo.stp.exception.UpperLimitException;
import com.lanlazo.stp.indicator.IndicatorManager;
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
import com.lanlazo.stp.market.MDBook;
import com.lanlazo.stp.market.MDEvent;
import com.lanlazo.stp.market.Unit;
import com.lanlazo.stp.trader.Capital;
import com.lanlazo.stp.trader.OrderCancelResult;
import com.lanlazo.stp.trader.OrderDealResult;
import com.lanlazo.stp.trader.OrderErrorResult;
import com.lanlazo.stp.trader.OrderEvent;
import com.lanlazo.stp.trader.OrderRelevant;
import com.lanlazo.stp.trader.OrderResult;
import com.lanlazo.stp.trader.OrderStatusResult;
import com.lanlazo.stp.trader.Trader;
import com.lanlazo.stp.trader.TraderFactory;
import com.lanlazo.stp.util.StpLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 用户策略的基类。用户策略继承本类，类上标注 @Strategy，输入参数域标注 @In，并提供公共无参构造方法。
 * <p>
 * 生命周期：创建(无参构造) → 写入参数 → setParam → onInit()(调用用户的 init()) → startStrategy()
 * → 行情和K线 → stopStrategy()。
 * <p>
 * onMD/onCandle/onLevel2 是平台的监听方法：只记录行情和K线并把事件放入队列；用户回调
 * (onTick、onBar、onLevel2Data、onOrder)在 _processImmediately(EventObject) 中执行。
 * 回测的同步控制器对每个事件直接调用 _processImmediately 并用 _clearEvents() 清空队列；
 * 组合回测中策略在自己的线程中运行 run()，从队列取事件执行。
 * <p>
 * 回测控制器以 cglib 代理用户类，并按方法名截获 _addTask*、_cancelTask*、getCurrentTimeMillis
 * 和 queryCapital；这些方法不能是 final，也不能在构造方法中调用。
 */
public abstract class BaseStrategy implements IBaseStrategy, Task, Runnable, CandleListener {

    private static Log log = LogFactory.getLog(BaseStrategy.class);

    /** 开仓的开平类型 */
    public static final int OC_OPEN = 1;

    /** 平仓的开平类型 */
    public static final int OC_CLOSE = 2;

    /**
     * Fixed when the object is built, not when the strategy is started.
     */
    private final Date createTime = new Date();
    private final StpLog stpLog = new StpLog();
    /**
     * Created with a null handler; setOutputHandler installs the handler later.
     */
    private final OutputManager outputManager = new OutputManager(null);
    private final MDBook mdBook = new MDBook();
    private final IndicatorManager indicatorManager = new IndicatorManager();
    /**
     * Not final, so setTradeManager can replace the default that the constructor binds to this
     * strategy.
     */
    private TradeManager tradeManager;
    private StrategyParam param;
    private TraderFactory traderFactory;

    /**
     * Volatile so that run() on the strategy thread sees a STOPPED status written by another
     * thread.
     */
    private volatile StrategyStatus strategyStatus = StrategyStatus.READY;
    /**
     * Set only after init() returns, so a throwing init() leaves it false and allows onInit to run
     * again.
     */
    private boolean init;
    /**
     * Read on the thread that delivers ticks, when deciding whether to drop queued ticks of the
     * same contract.
     */
    private boolean processLatestMDOnly;
    private boolean processLatestBarOnly;

    /**
     * Kept in subscription order without duplicates; subscribe ensures this.
     */
    private final List<BarCycle> barCycles = new ArrayList<BarCycle>();
    /**
     * Unbounded, so putEvent never blocks the delivering thread and only take() in run() waits.
     */
    private final BlockingQueue<EventObject> events = new LinkedBlockingQueue<EventObject>();
    /**
     * Holds one entry per contract code, overwritten by each new tick of that contract.
     */
    private final Map<String, MD> latestMDs = new ConcurrentHashMap<String, MD>();
    /**
     * Most recent tick across all contracts, regardless of code.
     */
    private volatile MD lastMD;

    /**
     * Keyed by local id; only orders registered through _putNewOrder have their results passed to
     * onOrder.
     */
    private final Map<String, OrderRelevant> orders = new ConcurrentHashMap<String, OrderRelevant>();
    /**
     * Keeps insertion order, so contracts appear in the order they were first traded;
     * getDirPositionObject relies on this.
     */
    private final Map<String, DirPosition> positions = new LinkedHashMap<String, DirPosition>();
    /** 持仓均价，键为 合约代码@持仓方向 */
    private final Map<String, Double> openPrices = new HashMap<String, Double>();
    /** 合约乘数(每点价值) */
    private final Map<String, Double> units = new HashMap<String, Double>();
    /**
     * Realised profit in money summed over all closes; it is read and written only under the
     * instance lock.
     */
    private double totalExitProfitMoney;

    /**
     * Copy-on-write lists, so a listener added during notification does not break the loop in
     * progress.
     */
    private final List<OrderChangeListener> orderChangeListeners = new CopyOnWriteArrayList<OrderChangeListener>();
    private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<StatusListener>();

    public BaseStrategy() {
        // The trade manager gets this strategy, and the indicator manager shares the same MDBook,
        // so indicators read exactly the tick and bar series stored here.
        this.tradeManager = new TradeManager(this);
        this.indicatorManager.setMDBook(mdBook);
    }

    // ------------------------------------------------------------------ 用户接口

    /**
     * 用户初始化：读取参数、用 subscribe 订阅K线周期、添加指标。在策略启动前调用一次。
     */
    protected void init() {
    }

    /**
     * 每笔行情(tick)的回调
     */
    protected void onTick(MD md) {
    }

    /**
     * 每根收线K线的回调
     */
    protected void onBar(Bar bar) {
    }

    /**
     * Level2 行情的回调
     */
    protected void onLevel2Data(AbstractMD data) {
    }

    /**
     * 报单回报(状态、成交、撤单、错误)的回调，在报单记录和持仓更新之后调用
     */
    protected void onOrder(OrderRelevant relevant, OrderResult result) {
    }

    /**
     * 订阅一个K线周期，须在 init() 中调用。
     */
    protected void subscribe(BarCycle barCycle) {
        // Uses BarCycle.equals, so subscribing the same cycle twice keeps a single entry.
        if (!barCycles.contains(barCycle)) {
            barCycles.add(barCycle);
        }
    }

    /**
     * @return 该周期已收线的K线，时间升序
     */
    protected List<Bar> getBars(BarCycle barCycle) {
        return mdBook.getBars(barCycle);
    }

    /** 买入开仓 */
    protected OrderRelevant buy(String contractCode, double price, int vol) {
        return order(contractCode, 1, OC_OPEN, price, vol);
    }

    /** 卖出平仓(平多) */
    protected OrderRelevant sell(String contractCode, double price, int vol) {
        return order(contractCode, -1, OC_CLOSE, price, vol);
    }

    /** 卖出开仓 */
    protected OrderRelevant sellShort(String contractCode, double price, int vol) {
        return order(contractCode, -1, OC_OPEN, price, vol);
    }

    /** 买入平仓(平空) */
    protected OrderRelevant buyToCover(String contractCode, double price, int vol) {
        return order(contractCode, 1, OC_CLOSE, price, vol);
    }

    /**
     * 下限价单，经 TradeManager 交给合约绑定账号的交易端。不等待回报。
     *
     * @param direction 1买，-1卖
     * @param ocType OC_OPEN 或 OC_CLOSE
     * @return 报单记录，其状态和成交随回报更新
     * @throws IllegalArgumentException 合约不在策略的合约配置中
     */
    protected OrderRelevant order(String contractCode, int direction, int ocType, double price, int vol) {
        // Requires setParam first. A contract missing from the configuration throws before any
        // trader is touched.
        TradeConfig config = param.getContractConfig().getTradeConfigByContractCode(contractCode);
        if (config == null) {
            throw new IllegalArgumentException("合约不在策略的合约配置中:" + contractCode);
        }
        OrderRelevant relevant = new OrderRelevant();
        relevant.setAccountID(config.getAccountID());
        // The local id comes from the trader of the bound account; getTrader looks the account up
        // again through findTradeConfig.
        relevant.setLocalID(getTrader(config.getAccountID()).nextLocalID());
        relevant.setContractCode(contractCode);
        relevant.setDirection(direction);
        relevant.setOCType(ocType);
        relevant.setInputPrice(price);
        relevant.setInputVol(vol);
        relevant.setHedgeFlag(config.getHedgeFlag());
        // Returns right after handing the order over. The same instance is later updated by
        // results, so callers can keep the reference.
        getTradeManager()._orderInsert(relevant);
        return relevant;
    }

    /** 撤单 */
    protected void cancel(OrderRelevant relevant) {
        getTradeManager().orderCancel(relevant);
    }

    /** 等待报单的所有回报返回 */
    protected void waitUntilFinished(OrderRelevant relevant) {
        getTradeManager()._waitUntilOrderFinished(relevant);
    }

    /** 输出一条数据给输出处理器 */
    protected void output(String name, Object value) {
        outputManager.output(name, value);
    }

    /**
     * 执行以 taskId 注册的任务，用户按需覆盖
     */
    @Override
    public void executeTask(String taskId) {
    }

    // ------------------------------------------------------------------ 任务(回测中被截获)

    /** delayMillis 毫秒后执行 r */
    public boolean _addTaskByRunnable(String taskId, Runnable r, long delayMillis) {
        // The base body always throws. Tasks only work when an intercepting controller replaces
        // these methods.
        throw taskNotSupported();
    }

    /** 在下一笔行情时执行一次 executeTask(taskId) */
    public boolean _addTaskNowOneOff(String taskId) {
        throw taskNotSupported();
    }

    /** 从下一笔行情起每隔 num 个 unit 执行 executeTask(taskId) */
    public boolean _addTaskNowPeriod(String taskId, long num, Unit unit) {
        throw taskNotSupported();
    }

    /**
     * 在 time 的时刻执行一次 executeTask(taskId)
     *
     * @param daily 是否每天执行(回测中由策略是否已创建决定)
     */
    public boolean _addTaskAtSpecialTimeOneOff(String taskId, boolean daily, Date time) {
        throw taskNotSupported();
    }

    /**
     * 从 start 的时刻起每隔 num 个 unit 执行 executeTask(taskId)
     *
     * @param daily 是否每天执行(回测中不用)
     */
    public boolean _addTaskAtSpecialTimePeriod(String taskId, boolean daily, Date start, long num, Unit unit) {
        throw taskNotSupported();
    }

    public boolean _cancelTask(String taskId) {
        throw taskNotSupported();
    }

    public void _cancelTaskAll() {
        throw taskNotSupported();
    }

    /**
     * One message for every task method so that callers see the same failure outside a controller.
     */
    private OperationNotSupportException taskNotSupported() {
        return new OperationNotSupportException("任务只能在策略控制器中使用");
    }

    /**
     * @return 当前时间；回测中为第一个合约最新行情的时间
     */
    public long getCurrentTimeMillis() {
        // Wall-clock time here; the method is left overridable so that a backtest can substitute
        // the simulated time.
        return System.currentTimeMillis();
    }

    /**
     * @return 账号的资金；回测中由报表计算器给出
     */
    public Capital queryCapital(String accountId) {
        // An account with no TradeConfig throws IllegalArgumentException from findTradeConfig.
        TradeConfig config = findTradeConfig(accountId);
        return getTrader(accountId).queryCapital(config.getPlatformCode());
    }

    // ------------------------------------------------------------------ 平台接口

    /**
     * 执行用户初始化 init()，只执行一次；之后状态为 CREATED。
     */
    public void onInit() {
        if (init) {
            return;
        }
        // init() runs before the flag is set, so user code inside init still sees isInit() as
        // false.
        init();
        init = true;
        // Status listeners receive CREATED only once, because later calls return at the guard
        // above.
        changeStatus(StrategyStatus.CREATED, null);
    }

    public boolean isInit() {
        return init;
    }

    public void startStrategy() {
        // Only changes the status and notifies listeners; no thread is started and run() does not
        // wait for this status.
        changeStatus(StrategyStatus.STARTED, null);
    }

    /**
     * 停止策略，run() 随即返回
     */
    public void stopStrategy() {
        // Status is set first, so when the queued wake-up event is taken the loop condition
        // already sees STOPPED.
        changeStatus(StrategyStatus.STOPPED, null);
        // 放入一个无回调的空事件，唤醒在队列上等待的 run()
        putEvent(new EventObject(this));
    }

    public boolean isStrategyStopped() {
        return strategyStatus == StrategyStatus.STOPPED;
    }

    /**
     * @return 策略是否已创建完毕(onInit 已执行)
     */
    public boolean isStrategyCreated() {
        // Any status other than READY counts, including STARTED and STOPPED.
        return strategyStatus != StrategyStatus.READY;
    }

    private void changeStatus(StrategyStatus newStatus, String message) {
        StrategyStatus old = strategyStatus;
        // A repeated status fires no notification. Calling stopStrategy twice notifies once but
        // still queues two wake-up events.
        if (old == newStatus) {
            return;
        }
        strategyStatus = newStatus;
        for (StatusListener l : statusListeners) {
            // Listeners run synchronously on the caller's thread; every call shown here passes a
            // null message.
            l.onStatusChange(this, old, newStatus, message);
        }
    }

    @Override
    public StrategyStatus getStrategyStatus() {
        return strategyStatus;
    }

    /**
     * 行情：记录为该合约的最新行情，更新tick指标，放入事件队列
     */
    public void onMD(MDEvent event) {
        MD md = event.getData();
        // The book and indicators are updated for every tick, even ones dropped from the queue
        // below, so the series stay complete while onTick may skip stale ticks.
        latestMDs.put(md.getContractCode(), md);
        lastMD = md;
        mdBook.addMD(md);
        indicatorManager.updateIndicators(md);
        if (processLatestMDOnly) {
            // For example, with ticks A1 and A2 of contract A queued, the arrival of A3 removes A1
            // and A2, leaving A3 and other contracts' events in their places.
            for (Iterator<EventObject> it = events.iterator(); it.hasNext();) {
                EventObject e = it.next();
                if (e instanceof MDEvent && md.getContractCode().equals(((MDEvent) e).getData().getContractCode())) {
                    it.remove();
                }
            }
        }
        putEvent(event);
    }

    /**
     * K线：收线的K线加入序列并放入事件队列；运行中的K线只更新内部模式指标
     */
    @Override
    public void onCandle(CandleEvent event) {
        Bar bar = event.getData();
        // Running bars feed only the inside-mode indicators and never reach the queue or onBar.
        if (!bar.isFinished()) {
            indicatorManager.updateIndicatorsInside(bar);
            return;
        }
        // The bar is stored and indicators updated before queue pruning, so the series keep every
        // finished bar even if an older one is dropped from the queue.
        _addBarInSeries(bar);
        if (processLatestBarOnly) {
            for (Iterator<EventObject> it = events.iterator(); it.hasNext();) {
                EventObject e = it.next();
                // Pruning is per bar cycle, so finished bars of other cycles stay queued.
                if (e instanceof CandleEvent && bar.getBarCycle().equals(((CandleEvent) e).getData().getBarCycle())) {
                    it.remove();
                }
            }
        }
        putEvent(event);
    }

    public void onLevel2(Level2MDBestQuantity l2md) {
        // Level2 data bypasses the MDBook and indicators and only reaches onLevel2Data.
        putEvent(new Level2Event(this, l2md));
    }

    public void onLevel2(Level2MDSettlementPrice l2md) {
        putEvent(new Level2Event(this, l2md));
    }

    public void onLevel2(Level2MDOrderStat l2md) {
        putEvent(new Level2Event(this, l2md));
    }

    public void onLevel2(Level2MDDealStat l2md) {
        putEvent(new Level2Event(this, l2md));
    }

    /**
     * 把收线的K线加入序列并更新K线指标，不触发用户回调。同一根K线(同周期、同起始时间)只加入一次。
     */
    public void _addBarInSeries(Bar bar) {
        List<Bar> bars = mdBook.getBars(bar.getBarCycle());
        // Deduplicates on the begin time of the last stored bar of that cycle. For example, a
        // finished 10:00 one-minute bar delivered twice is stored and counted by indicators only
        // once.
        if (!bars.isEmpty() && bars.get(bars.size() - 1).getBeginTime().equals(bar.getBeginTime())) {
            return;
        }
        mdBook.addBarInSeries(bar);
        // Both the normal and the inside-mode indicators receive the finished bar, after it is in
        // the series.
        indicatorManager.updateIndicators(bar);
        indicatorManager.updateIndicatorsInside(bar);
    }

    /**
     * 立即执行事件对应的用户回调
     */
    public void _processImmediately(EventObject e) {
        // A bare EventObject, such as the wake-up event from stopStrategy, matches no branch and
        // is ignored.
        if (e instanceof MDEvent) {
            onTick(((MDEvent) e).getData());
        } else if (e instanceof CandleEvent) {
            Bar bar = ((CandleEvent) e).getData();
            // Filters again because a caller of this method directly may pass unfinished bars that
            // onCandle would have kept out.
            if (bar.isFinished()) {
                onBar(bar);
            }
        } else if (e instanceof Level2Event) {
            onLevel2Data(((Level2Event) e).getData());
        } else if (e instanceof OrderEvent) {
            OrderResult result = ((OrderEvent) e).getData();
            // Results whose local id was never registered through _putNewOrder are silently
            // skipped.
            OrderRelevant relevant = orders.get(result.getLocalID());
            if (relevant != null) {
                onOrder(relevant, result);
            }
        }
    }

    /**
     * 清空事件队列
     */
    public void _clearEvents() {
        events.clear();
    }

    void putEvent(EventObject event) {
        // Never blocks, because the queue is unbounded.
        events.add(event);
    }

    /**
     * 在策略自己的线程中依次执行队列中的事件，直到策略停止或线程被中断。
     * 下单被拒、序列不足等异常跳过该事件，其他异常结束运行。
     */
    @Override
    public void run() {
        // Checked before each take. The wake-up event queued by stopStrategy makes a blocked take
        // return so that this check runs again.
        while (!isStrategyStopped() && !Thread.currentThread().isInterrupted()) {
            EventObject e;
            try {
                e = events.take();
            } catch (InterruptedException ex) {
                // Interruption during the wait ends the loop; the interrupt is not re-asserted.
                break;
            }
            try {
                _processImmediately(e);
            } catch (OrderErrorException | SeriesNotEnoughException | UpperLimitException
                    | OrderAfterForceExitException ex) {
                // These exceptions cost only the current event; the loop continues with the next
                // one.
                log.warn(getStrategyId() + ".run()." + ex);
            } catch (RuntimeException ex) {
                // Any other runtime exception ends the loop and leaves remaining events queued.
                // Errors are not caught and leave run().
                log.error(getStrategyId() + ".run()", ex);
                break;
            }
        }
    }

    // ------------------------------------------------------------------ 报单与持仓

    /**
     * 登记新报单并通知 onNewOrder；报单没有行情时间时取该合约最新行情的时间。
     */
    public void _putNewOrder(OrderRelevant relevant) {
        // Falls back to the time of the contract's latest tick, or null if none has arrived yet.
        if (relevant.getMdDate() == null) {
            MD md = latestMDs.get(relevant.getContractCode());
            relevant.setMdDate(md != null ? md.getTimeStamp() : null);
        }
        // An existing entry with the same local id is replaced.
        orders.put(relevant.getLocalID(), relevant);
        for (OrderChangeListener l : orderChangeListeners) {
            l.onNewOrder(this, relevant);
        }
    }

    OrderRelevant getOrder(String localID) {
        return orders.get(localID);
    }

    void fireOrderChange(OrderRelevant relevant, OrderResult result) {
        for (OrderChangeListener l : orderChangeListeners) {
            // Dispatches by result type; a result of any other type notifies no listener.
            if (result instanceof OrderStatusResult) {
                l.onStatus(this, relevant, (OrderStatusResult) result);
            } else if (result instanceof OrderDealResult) {
                l.onDeal(this, relevant, (OrderDealResult) result);
            } else if (result instanceof OrderCancelResult) {
                l.onCancel(this, relevant, (OrderCancelResult) result);
            } else if (result instanceof OrderErrorResult) {
                l.onError(this, relevant, (OrderErrorResult) result);
            }
        }
    }

    /**
     * 按成交更新持仓：开仓增加持仓并更新均价，平仓减少持仓并累计平仓盈亏。
     *
     * @param direction 成交方向，1买，-1卖
     * @param offset 1开仓，-1平仓
     */
    synchronized void updatePosition(String contractCode, int direction, int offset, double price, int vol) {
        DirPosition dirPosition = positions.get(contractCode);
        if (dirPosition == null) {
            // The first trade of a contract creates its record and stores its money multiplier:
            // contract size × price factor from the category.
            Contract contract = Contract.valueOf(contractCode);
            Category category = contract.getCategory();
            units.put(contractCode, category.getContractSize().getSize() * category.getPriceFactor());
            dirPosition = new DirPosition(contract);
            positions.put(contractCode, dirPosition);
        }
        // Trade side and offset map to the held side: buy-open (1,1) and sell-close (−1,−1) give 1
        // (long); sell-open (−1,1) and buy-close (1,−1) give −1 (short).
        int posDirection = offset == 1 ? direction : -direction;
        Position position = dirPosition.getPositionMap().get(posDirection);
        if (position == null) {
            position = new Position(posDirection, 0);
            dirPosition.getPositionMap().put(posDirection, position);
        }
        String key = contractCode + "@" + posDirection;
        int current = position.getCurrentVol();
        Double avg = openPrices.get(key);
        if (offset == 1) {
            double oldAvg = avg == null ? 0 : avg;
            // Volume-weighted average. For example, holding 2 at 100 and opening 1 at 103 gives
            // (100×2 + 103×1) / 3 = 101.
            openPrices.put(key, (oldAvg * current + price * vol) / (current + vol));
            position.setCurrentVol(current + vol);
        } else {
            // A close larger than the held volume is clipped to it, with a warning, so the volume
            // never goes negative and only the clipped amount counts toward profit.
            int closed = Math.min(vol, current);
            if (closed < vol) {
                log.warn("平仓量大于持仓:" + contractCode + ",持仓=" + current + ",平仓=" + vol);
            }
            if (closed > 0) {
                // For example, a long average of 101 closing 2 at 105 with a multiplier of 10 adds
                // (105 − 101) × 2 × 1 × 10 = 80; for shorts the −1 direction flips the sign.
                totalExitProfitMoney += (price - avg) * closed * posDirection * units.get(contractCode);
            }
            // The average price is left unchanged on a close; it only moves when a position is
            // opened.
            position.setCurrentVol(current - closed);
        }
    }

    public Map<String, DirPosition> getPositionsMap() {
        // Returns the internal map itself, so callers read live state without holding the instance
        // lock.
        return positions;
    }

    /**
     * @return 各合约的持仓，用于日志
     */
    public Object getDirPositionObject() {
        // A fresh list in first-trade order, so later trades do not change a list already
        // returned.
        return new ArrayList<DirPosition>(positions.values());
    }

    /**
     * @return 按各合约最新价计算的持仓盈亏(金额)
     */
    public synchronized double getTotalPositionProfitMoney() {
        double total = 0;
        for (Map.Entry<String, DirPosition> e : positions.entrySet()) {
            MD md = latestMDs.get(e.getKey());
            // Contracts with no tick yet are left out of the total rather than valued at zero.
            if (md == null) {
                continue;
            }
            for (Position p : e.getValue().getPositionMap().values()) {
                if (p.getCurrentVol() > 0) {
                    // Example: long 3 at an average of 101, last price 104, multiplier 10 gives
                    // (104 − 101) × 3 × 1 × 10 = 90. Short 2 at 200 with last price 195 gives (195
                    // − 200) × 2 × (−1) × 10 = 100.
                    double avg = openPrices.get(e.getKey() + "@" + p.getPositionDirection());
                    total += (md.getLatestPrice() - avg) * p.getCurrentVol() * p.getPositionDirection()
                            * units.get(e.getKey());
                }
            }
        }
        return total;
    }

    @Override
    public synchronized double getTotalExitProfitMoney() {
        return totalExitProfitMoney;
    }

    // ------------------------------------------------------------------ 配置和查询

    public StrategyParam getParam() {
        return param;
    }

    public void setParam(StrategyParam param) {
        this.param = param;
    }

    @Override
    public String getStrategyId() {
        // Null until setParam is called.
        return param == null ? null : param.getId();
    }

    public String getStrategyName() {
        return param == null ? null : param.getName();
    }

    /**
     * @return 合约配置中的全部合约代码
     */
    public List<String> getContractCodes() {
        return param == null ? Collections.<String>emptyList() : param.getContractCodes();
    }

    /**
     * @return 已订阅的K线周期
     */
    public List<BarCycle> getBarCycles() {
        return barCycles;
    }

    /**
     * @return 合约交易源的账号，合约不在配置中时为null
     */
    public String getBindAccountID(String contractCode) {
        // Requires setParam; an unknown contract gives null rather than throwing.
        TradeConfig config = param.getContractConfig().getTradeConfigByContractCode(contractCode);
        return config == null ? null : config.getAccountID();
    }

    /**
     * @return 账号所在交易平台的交易端
     * @throws IllegalArgumentException 账号不在策略的合约配置中
     */
    public Trader getTrader(String accountId) {
        TradeConfig config = findTradeConfig(accountId);
        // Requires setTraderFactory; an account missing from the configuration throws before the
        // factory is called.
        return traderFactory.getTrader(config.getPlatformCode(), config.getPlatformName(), accountId);
    }

    private TradeConfig findTradeConfig(String accountId) {
        // Returns the first match in group and code order, so an account bound to several
        // contracts resolves to the first of their configs.
        for (ContractGroup group : param.getContractConfig().getContractGroups()) {
            for (String code : group.getAllContractCodes()) {
                TradeConfig config = group.getTradeConfigByContractCode(code);
                if (config != null && config.getAccountID().equals(accountId)) {
                    return config;
                }
            }
        }
        throw new IllegalArgumentException("账号不在策略的合约配置中:" + accountId);
    }

    public void setTraderFactory(TraderFactory traderFactory) {
        this.traderFactory = traderFactory;
    }

    public void setOutputHandler(OutputHandler outputHandler) {
        outputManager.setHandler(outputHandler);
    }

    /**
     * @param processLatestMDOnly 为true时，队列中同一合约较早的行情被最新行情替换
     */
    public void setProcessLatestMDOnly(boolean processLatestMDOnly) {
        this.processLatestMDOnly = processLatestMDOnly;
    }

    /**
     * @param processLatestBarOnly 为true时，队列中同一周期较早的K线被最新K线替换
     */
    public void setProcessLatestBarOnly(boolean processLatestBarOnly) {
        this.processLatestBarOnly = processLatestBarOnly;
    }

    public StpLog getLog() {
        return stpLog;
    }

    public TradeManager getTradeManager() {
        return tradeManager;
    }

    public void setTradeManager(TradeManager tradeManager) {
        this.tradeManager = tradeManager;
    }

    public void addOrderChangeListener(OrderChangeListener listener) {
        orderChangeListeners.add(listener);
    }

    public void addStatusListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    public Date getCreateTime() {
        return createTime;
    }

    public IndicatorManager getIndicatorManager() {
        return indicatorManager;
    }

    /**
     * @return 该合约的最新行情，尚无时为null
     */
    public MD getLatestMD(String contractCode) {
        return latestMDs.get(contractCode);
    }

    @Override
    public MD getLastMD() {
        return lastMD;
    }
}
