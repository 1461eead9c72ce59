/*
 * Runs parameter optimization for one strategy template. initParams must run first: it builds a
 * list of value combinations through a PACM, with the market time value at position 0, the
 * contract set at position 1 and each optimized field after that, and it records the run's
 * metadata in a HisOptBasic. start then either hands the combinations to a DFSRunner thread or,
 * locally, turns each combination into a controller and runs them in groups of up to suitSize that
 * share one market-data pass. stop, _stop and _cancel set the shared stop flag and halt the
 * running group; subclasses supply the progress window, algorithm record, group message and total
 * counting.
 */
package com.lanlazo.studio.sim;

import com.lanlazo.stp.biz.strategy.StrategyTemplate;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.strategy.BaseStrategy;
import com.lanlazo.stp.strategy.CustomStrategyParam;
import com.lanlazo.stp.strategy.StrategyTemplateUtil;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.history.entity.HisOptAlg;
import com.lanlazo.studio.history.entity.HisOptBasic;
import com.lanlazo.studio.history.entity.HisOptParam;
import com.lanlazo.studio.mds.MDS;
import com.lanlazo.studio.mds.ProgressAdapter;
import com.lanlazo.studio.opt.AlgConfig;
import com.lanlazo.studio.opt.EXHConfig;
import com.lanlazo.studio.opt.EXHTimeProgress;
import com.lanlazo.studio.opt.PACM;
import com.lanlazo.studio.opt.ParamAnalyserFactory;
import com.lanlazo.studio.opt.ParamConfig;
import com.lanlazo.studio.opt.TimeProgress;
import com.lanlazo.studio.opt.dt.ParamAnalyser;
import com.lanlazo.studio.sim.hadoop.DFSRunner;
import com.lanlazo.studio.util.CloseCache;
import com.lanlazo.studio.util.DatePair;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("rawtypes")
public abstract class OptStrategyScheduler extends AbstractStrategyScheduler implements ActionHandler {
	private static final Log log = LogFactory.getLog(OptStrategyScheduler.class);

	// 每组同时启动的Carrier数量
	protected int suitSize = 5;
	// 最终用于反射调用的参数
	protected TreeMap<String, Object> paramWithoutOpt = new TreeMap<String, Object>();
	// 带有优化的参数key名称。
	protected String[] paramNameWithOpt = new String[0];
	// 所有参数组合
	protected List<List<Object>> paramCombinations = new ArrayList<List<Object>>();

	// 当前carriers.
	protected List<StrategySyncController> currentControllers = new ArrayList<StrategySyncController>(suitSize);
	// 已完成的数量
	protected int finishedSize;

	// 优化进度框
	protected AbstractOptProgress optProgress;

	/**
	 * Set only in DFS mode by start; stop and openReportWindow use them only when runInDFS is
	 * true.
	 */
	private DFSRunner dfsRunner;
	private Thread dfsThread;
	private String baseName;

	/**
	 * Set by processFinish and stop; it ends the local loop between combinations and gates
	 * openReportWindow.
	 */
	protected boolean stop;
	// 是否是被动取消。
	protected boolean cancelled;

	protected HisOptBasic optBasic;
	protected boolean contOpt;
	protected AlgConfig algConfig;

	protected boolean initDFS;

	public OptStrategyScheduler(String orgStrategyId, String baseName, String orgStrategyName, String strategyClassName, String[] orgConts,
			String[] names, boolean matcherFast, boolean test, MDS mds, boolean contOpt, int suitSize, boolean enableCache, AlgConfig algConfig, boolean runInDFS, boolean initDFS) {
		super(orgStrategyId, orgStrategyName, strategyClassName, orgConts, names, matcherFast, test, mds, enableCache);
		this.contOpt = contOpt;
		this.suitSize = suitSize;
		this.algConfig = algConfig;
		this.runInDFS = runInDFS;
		this.initDFS = initDFS;

		this.baseName = baseName;
	}

