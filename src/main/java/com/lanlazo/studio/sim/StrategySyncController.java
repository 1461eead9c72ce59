/*
 * Runs one strategy in a simulation by routing its market data, progress events and trades through
 * a SyncEventProcessor. initAndCreateProxy must come first: it builds the processor and a cglib
 * subclass of the strategy class whose calls pass through the processor. initTradeProxy then swaps
 * in a proxied TradeManager that shares the event queues and task map with the processor. start
 * registers the processor with the MDS, starts the strategy and runs the processor on its own
 * thread. stop undoes the registration, ends the thread, and saves the trade result through the
 * dispatcher, so a report computer must be set before stop.
 */
package com.lanlazo.studio.sim;

import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.strategy.BaseStrategy;
import com.lanlazo.stp.strategy.TradeManager;
import com.lanlazo.stp.util.ClassUtil;
import com.lanlazo.studio.history.dispatcher.SimHistoryDispatcher;
import com.lanlazo.studio.mds.MDS;
import com.lanlazo.studio.mds.ProgressListener;
import com.lanlazo.studio.opt.Exp;
import com.lanlazo.studio.sim.task.TaskContext;
import com.lanlazo.studio.ts.SimTrader;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.sf.cglib.proxy.Enhancer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Implementation of <code>StrategySyncController</code>.
 *
 * <p>
 * <strong>Although it is multiple threaded,thread-safe is not guaranteed at current version whether strategies 
 *  should be cloned, which will be instantiated by engine if needed.</strong>
 */
public class StrategySyncController {
	private static Log log = LogFactory.getLog(StrategySyncController.class);
	
	private SyncEventProcessor syncEventProcessor;
	private BaseStrategy customStrategy;
	private SimTrader trader;
	private MDS mds;
	private Thread syncEventProcessorThread;
	
	private long quotSleepTime;
	private Map<String,Object> params = new LinkedHashMap<String, Object>();
	private OptReportComputer reportComputer;
	private String name;
	private boolean finished;
	private boolean saveInDB;
	private final SimHistoryDispatcher dispatcher;
	private Exp cmpExp;
	/**
	 * The main event queue holds at most 2000 entries, while tmpEvents has no bound; both queues
	 * and the task map are shared by the processor and the trade interceptor.
	 */
	private BlockingQueue<EventObject> events = new LinkedBlockingQueue<EventObject>(2000);
	private BlockingQueue<EventObject> tmpEvents = new LinkedBlockingQueue<EventObject>();
	private Map<String,TaskContext> tasks = new LinkedHashMap<String,TaskContext>();
	
	public StrategySyncController(MDS mds, SimTrader trader, boolean saveInDB, SimHistoryDispatcher dispatcher,Exp cmpExp) {
		this.mds = mds;
		this.trader = trader;
		this.saveInDB = saveInDB;
		this.dispatcher = dispatcher;
		this.cmpExp = cmpExp;
	}
	
	public void start() {
		// A null here means initAndCreateProxy has not run or the MDS or trader is missing, and
		// start then throws NullPointerException.
		if (customStrategy != null && mds != null && trader != null) {
			mds.addMarketListener((String[])customStrategy.getContractCodes().toArray(new String[0]), syncEventProcessor);
			mds.addProgressListener(syncEventProcessor);
			for(BarCycle cycle:customStrategy.getBarCycles())
				mds.addCandleListener(cycle, syncEventProcessor);
			// Calls onInit only if the strategy has not been initialised already, and the strategy
			// is started before the processor thread begins.
			if(!customStrategy.isInit())
				customStrategy.onInit();
			customStrategy.startStrategy();
			syncEventProcessorThread = new Thread(syncEventProcessor,syncEventProcessor.toString());
			syncEventProcessorThread.start();
		}else
			throw new NullPointerException();
	}
	
	public void stop() {
		if(mds != null) {
			// Dereferences customStrategy, so stop also requires initAndCreateProxy to have run
			// first.
			mds.removeMarketListener((String[])customStrategy.getContractCodes().toArray(new String[0]), syncEventProcessor);
			mds.removeProgressListener(syncEventProcessor);
			for(BarCycle cycle:customStrategy.getBarCycles())
				mds.removeCandleListener(cycle, syncEventProcessor);
		}
		stopStrategy();
	}
	
