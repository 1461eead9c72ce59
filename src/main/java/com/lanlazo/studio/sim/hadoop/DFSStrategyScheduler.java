/*
 * Runs a batch of strategy instances inside one Hadoop map task, one instance per parameter
 * combination, and collects an OptReport for each. initialize splits the configured parameters
 * into fixed values and an ordered list of varying names, which always begins with "mds" and
 * "#contract". start builds one StrategySyncController per combination by matching each
 * combination's values by position against that name list. It then loads quote data for the union
 * of their contracts and bar cycles, runs all controllers against the shared MDS, and waits on a
 * latch until every controller reports completion. initialize must run before start, because
 * createCarrier reads the parameter names and values it fills.
 */
package com.lanlazo.studio.sim.hadoop;

import com.lanlazo.mds.tsdb.QuotaTop;
import com.lanlazo.mds.tsdb.TSDBSamplingParam;
import com.lanlazo.stp.biz.strategy.StrategyTemplate;
import com.lanlazo.stp.events.OrderChangeAdapter;
import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.strategy.BaseStrategy;
import com.lanlazo.stp.strategy.ContractConfig;
import com.lanlazo.stp.strategy.ContractGroup;
import com.lanlazo.stp.strategy.CustomStrategyLoader;
import com.lanlazo.stp.strategy.CustomStrategyParam;
import com.lanlazo.stp.strategy.IBaseStrategy;
import com.lanlazo.stp.strategy.StrategyTemplateUtil;
import com.lanlazo.stp.trader.OrderCancelResult;
import com.lanlazo.stp.trader.OrderDealResult;
import com.lanlazo.stp.trader.OrderRelevant;
import com.lanlazo.stp.trader.Trader;
import com.lanlazo.stp.trader.TraderFactory;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.history.dispatcher.SimHistoryDispatcher;
import com.lanlazo.studio.history.entity.HisOptAlg;
import com.lanlazo.studio.history.entity.HisOptBasic;
import com.lanlazo.studio.history.entity.HisOptParam;
import com.lanlazo.studio.mds.MDS;
import com.lanlazo.studio.mds.ProgressAdapter;
import com.lanlazo.studio.opt.OptAlg;
import com.lanlazo.studio.opt.ParamConfig;
import com.lanlazo.studio.qdm.CacheMode;
import com.lanlazo.studio.qdm.QuotaLoaderHandler;
import com.lanlazo.studio.qdm.Sampling;
import com.lanlazo.studio.qdm.tsdb.TSDBService;
import com.lanlazo.studio.qdm.tsdb.TSDBServiceFactory;
import com.lanlazo.studio.sim.LocalOutputHandler;
import com.lanlazo.studio.sim.OptReport;
import com.lanlazo.studio.sim.OptReportComputer;
import com.lanlazo.studio.sim.SimStrategyManager;
import com.lanlazo.studio.sim.StrategyScheduler;
import com.lanlazo.studio.sim.StrategySyncController;
import com.lanlazo.studio.ts.SimTrader;
import com.lanlazo.studio.ts.SimTraderFactory;
import com.lanlazo.studio.util.DatePair;
import com.lanlazo.studio.util.FileSpaceUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.mapreduce.Mapper;