	@Override
	protected void initParams(Map<String, ParamConfig> params) throws Exception {
		optBasic = new HisOptBasic();
		int seq = 1;

		HisOptParam paramConfig = new HisOptParam();
		paramConfig.setKey("#contract");
		paramConfig.setLabel("合约");
		paramConfig.setType(String.class.getName());
		paramConfig.setOpt(contOpt);
		paramConfig.setSequence(seq++);
		optBasic.getParams().add(paramConfig);

		List<String> optParams = new ArrayList<String>();
		PACM pacm = new PACM();

		// 合约是特别的抽出来的，无论是否优化都需要。
		CloseCache.initMarket4Close(orgConts, mds);
		StringBuffer bs = new StringBuffer();
		for (String conts : orgConts) {
			bs.append(conts).append(",");
		}
		// Drops the trailing comma. orgConts must hold at least one entry, since an empty array
		// makes delete(-1, 0) throw.
		bs.delete(bs.length() - 1, bs.length());
		paramConfig.setValue(bs.toString());
		for (String symbol_i : orgConts) {
			pacm.add(symbol_i.split(","));
		}
		// The contract combinations are computed first and later added as the single '#contract'
		// dimension, so each combination carries a whole contract list.
		pacm.compute();
		pacm.clear();
		Object[] contractResult = pacm.getResults().toArray(new List[0]);

		ParamConfig mdcfg = params.get("mds");
		// Both branches add exactly one 'mds' dimension, so position 0 of every combination is the
		// market value. When it is not optimized, that value is one DatePair spanning value to
		// max. A missing 'mds' entry fails here with a NullPointerException.
		if (mdcfg.isOpt()) {
			ParamAnalyser paramAnalyser = ParamAnalyserFactory.createParamAnalyser(mdcfg);
			Object[] ary = paramAnalyser.allParams();
			log.info("取值排列:" + paramAnalyser + "=" + Arrays.toString(ary));
			addParamInPACM(pacm, ary);
			optParams.add("mds");
		} else {
			Date date1 = StringUtil.string2date(mdcfg.getValue(), "yyyy/MM/dd HH:mm:ss.SSS");
			Date date2 = StringUtil.string2date(mdcfg.getMax(), "yyyy/MM/dd HH:mm:ss.SSS");
			DatePair DatePair = new DatePair(date1, date2);
			addParamInPACM(pacm, new Object[] { DatePair });
			optParams.add("mds");
		}
		// 行情的类型是特别的抽出来的，无论是否优化都需要。
		updateParamConfig(mdcfg, Date.class, seq++);

		optParams.add("#contract");
		addParamInPACM(pacm, contractResult);

		for (String key : params.keySet()) {
			// 行情需要特别处理
			if (key.equals("mds")) {
				continue;
			}
			ParamConfig value = params.get(key);
			// getDeclaredField only sees fields declared directly on clazz and throws
			// NoSuchFieldException for any other key.
			Field field = clazz.getDeclaredField(key);
			updateParamConfig(value, field.getType(), seq++);
			if (value.isOpt()) {
				// 收集要优化的参数。
				ParamAnalyser paramAnalyser = ParamAnalyserFactory.createParamAnalyser(value, field.getType());
				Object[] ary = paramAnalyser.allParams();
				log.info("取值排列:" + paramAnalyser + "=" + Arrays.toString(ary));
				addParamInPACM(pacm, ary);
				optParams.add(key);

			} else {
				// 需要反射invoke调用的参数。
				CustomStrategyParam.InEntry inEntry = new CustomStrategyParam.InEntry(key, value.getValue());
				// Non-optimized values are converted once and shared by every carrier through the
				// clone in createCarrier.
				Object param = StrategyTemplateUtil.createObjectValue(field, (StrategyTemplate.InputParam) strategyTemplate.getInputParams().get(key), inEntry, SimStrategyManager.getInstance(), null);
				paramWithoutOpt.put(key, param);
			}
		}

		paramNameWithOpt = optParams.toArray(new String[0]);
		// Element i of each combination belongs to paramNameWithOpt[i]; createCarrier depends on
		// this alignment.
		paramCombinations = pacm.compute();
		// Must come after paramCombinations is set, because subclasses size the progress window
		// from it.
		createOptProgress();
		optProgress.setActionHandler(this);

		log.info("params(size:" + paramWithoutOpt.size() + ")=" + paramWithoutOpt);
		log.info("combinations(size:" + paramCombinations.size() + ")=" + paramCombinations);
		optBasic.setOptName("参数优化:" + strategyTemplate.getName());
		optBasic.setOptDesc("");
		optBasic.setOptTotalSize(paramCombinations.size());
		optBasic.setOptSuitSize(suitSize);
		optBasic.setOptStartTime(new Date());
		// Market start and end are taken from value and max even when 'mds' is optimized.
		optBasic.setMarketStartTime(StringUtil.string2date(mdcfg.getValue(), "yyyy/MM/dd HH:mm:ss.SSS"));
		optBasic.setMarketEndTime(StringUtil.string2date(mdcfg.getMax(), "yyyy/MM/dd HH:mm:ss.SSS"));
		optBasic.setMatcherFast(matcherFast);
		optBasic.setStrategyId(orgStrategyId);
		optBasic.setStrategyName(strategyTemplate.getName());
		optBasic.setClassName(strategyTemplate.getImplementor());
		HisOptAlg optAlg = new HisOptAlg();
		fillOptAlg(optAlg);
		optBasic.setOptAlg(optAlg);
	}

