/*
 * Runs one simulated portfolio backtest by feeding every strategy's market data, bars and progress
 * through a single shared PortfolioProcessor. The processor and the PortfolioTraderInterceptor are
 * built over the same event queues, task map and local-ID cache, so events and orders pass between
 * them. cglib proxies route calls on each strategy and on its TradeManager through these two. The
 * caller must create the proxies and set the report computers before start, and stop unhooks
 * everything before it saves results.
 */
package com.lanlazo.studio.sim.portfolio;

import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.strategy.BaseStrategy;
import com.lanlazo.stp.strategy.StrategyStatus;
import com.lanlazo.stp.strategy.TradeManager;
import com.lanlazo.stp.trader.OrderListener;
import com.lanlazo.stp.util.ClassUtil;
import com.lanlazo.studio.history.dispatcher.SimHistoryDispatcher;
import com.lanlazo.studio.history.entity.HisProfitStatus;
import com.lanlazo.studio.mds.MDS;
import com.lanlazo.studio.mds.ProgressListener;
import com.lanlazo.studio.sim.OptReportComputer;
import com.lanlazo.studio.sim.QuotaHandler;
import com.lanlazo.studio.sim.task.TaskContext;
import com.lanlazo.studio.ts.SimTrader;

import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import net.sf.cglib.proxy.Enhancer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortfolioStrategyController {
	private static final Log log = LogFactory.getLog(PortfolioStrategyController.class);
	
	/**
	 * Prefix for strategy thread names, giving "Strategy@<strategyId>".
	 */
	private static final String NAME = "Strategy";
	
	private PortfolioProcessor processor;
	
	private PortfolioTraderInterceptor traderInterceptor;

	private BaseStrategy[] customStrategys;
	
	private SimTrader trader;
	
	private MDS mds;
	
	private Thread processorThread;
	
	private Map<String, Thread> strategyThreads;
	
	private Map<String, OptReportComputer> reportComputers;
	
	private OptReportComputer reportComputer;
	
	private final SimHistoryDispatcher dispatcher;
	
	/**
	 * Bounded to 2000 events and handed to both the processor and the interceptor; tmpEvents below
	 * has no bound.
	 */
	private BlockingQueue<EventObject> events = new LinkedBlockingQueue<EventObject>(2000);
	
	private BlockingQueue<EventObject> tmpEvents = new LinkedBlockingQueue<EventObject>();
	
	/**
	 * Concurrent because the processor thread and strategy calls made through the interceptor both
	 * use it.
	 */
	private Map<String, OrderListener> localIDCache = new ConcurrentHashMap<String, OrderListener>();
	
	/**
	 * Keyed by strategy ID; the inner maps keep insertion order.
	 */
	private Map<String, Map<String, TaskContext>> tasks;
	
	private boolean finished;
	
	public PortfolioStrategyController(SimTrader trader,
			MDS mds,
			BaseStrategy[] customStrategys, 
			String[] strategyIds,
			SimHistoryDispatcher dispatcher) {
		this.trader = trader;
		this.mds = mds;
		this.customStrategys = customStrategys;
		this.dispatcher = dispatcher;
		
		// One empty task map is created per strategy ID up front, so both collaborators start from
		// the same keys.
		tasks = new LinkedHashMap<String, Map<String, TaskContext>>(customStrategys.length);
		for(String strategyId: strategyIds) {
			tasks.put(strategyId, new LinkedHashMap<String, TaskContext>());
		}
		
		// The customStrategys array is held by reference, so slots the caller fills after
		// construction are still seen here and in the processor.
		processor = new PortfolioProcessor(trader, mds, customStrategys, 
				events, tmpEvents, tasks, localIDCache, this);
		
		traderInterceptor = new PortfolioTraderInterceptor(trader, customStrategys, 
				events, tmpEvents, tasks, localIDCache);
		
		reportComputers = new LinkedHashMap<String, OptReportComputer>(customStrategys.length);
		strategyThreads = new LinkedHashMap<String, Thread>(customStrategys.length);
	}
	
	/**
	 * Strategies register their listeners before mds.start(), so no data is dispatched before they
	 * listen. setReportComputer must have been called first, because the STARTED record reads its
	 * strategyId.
	 */
	public void start() {
		for(BaseStrategy customStrategy: customStrategys) {
			//1. 初始化并启动策略
			startStrategy(customStrategy);
		}
		
		//2. 初始化并启动市场数据服务
		mds.start();
		
		//3. 启动处理线程
		processorThread = new Thread(processor, processor.toString());
		processorThread.start();
		
		//4. 记录策略启动状态为STARTED
		dispatcher.process(creareHisProfitStatus(mds.getStartInFinal(), StrategyStatus.STARTED), 
				getReportComputer().strategyId());
	}
	
	/**
	 * Registers the processor, not the strategy, with MDS; the processor maps contract codes and
	 * bar cycles back to this strategy.
	 */
	private void startStrategy(BaseStrategy strategy) {
		if(strategy == null || mds == null || trader == null) {
			throw new NullPointerException();
		}
		
		mds.addMarketListener(strategy.getContractCodes().toArray(new String[0]), processor);
		processor.addContractListener(strategy.getContractCodes(), strategy);
		
		mds.addProgressListener(processor);
		
		for(BarCycle barCycle: strategy.getBarCycles()) {
			mds.addCandleListener(barCycle, processor);
		}
		processor.addBarCycleListener(strategy.getBarCycles(), strategy);
		
		// Scheduler-built strategies already ran onInit, so this skips a second call.
		if(!strategy.isInit()) {
			strategy.onInit();
		}
		
		// The thread is created but never started; it is kept only so stop can interrupt and join
		// it, which returns at once for a thread that never ran.
		Thread t = new Thread(strategy, NAME + "@" + strategy.getStrategyId());
		strategy.startStrategy();
		//t.start(); 回测中事件由PortfolioProcessor同步交给策略，不另起策略线程
		
		strategyThreads.put(strategy.getStrategyId(), t);
	}

	/**
	 * Does nothing if start never ran. Listeners are removed and the processor thread is joined
	 * before any results are saved, so no event changes the computers while they are written.
	 */
	public void stop() {
		if(processorThread != null) {
			for(BaseStrategy strategy: customStrategys) {
				stopStrategy(strategy, strategyThreads.get(strategy.getStrategyId()));
			}
			
			try {
				processorThread.interrupt();
				processorThread.join();
			} catch (InterruptedException e) {
				log.warn(processor.toString() + ".interrupt" + e);
			}
			
			for(BaseStrategy strategy: customStrategys) {
				saveAndRelease(reportComputers.get(strategy.getStrategyId()), strategy.getStrategyId());
			}
			// The portfolio-level STOPPED status and result are written after every per-strategy
			// result.
			dispatcher.process(creareHisProfitStatus(mds.getEndInFinal(), StrategyStatus.STOPPED), 
					reportComputer.strategyId());
			saveAndRelease(reportComputer, reportComputer.strategyId());
		}
	}
	
	private void stopStrategy(BaseStrategy strategy, Thread strategyTread) {
		if(mds != null) {
			mds.removeMarketListener(strategy.getContractCodes().toArray(new String[0]), processor);
			mds.removeProgressListener(processor);
			for(BarCycle barCycle: strategy.getBarCycles()) {
				mds.removeCandleListener(barCycle, processor);
			}
		}
		
		try {
			strategyTread.interrupt();
			strategy.stopStrategy();
			strategyTread.join();
		} catch (InterruptedException e) {
			log.warn(strategy.getStrategyName() + ".stopStrategy()." + e);
		}
	}
	
	/**
	 * Writes the trade result first, because release and the cache clear come after it.
	 */
	private void saveAndRelease(OptReportComputer reportComputer, String strategyId) {
		//1. 报表计算器结果入库
		dispatcher.processTradeResult(reportComputer.tradeResult(), strategyId, null);
		
		//2. 对象退出资源释放
		reportComputer.release();
		
		//3. 状态成交缓存释放
		dispatcher.clearContextCaches(strategyId);
	}
	
	/**
	 * cglib subclasses the strategy class through its no-arg constructor, so calls on the proxy go
	 * to the processor's callback.
	 */
	public BaseStrategy initAndCreateProxy(Class<? extends BaseStrategy> strategyClazz) {
		Enhancer enhancer = new Enhancer();
		enhancer.setSuperclass(strategyClazz);
		enhancer.setCallback(processor);
		return (BaseStrategy) enhancer.create();
	}
	
	/**
	 * Builds a TradeManager subclass through its (BaseStrategy) constructor and copies the
	 * existing manager's properties into it. It then installs it on the strategy, so later trade
	 * calls pass through traderInterceptor.
	 */
	public TradeManager initTradeProxy(final BaseStrategy proxy) {
		Enhancer enhancer = new Enhancer();
		enhancer.setSuperclass(TradeManager.class);
		enhancer.setCallback(traderInterceptor);
		TradeManager tradeProxy = (TradeManager) enhancer.create(
				new Class<?>[] {BaseStrategy.class}, new Object[] {proxy});
		ClassUtil.copyProperties(tradeProxy, proxy.getTradeManager());
		proxy.setTradeManager(tradeProxy);
		return tradeProxy;
	}
	
	/**
	 * The date is the wall-clock time of the record; marketDate is the simulated market time.
	 */
	private HisProfitStatus creareHisProfitStatus(Date marketDate, StrategyStatus status) {
		HisProfitStatus hisProfitStatus = new HisProfitStatus();
		hisProfitStatus.setDate(new Date());
		hisProfitStatus.setStrategyStatus(status.getId());
		hisProfitStatus.setMarketDate(marketDate);
		return hisProfitStatus;
	}
	
	public void putReportComputer(String strategyId, 
			OptReportComputer strategyComputer) {
		reportComputers.put(strategyId, strategyComputer);
	}
	
	/**
	 * Per-strategy computer; the no-argument getter returns the portfolio-wide one.
	 */
	public OptReportComputer getReportComputer(String strategyId) {
		return reportComputers.get(strategyId);
	}

	public void setReportComputer(OptReportComputer optReportComputer) {
		this.reportComputer = optReportComputer;
	}

	public OptReportComputer getReportComputer() {
		return reportComputer;
	}

	public void setProgressListener(ProgressListener progressListener) {
		this.processor.setProgressListener(progressListener);
	}
	
	public void setQuotaHandler(QuotaHandler quotaHandler) {
		this.processor.setQuotaHandler(quotaHandler);
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Read and written only through these accessors in this class.
	 */
	public void setFinished(boolean finished) {
		this.finished = finished;
	}
}