/**
 * 分布式策略调度
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class DFSStrategyScheduler implements StrategyScheduler {
	private final static Log log = LogFactory.getLog(DFSStrategyScheduler.class);
	
	// The map task context; progress is reported through it while strategies run, so the framework
	// sees the task as alive.
	private Mapper.Context context;

	// Pseudo-parameter name under which a combination carries its contract list; it is removed
	// before the remaining values are set on strategy fields.
	private final static String CONTRACT_KEY = "#contract";

	private Class<?> clazz;

	private StrategyTemplate strategyTemplate;

	private boolean initialized;

	private String orgStrategyId;
	private String orgStrategyName;

	private boolean contOpt;
	private boolean matcherFast;

	// Each sampling-parameter set already checked against the TSDB. tryLoadQuota looks for and
	// loads missing files only the first time a given set appears.
	private Set<Set<TSDBSamplingParam>> processedSamplingParams = new HashSet<Set<TSDBSamplingParam>>();
	private MDS mds;
	// Kept from the last TSDB check and passed to mds.initialize again when a later call finds its
	// sampling set already processed.
	private Map<String, Set<QuotaTop>> topContractMap = null;

	private static final SimHistoryDispatcher dispatcher = SimHistoryDispatcher.getInstance();

	// 优化基本参数
	private HisOptBasic optBasic;

	// 实例化策略时使用的参数-不优化
	private TreeMap<String, Object> paramWithoutOpt = new TreeMap<String, Object>();
	// 实例化策略时使用的参数-优化
	private String[] paramNameWithOpt = new String[0];
	// 参数组合
	private List<List<Object>> paramCombinations = new ArrayList<List<Object>>();
	//当前要运行的策略
	private List<StrategySyncController> currentControllers;

	// 所有的优化报告
	private List<OptReport> allOptReports = new ArrayList<OptReport>();

	// Resolves the strategy class by name and builds its template; any failure, including an
	// unknown class name, is rethrown as a RuntimeException.
	public DFSStrategyScheduler(String strategyClassName, String orgStrategyId, String orgStrategyName,
			List<List<Object>> paramCombinations, boolean contOpt, boolean matcherFast, MDS mds,Mapper.Context context) {
		try {
			this.clazz = Class.forName(strategyClassName);
			strategyTemplate = CustomStrategyLoader.createStrategyTemplate(clazz);
			this.orgStrategyId = orgStrategyId;
			this.orgStrategyName = orgStrategyName;
			this.contOpt = contOpt;
			this.matcherFast = matcherFast;
			this.mds = mds;
			this.paramCombinations = paramCombinations;
			this.context = context;
			currentControllers = new ArrayList<StrategySyncController>(paramCombinations.size());
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void initialize(Map<String, ParamConfig> paramConfigs) {
		// Repeated calls do nothing; the flag is set only after initParams completes without
		// throwing.
		if (initialized) {
			return;
		}
		try {
			initParams(paramConfigs);
			initialized = true;
		} catch (Exception e) {// 如果是OptKilledException也一块抛出
			throw new RuntimeException(e);
		}
	}

	// Builds paramNameWithOpt, whose order must match the column order of every combination: index
	// 0 is the date range, index 1 the contracts, then each optimized key in paramConfigs
	// iteration order. Non-optimized values are converted once here and reused for every
	// combination.
	private void initParams(Map<String, ParamConfig> paramConfigs) throws Exception {
		List<String> paramNames = new ArrayList<String>();
		paramNames.add("mds");// mds
		paramNames.add(CONTRACT_KEY);// 合约
		for (String key : paramConfigs.keySet()) {
			// "mds" is skipped because it is already placed at index 0.
			if (key.equals("mds")) {
				continue;
			}
			// getDeclaredField only finds fields declared on the strategy class itself and throws
			// NoSuchFieldException otherwise, which initialize rethrows.
			Field field = clazz.getDeclaredField(key);
			ParamConfig paramConfig = paramConfigs.get(key);
			if (!paramConfig.isOpt()) {
				CustomStrategyParam.InEntry entry = new CustomStrategyParam.InEntry(key, paramConfig.getValue());
				Object v = StrategyTemplateUtil.createObjectValue(field,
						(StrategyTemplate.InputParam) strategyTemplate.getInputParams().get(key),
						entry, SimStrategyManager.getInstance(), null);
				paramWithoutOpt.put(key, v);
			} else {
				paramNames.add(key);
			}
		}
		paramNameWithOpt = paramNames.toArray(new String[0]);
	}

	// Appends a history record for one parameter to optBasic, taking its label from the template
	// entry with the same key and its type from fieldClz.
	private void updateParamConfig(ParamConfig paramConfig, Class<?> fieldClz, int seq) {
		String key = paramConfig.getKey();
		Map parameters = strategyTemplate.getInputParams();
		HisOptParam hisOptParam = new HisOptParam();
		hisOptParam.setKey(key);
		hisOptParam.setLabel(((StrategyTemplate.InputParam) parameters.get(key)).getLabel());
		hisOptParam.setType(fieldClz.getName());
		hisOptParam.setOpt(paramConfig.isOpt());
		hisOptParam.setSequence(seq);
		hisOptParam.setValue(paramConfig.getValue());
		hisOptParam.setMaxValue(paramConfig.getMax());
		hisOptParam.setStep(paramConfig.getStep());
		optBasic.getParams().add(hisOptParam);
	}

	// Records the exhaustive algorithm with a single argument serialized as {"shuffle":false}.
	private void fillOptAlg(HisOptAlg alg) {
		alg.setAlgCode(OptAlg.EXH.getId());
		Map argsMap = new LinkedHashMap();
		argsMap.put("shuffle", Boolean.valueOf(false));
		alg.setArgs(JSONObject.fromObject(argsMap).toString());
	}

	public boolean initialized() {
		return initialized;
	}

	private void processBegin() throws Throwable {
		if (!initialized) {
			throw new RuntimeException("参数优化调度器尚未初始化");
		}
	}

	private void processFinish() throws Throwable {
		optBasic.setOptRealSize(allOptReports.size());
		optBasic.setOptEndTime(new Date());
	}

	@Override
	public void start() {
		try {
			// All controllers and their report computers are built before any is started, so
			// allOptReports holds one report per combination in combination order.
			try {
				for (int i = 0; i < paramCombinations.size(); i++) {
					List<Object> paramCombination = paramCombinations.get(i);
					StrategySyncController controller = createCarrier(paramCombination, i);
					allOptReports.add(controller.getReportComputer());
					currentControllers.add(controller);
				}
				startSuit();
			} catch (OptKilledException e) {
				log.warn(e);
			}
		} catch (Throwable e) {
			log.warn(null, e);
			throw new RuntimeException(e);
		}
	}

	private void startSuit() {
		if (currentControllers.size() == 0) {
			return;
		}
		// Quote data is located and the MDS initialized before mds.start() is called further down.
		tryLoadQuota(currentControllers);
		// One count per controller; each onCompleted call from a controller counts down once.
		final CountDownLatch latch = new CountDownLatch(currentControllers.size());
		ProgressAdapter progressAdapter = new ProgressAdapter() {

			// sumPgs holds the sum of each strategy's latest whole-number progress. The map is
			// seeded with 0 per strategy id so the first onChange can unbox the old value; a
			// strategy moving from 30 to 45 adds 15.
			AtomicInteger sumPgs = new AtomicInteger();
			Map<String, Integer> pgs = new ConcurrentHashMap<String, Integer>();

			{
				for (StrategySyncController controller : currentControllers) {
					pgs.put(controller.getCustomStrategy().getStrategyId(), 0);
				}
			}

			@Override
			public void onChange(Object strategyObj, double pgs) {
				BaseStrategy strategy = (BaseStrategy) strategyObj;
				int oldPgs = this.pgs.get(strategy.getStrategyId());
				int newPgs = (int) pgs;

				sumPgs.addAndGet(newPgs - oldPgs);
				this.pgs.put(strategy.getStrategyId(), newPgs);
				
				// Reports liveness to Hadoop on every progress change, so a long backtest is not
				// killed by the task timeout.
				context.progress();

			}

			@Override
			public void onCompleted(Object source) {
				latch.countDown();
			}

		};

		log.error("start startegy");

		
		for (StrategySyncController controller : currentControllers) {
			controller.setProgressListener(progressAdapter);
			controller.start();
		}
		
		
		mds.start();
		try {
			// Blocks until every controller has completed; if the wait is interrupted, the method
			// goes on to stop the controllers and the MDS.
			latch.await();
			log.error("start startegy");
		} catch (Throwable e) {
		}

		for (StrategySyncController controller : currentControllers) {
			log.error("停止策略(正常):" + controller);
			controller.stop();
		}
		mds.stop();
	}

	// Copies the fixed parameters (a shallow TreeMap clone), so each controller gets its own map.
	// It then converts each value of the combination according to the name at the same index in
	// paramNameWithOpt.
	private StrategySyncController createCarrier(List<Object> paramCombination, int index) throws Throwable {
		Map map = (TreeMap) paramWithoutOpt.clone();
		for (int i = 0; i < paramCombination.size(); i++) {
			String key = paramNameWithOpt[i];
			if (key.equals(CONTRACT_KEY)) {
				Object v = paramCombination.get(i);
				// Every one of the characters '"', '[', ',', ' ' and ']' is a delimiter, so a
				// value such as ["A", "B"] yields the codes A and B.
				StringTokenizer st = new StringTokenizer(v.toString(), "\"[, ]\"");
				List list = new ArrayList();
				while (st.hasMoreElements()) {
					list.add(st.nextToken());
				}
				map.put(key, list.toArray(new String[0]));
			} else if (key.equals("mds")) {
				Object v = paramCombination.get(i);
				// Splitting on '[', '=' and ',' must leave the start date as the third token and
				// the end date as the fifth, both in yyyy/MM/dd HH:mm:ss.SSS; for example, tokens
				// p, start, S, end, E give S and E.
				StringTokenizer st = new StringTokenizer(v.toString(), "[=,]");
				List<String> list = new ArrayList<String>();
				while (st.hasMoreTokens()) {
					list.add(st.nextToken());
				}
				Date startDate = StringUtil.string2date(list.get(2), "yyyy/MM/dd HH:mm:ss.SSS");
				Date endDate = StringUtil.string2date(list.get(4), "yyyy/MM/dd HH:mm:ss.SSS");
				map.put(key, new DatePair(startDate, endDate));
			} else {
				Field field = clazz.getDeclaredField(key);

				Object v = paramCombination.get(i);
				// Optimized values go through the same template conversion as fixed ones, starting
				// from their string form.
				CustomStrategyParam.InEntry entry = new CustomStrategyParam.InEntry(key, v + "");
				map.put(key, StrategyTemplateUtil.createObjectValue(field,
						(StrategyTemplate.InputParam) strategyTemplate.getInputParams().get(key),
						entry, SimStrategyManager.getInstance(), null));
			}
		}
		// Pads the 1-based index to the digit count of the combination total; with 120
		// combinations, index 4 becomes "005" and the id becomes orgStrategyId#005.
		int wild = (paramCombinations.size() + "").length();
		String i = String.format("%0" + wild + "d", index + 1);
		return createStrategySyncController(map, orgStrategyId + "#" + i, orgStrategyName + "#" + i, index);
	}

	@Override
	public void stop() {

	}

	// Consumes the contract and date-range entries from the map, so the remaining entries are only
	// strategy fields for setProperties. Those fields are set after setParam and before onInit, so
	// onInit sees the injected values.
	private BaseStrategy initStrategy(BaseStrategy strategy, TraderFactory traderFactory, Map<String, Object> map,
			String strategyId, String strategyName) throws Throwable {
		// 回测启动需要参数
		final CustomStrategyParam param = new CustomStrategyParam();
		param.setId(strategyId);
		param.setName(strategyName);
		String[] contractCodes = (String[]) map.get(CONTRACT_KEY);
		map.remove(CONTRACT_KEY);
		ContractConfig contractConfig = param.getContractConfig();
		// Every contract gets the same trade and quote configuration, with the same three
		// identifiers that createStrategySyncController uses to obtain its trader.
		for (String contractCode : contractCodes) {
			ContractGroup group = ContractGroup.valueOf(contractCode);
			group.addTradeConfig("XSpeed", "飞创极速交易", "000200000001", "1");
			group.addQuotaConfig("XSpeed", "飞创极速交易", "000200000001");
			contractConfig.add(group);
		}
		// All controllers share one MDS, so the range in effect when tryLoadQuota runs is that of
		// the last combination built.
		DatePair pair = (DatePair) map.get("mds");
		mds.setStartActual(pair.getStart());
		mds.setEndActual(pair.getEnd());
		map.remove("mds");

		strategy.setParam(param);
		strategy.setTraderFactory(traderFactory);
		strategy.setOutputHandler(new LocalOutputHandler());
		strategy.setProcessLatestMDOnly(false);
		strategy.setProcessLatestBarOnly(false);
		StrategyTemplateUtil.setProperties(strategy, clazz, map);
		strategy.onInit();
		return strategy;
	}

	// The order is fixed: the proxy creates the strategy instance, initStrategy configures it, and
	// then the trade proxy is set up. The report computer is created last, so it receives the map
	// after the contract and date entries were removed.
	private StrategySyncController createStrategySyncController(Map<String, Object> map, String strategyId,
			String strategyName, int index) throws Throwable {
		TraderFactory traderFactory = new SimTraderFactory();
		Trader trader = traderFactory.getTrader("XSpeed", "飞创极速交易", "000200000001");
		StrategySyncController controller = new StrategySyncController(mds, (SimTrader) trader, false, dispatcher, null);
		controller.setParams(map);
		BaseStrategy strategy = controller.initAndCreateProxy((Class) clazz);
		initStrategy(strategy, traderFactory, map, strategyId, strategyName);
		controller.initTradeProxy();
		controller.setName(strategy.getStrategyId());
		final OptReportComputer reportComputer = new OptReportComputer(index + 1, strategy.getStrategyId(), map,
				(String[]) strategy.getContractCodes().toArray(new String[0]));
		controller.setReportComputer(reportComputer);
		// Forwards each new-order, deal and cancel event of this strategy to its own report
		// computer; this is how each OptReport is filled during the run.
		strategy.addOrderChangeListener(new OrderChangeAdapter() {
			@SuppressWarnings("deprecation")
			@Override
			public void onDeal(IBaseStrategy strategy, OrderRelevant orderKey, OrderDealResult result) {
				reportComputer.updateDealResult(orderKey, result);
			}

			@Override
			public void onNewOrder(IBaseStrategy strategy, OrderRelevant orderKey) {
				reportComputer.updateNewOrder(orderKey);
			}

			@Override
			public void onCancel(IBaseStrategy strategy, OrderRelevant orderKey,
					OrderCancelResult result) {
				reportComputer.updateCancelResult(orderKey, result);
			}
		});
		return controller;
	}

	private void tryLoadQuota(List<StrategySyncController> controllers) {
		if (controllers.size() == 0) {
			return;
		}
		// In FILE cache mode, the MDS is initialized with the de-duplicated union of all contract
		// codes in first-seen order, and no TSDB check is made.
		if (mds.getCacheMode() == CacheMode.FILE) {
			Set<String> mySet = new LinkedHashSet<String>();
			for (StrategySyncController controller : controllers) {
				mySet.addAll(controller.getCustomStrategy().getContractCodes());
			}
			mds.initialize(mySet.toArray(new String[0]), null);
			return;
		}
		// 当前的数据范围
		int samplingNo = mds.getSamplingNo();
		@SuppressWarnings("resource")
		Sampling sampling = new Sampling(samplingNo);
		// Accumulates every controller's contracts and bar cycles so that a single sampling
		// computation covers the whole batch.
		for (StrategySyncController controller : controllers) {
			sampling.add((String[]) controller.getCustomStrategy().getContractCodes().toArray(new String[0]));
			sampling.add((BarCycle[]) controller.getCustomStrategy().getBarCycles().toArray(new BarCycle[0]));
		}
		Set<TSDBSamplingParam> samplingParams = sampling.compute();
		if (!processedSamplingParams.contains(samplingParams)) {
			processedSamplingParams.add(samplingParams);
			TSDBService tsdbService = TSDBServiceFactory.getTSDBService(mds.getName());
			// The actual range is converted to yyyyMMdd integers for the TSDB existence check.
			int startDate = Integer.parseInt(StringUtil.date2yyyyMMdd(mds.getStartActual()));
			int endDate = Integer.parseInt(StringUtil.date2yyyyMMdd(mds.getEndActual()));
			List missingFiles = tsdbService.filterExists(mds.getLevel(), startDate, endDate, samplingParams);
			this.topContractMap = tsdbService.getTopContractMap();
			if (missingFiles.size() > 0) {
				FileSpaceUtil fsu = new FileSpaceUtil();
				if (!fsu.isHoldFiles(missingFiles)) {
					System.out.println("out of space");
				}
				try {
					tsdbService.load(new QuotaLoaderHandler() {
						@Override
						public void onBegin() {
							System.out.println("begin");
						}

						@Override
						public boolean pgsChange(int pgs, int total, Object src) {
							System.out.println("pgs=" + pgs + "=" + total + "%");
							return true;
						}

						@Override
						public void onEnd() {
							System.out.println("end");
						}

						@Override
						public void exceptionCaught(Throwable cause) {
							System.out.println(cause);
						}
					}, missingFiles);
				} catch (Throwable e) {
					// A failure while loading missing files aborts the batch as a
					// RuntimeException.
					throw new RuntimeException(e);
				}
			}
		}
		// The MDS is initialized with the sampling set whether or not any file had to be loaded.
		TSDBSamplingParam[] dests = samplingParams.toArray(new TSDBSamplingParam[0]);
		mds.initialize(dests, topContractMap);
		return;
	}

	@Override
	public void openReportWindow() {
	}

	// Returns the live list, one report per combination in combination order.
	public List<OptReport> getAllOptReports() {
		return allOptReports;
	}

	// Caught in start and only logged, unlike other failures.
	private static class OptKilledException extends Exception {

		public OptKilledException() {
			super();
		}

		public OptKilledException(String msg) {
			super(msg);
		}

	}
}