	public abstract void createOptProgress();

	// 处理参数
	protected void addParamInPACM(PACM pacm, Object[] ary) {
		pacm.add(ary);
	}

	// 创建策略,设置参数。
	protected StrategySyncController createCarrier(List<Object> paramList, int index) throws Throwable {
		@SuppressWarnings("unchecked")
		Map<String, Object> params = (Map<String, Object>) paramWithoutOpt.clone();
		int len = paramList.size();
		for (int i = 0; i < len; i++) {
			String paramName = paramNameWithOpt[i];
			Object obj;
			if (paramName.equals("#contract")) {
				// The contract dimension arrives as a List and is passed to the strategy as an
				// array.
				obj = ((List<?>) paramList.get(i)).toArray();
			} else {
				obj = paramList.get(i);
			}
			params.put(paramName, obj);
		}
		// Zero-pads the sequence number to the digit count of the total. For example, 120
		// combinations give width 3, so index 4 becomes '005' and the id ends in '#005'.
		int width = (paramCombinations.size() + "").length();
		String postfix = String.format("%0" + width + "d", index + 1);
		StrategySyncController carrier = createStrategySyncController(params, orgStrategyId + "#" + postfix, orgStrategyName + "#" + postfix, index, optBasic.getOptAlg().getCmpExp());
		// Reports each carrier's first market timestamp to the dispatcher under its key.
		carrier.setQuotaHandler(new QuotaHandlerAdapter() {
			@Override
			public void onFirstMarket(MD md, String key) {
				dispatcher.process(md.getTimeStamp(), key);
			}

		});
		return carrier;
	}

	protected abstract void fillOptAlg(HisOptAlg optAlg);

	protected void processBegin() throws Throwable {
		if (!initialized) {
			throw new RuntimeException("参数优化调度器尚未初始化");
		}

		// The dispatcher is only notified in local mode; in DFS mode the DFSRunner receives
		// optBasic directly.
		if (!runInDFS) {
			dispatcher.processBegin(optBasic);
		}
		currentControllers = new ArrayList<StrategySyncController>(suitSize);
		optProgress.setVisible(true);
	}

	protected void processFinish() throws Throwable {
		// Setting stop here turns later stop() calls into no-ops and lets openReportWindow
		// proceed.
		stop = true;
		optBasic.setOptRealSize(finishedSize);
		optBasic.setOptEndTime(new Date());
		if (!runInDFS) {
			dispatcher.processFinished(optBasic);
		}
		optProgress.dispose();
	}