	private void stopStrategy() {
		// Results are saved and caches cleared only when the processor thread was started, that
		// is, after start.
		if(syncEventProcessorThread != null) {
			try {
				// The strategy is stopped before its processor thread is interrupted and joined,
				// so the join waits for that thread to exit.
				customStrategy.stopStrategy();
				syncEventProcessorThread.interrupt();
				syncEventProcessorThread.join();
			} catch (InterruptedException e) {
				// An interrupted join is only logged, and saving still goes ahead.
				log.warn(this.getClass().getSimpleName()+".stopStrategy()."+e);
			}
			//存数据
			dispatcher.processTradeResult(this.reportComputer.tradeResult(),customStrategy.getStrategyId(), cmpExp);
			// The computer is released only after its trade result has been handed to the
			// dispatcher, and the per-strategy caches are cleared last.
			reportComputer.release();
			dispatcher.clearContextCaches(customStrategy.getStrategyId());
		}
	}
	
	public BaseStrategy initAndCreateProxy(Class<? extends BaseStrategy> clsBuilder) {
		// Built before the proxy because it serves as the proxy's callback, and it receives the
		// proxy itself afterwards.
		syncEventProcessor = new SyncEventProcessor(mds, trader, null, events,tmpEvents, tasks, this);
		
		// Create real strategy
		final Enhancer enhancer = new Enhancer();
		enhancer.setSuperclass(clsBuilder);
		enhancer.setCallback(syncEventProcessor);
		// Enhancer.create() with no arguments needs a no-argument constructor on the strategy
		// class.
		customStrategy = (BaseStrategy) enhancer.create();
		
		syncEventProcessor.setCustomStrategy(customStrategy);
		
		return customStrategy;
	}
	
	public TradeManager initTradeProxy() {
		// Create proxy First
		final Enhancer enhancer = new Enhancer();
		enhancer.setSuperclass(TradeManager.class);
		enhancer.setCallback(new TradeInterceptor(trader, customStrategy, events, tmpEvents ,tasks));
		// Calls the TradeManager constructor that takes a BaseStrategy, passing the strategy
		// proxy, so this must run after initAndCreateProxy.
		TradeManager newProxyTradeManager = (TradeManager) enhancer.create(
				  							new Class[]{BaseStrategy.class},
				  							new Object[]{customStrategy});
		
		// Copy properties from last TradeManager to current proxy
		ClassUtil.copyProperties(newProxyTradeManager, customStrategy.getTradeManager());
		// customStrategy must already hold a trade manager for the copy to read from.
		customStrategy.setTradeManager(newProxyTradeManager);
		
		return newProxyTradeManager;
	}
	
	public void setQuotaHandler(QuotaHandler quotaHandler) {
		// This and the setters and counters below delegate to the processor, so they work only
		// after initAndCreateProxy.
		syncEventProcessor.setQuotaHandler(quotaHandler);
	}
	
	public void setProgressListener(ProgressListener progressListener) {
		this.syncEventProcessor.setProgressListener(progressListener);
	}
	
	public long getKCount() {
		return syncEventProcessor.getKCount();
	}
	
	public long getMarketCount() {
		return syncEventProcessor.getMarketCount();
	}
	
	public long getOrderResultCount() {
		return syncEventProcessor.getOrderResultCount();
	}
	
	public long getRunningTime() {
		return syncEventProcessor.getRunningTime();
	}

	public BaseStrategy getCustomStrategy() {
		return customStrategy;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public OptReportComputer getReportComputer() {
		return reportComputer;
	}

	public boolean isSaveInDB() {
		return saveInDB;
	}

	public void setReportComputer(OptReportComputer reportComputer){
		this.reportComputer = reportComputer;
	}

	@Override
	public String toString() {
		return "StrategySyncController [name=" + name + ", finished="
				+ finished + ", params=" + params + "]";
	}
	
}