	@Override
	public void start() throws Throwable {
		try {
			processBegin();
			try {
				if (runInDFS) {
					dfsRunner = new DFSRunner(baseName, paramCombinations, suitSize, optBasic, optProgress, initDFS);
					dfsThread = new Thread(dfsRunner);
					dfsThread.start();
					try {
						// Blocks until the distributed job ends; any exception from join is
						// discarded.
						dfsThread.join();
					} catch (Throwable e) {
					}
				} else {
					TimeProgress timeProgress = new EXHTimeProgress(optBasic.getMarketStartTime(), optBasic.getMarketEndTime(), optProgress, paramCombinations.size(), suitSize);
					timeProgress.start();
					int size = paramCombinations.size();
					List<Object> last = null;
					for (int i = 0; i < size; i++) {
						// Stop is only checked between combinations. The exception skips
						// processFinish, so the real size and end time are never recorded, and it
						// is caught below so start returns normally.
						if (stop) {
							timeProgress.stop();
							throw new OptKilledException();
						}
						List<Object> cur = paramCombinations.get(i);
						// 组已满或行情参数变化时，先运行当前这一组。
						if (i != 0 && (currentControllers.size() == suitSize || last.get(0) != cur.get(0))) {
							long begin = System.currentTimeMillis();
							startSuit();
							timeProgress.updateRemainderMillis(System.currentTimeMillis(), begin);
							// Synchronized so that stop(), which iterates the same list under this
							// lock, never sees it cleared halfway through.
							synchronized (currentControllers) {
								currentControllers.clear();
							}
						}
						last = cur;
						StrategySyncController controller = createCarrier(cur, i);
						finishedSize++;
						currentControllers.add(controller);
						// 最后一组。
						if (i == size - 1) {
							long begin = System.currentTimeMillis();
							startSuit();
							timeProgress.updateRemainderMillis(System.currentTimeMillis(), begin);
							synchronized (currentControllers) {
								currentControllers.clear();
							}
						}

					}
					timeProgress.stop();
				}
				processFinish();
			} catch (OptKilledException e) {
				// A killed run is only logged; any other Throwable reaches the outer catch and is
				// rethrown.
				log.warn(e);
			}
		} catch (Throwable e) {
			log.warn(null, e);
			throw e;
		}
	}

	protected static class OptKilledException extends Exception {

		public OptKilledException() {
		}

		public OptKilledException(String message) {
			super(message);
		}

	}

	@Override
	public void stop() {
		// Returns early once a run has finished or was already stopped, so the DFS job is stopped
		// only once.
		if (stop) {
			return;
		}
		if (runInDFS) {
			try {
				dfsRunner.stopJob();
				dfsThread.interrupt();
				dfsThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		stop = true;

		synchronized (currentControllers) {
			// Force-stops only the controllers of the group currently running; groups not yet
			// built are prevented by the stop flag.
			for (StrategySyncController controller : currentControllers) {
				log.info("停止策略(强制):" + controller);
				controller.stop();
			}
		}
	}

	protected String titlePostfix() {
		String sequence = algConfig.getAlg().getName();
		if (algConfig instanceof EXHConfig) {
			// For EXHConfig the algorithm name gets a random or sequential prefix depending on
			// shuffle, for example '(随机' + name + ')'.
			sequence = ((EXHConfig) algConfig).isShuffle() ? ("随机" + sequence) : ("顺序" + sequence);
		}
		return "(" + sequence + ")";
	}

	/**
	 * Hook for subclasses to add report columns; the default adds none.
	 */
	protected boolean tryAddExtraColumnName(List<String> colmuns) {
		return false;
	}

	@SuppressWarnings("unused")
	protected Object tryGetExtraColumnValue(OptReport item) {
		return null;
	}

	@Override
	public void openReportWindow() {
		// The report is only opened after the run has stopped, and only in DFS mode; errors while
		// opening are discarded.
		if (!stop) {
			return;
		}
		if (runInDFS) {
			if (dfsRunner != null) {
				try {
					dfsRunner.openWindows();
				} catch (Exception e) {
				}
			}
		}
	}

	@Deprecated
	private void setSuitSize(int suitSize) {
		// Accepts only 1 to 100.
		if (suitSize <= 0 || suitSize > 100) {
			throw new IllegalArgumentException("suitSize:" + suitSize);
		}
		this.suitSize = suitSize;
	}

	public void updateParamConfig(ParamConfig value, Class<?> type, int seq) {
		String key = value.getKey();
		Map inputParams = strategyTemplate.getInputParams();
		HisOptParam param = new HisOptParam();
		param.setKey(key);
		// Market dates are stored in yyyyMMdd form. Other keys take their label from the template
		// input parameter of the same name, which must exist.
		if (key.equals("mds")) {
			param.setLabel("行情时间");
			param.setValue(StringUtil.dateString2dateString(value.getValue(), "yyyy/MM/dd HH:mm:ss.SSS", "yyyyMMdd"));
			param.setMaxValue(StringUtil.dateString2dateString(value.getMax(), "yyyy/MM/dd HH:mm:ss.SSS", "yyyyMMdd"));
		} else {
			param.setLabel(((StrategyTemplate.InputParam) inputParams.get(key)).getLabel());
			param.setValue(value.getValue());
			param.setMaxValue(value.getMax());
		}
		param.setType(type.getName());
		param.setOpt(value.isOpt());
		param.setSequence(seq);
		param.setStep(value.getStep());
		// Parameters are appended in call order, and seq records that order: the contract is 1,
		// the market is 2, then the fields.
		optBasic.getParams().add(param);
	}

	@SuppressWarnings("unchecked")
	protected void startSuit() throws Throwable {
		// Empty groups are skipped, which also keeps createCurrentMsg from reading an empty list.
		if (currentControllers.size() == 0) {
			return;
		}
		setTest(false);
		tryLoadQuota(currentControllers);

		String currentMsg = createCurrentMsg();
		optProgress.setCurrentMsg(currentMsg);
		optProgress.setCurrentPgs(0);
		// Each controller reports 0 to 100 percent, so the bar maximum is 100 per controller; for
		// example, 3 controllers give 300.
		optProgress.setCurrentMaximum(currentControllers.size() * 100);
		final CountDownLatch latch = new CountDownLatch(currentControllers.size());
		ProgressAdapter progressListener = new ProgressAdapter() {
			// The listener keeps each strategy's last percent and adds only the change. For
			// example, a strategy moving from 40 to 70 adds 30 to the sum. The keys are prefilled,
			// because an unknown strategy id would unbox null and throw.
			AtomicInteger sumPgs = new AtomicInteger();
			Map<String, Integer> pgs = new ConcurrentHashMap<String, Integer>();
			{
				for (StrategySyncController contr : currentControllers) {
					pgs.put(contr.getCustomStrategy().getStrategyId(), 0);
				}
			}

			@Override
			public void onChange(Object source, double percent) {
				BaseStrategy strategy = (BaseStrategy) source;
				int last = pgs.get(strategy.getStrategyId());
				int now = (int) percent;
				sumPgs.addAndGet(now - last);
				pgs.put(strategy.getStrategyId(), now);
				optProgress.setCurrentPgs(sumPgs.get());
			}

			@Override
			public void onCompleted(Object source) {
				latch.countDown();
			}

		};

		for (StrategySyncController controller : currentControllers) {
			log.info("启动策略:" + controller);
			controller.setProgressListener(progressListener);
			controller.start();
		}
		// Controllers are started before the market source, so all of them are listening when data
		// begins.
		mds.start();
		try {
			// Waits for one onCompleted per controller. An interrupt is only logged, and the group
			// is then counted and stopped anyway.
			latch.await();
		} catch (Throwable e) {
			log.warn(null, e);
		}
		increaseTotal();
		for (StrategySyncController controller : currentControllers) {
			log.info("停止策略(正常):" + controller);
			controller.stop();
		}
		mds.stop();
	}

	@Override
	public void _cancel() {
		// Marks a passive cancel; _stop clears the mark. Both then share the same stop path.
		cancelled = true;
		stop();
	}

	@Override
	public void _stop() {
		cancelled = false;
		stop();
	}

	public abstract String createCurrentMsg();

	public abstract void increaseTotal();
}
