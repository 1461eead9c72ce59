/*
 * Loads a named property configuration, deletes old .data files from a data directory, builds the
 * market data source and starts one of three kinds of run: a portfolio of several strategies, an
 * optimisation using exhaustive, GA or PSO settings, or a single strategy. `start` must run first,
 * because every other method reads the `properties` and `mds` fields it sets. The single-strategy
 * scheduler is handed this runner as its chart handler. When `result.show` is true, the listeners
 * registered in `registerChartListeners` feed sampled quotes, finished bars, new orders, cancels
 * and deals into one `ChartDataModel`, and the chart frame opens once progress completes.
 * Otherwise only the history dispatcher is advanced, a completion dialog is shown and the process
 * exits.
 */
package com.lanlazo.studio;

import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.events.OrderChangeListener;
import com.lanlazo.stp.indicator.BarIndicator;
import com.lanlazo.stp.indicator.MDIndicator;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.strategy.BaseStrategy;
import com.lanlazo.stp.strategy.IBaseStrategy;
import com.lanlazo.stp.trader.OrderCancelResult;
import com.lanlazo.stp.trader.OrderDealResult;
import com.lanlazo.stp.trader.OrderErrorResult;
import com.lanlazo.stp.trader.OrderRelevant;
import com.lanlazo.stp.trader.OrderStatusResult;
import com.lanlazo.stp.util.MathUtil;
import com.lanlazo.stp.util.PropertyUtil;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.stp.util.TimeUtil;
import com.lanlazo.studio.chart.ChartDataModel;
import com.lanlazo.studio.chart.StrategyProgressReadFile;
import com.lanlazo.studio.chart.dto.BarSimple;
import com.lanlazo.studio.chart.dto.ChartData;
import com.lanlazo.studio.chart.dto.MDSimple;
import com.lanlazo.studio.chart.dto.OrderDealType;
import com.lanlazo.studio.chart.dto.SeriesData;
import com.lanlazo.studio.chart.dto.SeriesDataDto;
import com.lanlazo.studio.chart.dto.SimpleDeal;
import com.lanlazo.studio.chart.manager.ChartManager;
import com.lanlazo.studio.chart.pannel.SeriesChartFrame;
import com.lanlazo.studio.history.dispatcher.SimHistoryDispatcher;
import com.lanlazo.studio.mds.MDS;
import com.lanlazo.studio.mds.ProgressAdapter;
import com.lanlazo.studio.mds.QDUtil;
import com.lanlazo.studio.opt.AlgConfig;
import com.lanlazo.studio.opt.EXHConfig;
import com.lanlazo.studio.opt.Exp;
import com.lanlazo.studio.opt.GAConfig;
import com.lanlazo.studio.opt.OptAlg;
import com.lanlazo.studio.opt.PSOConfig;
import com.lanlazo.studio.opt.ParamConfig;
import com.lanlazo.studio.sim.ChartHandler;
import com.lanlazo.studio.sim.OptWithEXHStrategyScheduler;
import com.lanlazo.studio.sim.OptWithGAStrategyScheduler;
import com.lanlazo.studio.sim.OptWithPSOStrategyScheduler;
import com.lanlazo.studio.sim.QuotaHandlerAdapter;
import com.lanlazo.studio.sim.SingleStrategyScheduler;
import com.lanlazo.studio.sim.StrategyScheduler;
import com.lanlazo.studio.sim.StrategySyncController;
import com.lanlazo.studio.sim.portfolio.PortfolioStrategyScheduler;
import com.lanlazo.studio.util.DatePair;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.RegularTimePeriod;

/**
 * <pre>
 * 本类主要负责根据配置组织数据、策略对象、订单处理、创建金融数据源及策略运行时的展示层处理等。
 * </pre>
 * 
 */
public class StrategyRunner implements ChartHandler {

	private static final Log log = LogFactory.getLog(StrategyRunner.class);

	/**
	 * Directory whose top-level .data files are deleted at start-up; it is also handed to the
	 * chart data as its data file directory.
	 */
	private File resourceDir;

	/**
	 * Created from the properties in `start`; portfolio runs set its time window, and the
	 * completion handler reads its final end time.
	 */
	private MDS mds;

	private PropertyUtil properties;
	
	/**
	 * Set only by `startSingleStrategy` from `result.show`; it chooses between the chart listeners
	 * and the plain completion dialog.
	 */
	private boolean resultShow;

	/**
	 * Both this field and `isc` are assigned only when `resultShow` is true, and the completion
	 * handler reads them only under the same flag.
	 */
	private ChartData data = null;

	private SeriesChartFrame isc = null;

	/**
	 * Only regular files directly inside `resourceDir` whose names end in ".data" are deleted;
	 * subdirectories are not entered.
	 */
	private void clearDataFile() {
		if (this.resourceDir == null) {
			throw new NullPointerException();
		}
		for (File _file : this.resourceDir.listFiles()) {
			if (!_file.isDirectory() && _file.getName().endsWith(".data")) {
				_file.delete();
			}
		}
	}
	
	/**
	 * 命令行启动: StrategyRunner 策略配置名称 运行模式 [数据文件目录，默认为当前目录]
	 */
	public static void main(String[] args) {
		// The third argument is an optional data directory and defaults to the working directory.
		// `start` also reads `args[1]`, so at least two arguments are expected.
		new StrategyRunner().start(args, new File(args.length > 2 ? args[2] : "."));
	}

	/**
	 * 程式进入点
	 * 
	 * @param args
	 * <pre>
	 * 	   arg[0]:策略配置名称
	 * 	   arg[1]:策略运行模式，投资组合为"pbt", 优化为"opt"，其他为单一策略
	 * </pre>
	 * @param resourceFolder 数据文件所在目录
	 */
	public void start(String[] args, File resourceFolder) {
		// Only an empty array is rejected here; the mode in `args[1]` is read further down without
		// its own check.
		if (args.length == 0) {
			throw new IllegalArgumentException("args.length = 0");
		}
		// If the look-and-feel cannot be set, every throwable is swallowed and the default look
		// stays in place.
		try {// 将样式修改
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel"); // 设置为Windows样式
		} catch (Throwable t) {
		}

		this.resourceDir = resourceFolder;
		// Old .data files are removed before anything else runs, so each run starts with an empty
		// data directory.
		this.clearDataFile();
		this.properties = PropertyUtil.getInstance(args[0]);
		// 创建金融资料
		this.mds = QDUtil.createMDS(this.properties);
		// The mode is compared case-insensitively. Any mode other than "pbt", "opt" included, goes
		// to `startSingleStrategy`, which tells optimisation apart on its own.
		if (("pbt").equalsIgnoreCase(args[1])) {//多策略，即投资组合
			this.startPortfolioStrategy(args);
		} else {//单策略
			this.startSingleStrategy(args);
		}
	}

	/**
	 * 启动单策略模拟
	 * 
	 * @param args
	 */
	private void startSingleStrategy(String[] args) {
		String strategyRunId = args[0];// 策略配置名称
		String className = this.properties.getString("class.name");
		Enumeration<?> myEnum = this.properties.getKeys();
		Map<String, String> allProperties = new HashMap<String, String>();
		Set<String> paramsName = new TreeSet<String>();
		while (myEnum.hasMoreElements()) {
			String key = (String) myEnum.nextElement();
			String value = this.properties.getString(key);
			log.info(key + "=" + value);
			allProperties.put(key, value);
			// Keys take the form strategy.param.<name>.<suffix>. For example,
			// strategy.param.len.value and strategy.param.len.max both give "len". The `TreeSet`
			// keeps each name once and in sorted order.
			if (key.startsWith("strategy.param.")) {
				String[] s = key.split("\\.");
				paramsName.add(s[2]);
			}
		}
		String strategyId = this.properties.getString("strategy_id");
		String strategyName = this.properties.getString("strategy_name");// 策略别名
		// Contract codes and their group types are separate ';'-separated lists that are passed on
		// side by side.
		String[] contracts = this.properties.getString("contracts").split(";");
		String[] contractGroupTypes = this.properties.getString(
				"contract.group.type").split(";");
		boolean fast = this.properties.getBoolean("matcher.fast", false);// 成交模式--true是快速成交false是正常成交
        boolean isDbHistory = this.properties.getBoolean("db.history", false);
		boolean isDfsOpt = this.properties.getBoolean("strategy.opt.dfs");
		boolean isDfsInit = this.properties.getBoolean("strategy.opt.dfs.init");
		this.resultShow = properties.getBoolean("result.show", false);

		// Each parameter gets its value, maximum and step, defaulting to empty strings, plus an
		// optimise flag that defaults to false.
		Map<String, ParamConfig> strategyParams = new TreeMap<String, ParamConfig>();
		for (String key : paramsName) {
			String paramValue = this.properties.getString("strategy.param." + key
					+ ".value", "");
			String paramMax = this.properties.getString("strategy.param." + key
					+ ".max", "");
			String paramStep = this.properties.getString("strategy.param."
					+ key + ".step", "");
			boolean paramOpt = this.properties.getBoolean("strategy.param."
					+ key + ".opt", false);
			strategyParams.put(key, new ParamConfig(key, paramValue, paramMax,
					paramStep, paramOpt));
		}
		MDS mds = this.mds;

		StrategyScheduler adapter = null;
		try {
			if (("opt").equalsIgnoreCase(args[1])) {// 优化
				boolean isContractOpt = this.properties.getBoolean(
						"contracts.opt", false);
				// The number of optimisation results to keep is clamped to at least 1, so a
				// configured 0 or a negative value becomes 1.
				int optResultCount = Math.max(1, this.properties.getInt(
						"strategy.opt.suit.size", 1));//优化结果保留数量，至少为1
            	// The parsed config's runtime class selects the scheduler. A failed parse yields a
            	// default exhaustive config, so the final else branch is reached only if the
            	// parser returns some other type.
            	AlgConfig algConfig = StrategyRunner.parseForAlgDetail(this.properties);
				// 创建策略托管者
				if (algConfig instanceof EXHConfig) {
					adapter = new OptWithEXHStrategyScheduler(className, strategyRunId, strategyId, strategyName,
			                contracts, contractGroupTypes, fast, isDbHistory, mds,
			                isContractOpt, optResultCount, 
			                false, (EXHConfig)algConfig, isDfsOpt, isDfsInit);
				} else if (algConfig instanceof GAConfig) {
					adapter = new OptWithGAStrategyScheduler(className, strategyRunId, strategyId, strategyName,
							contracts, contractGroupTypes, fast, isDbHistory,  mds,
							isContractOpt, optResultCount, 
	                        false, (GAConfig)algConfig, isDfsOpt, isDfsInit);
				} else if (algConfig instanceof PSOConfig) {
					adapter = new OptWithPSOStrategyScheduler(className, strategyRunId, strategyId, strategyName, 
							contracts, contractGroupTypes, fast, isDbHistory,  mds,
							isContractOpt, optResultCount, 
							false, (PSOConfig)algConfig, isDfsOpt, isDfsInit);
				} else {
					throw new IllegalArgumentException("不支持的算法:" + algConfig);
				}
			} else {
				// Passing `this` as the last argument lets the scheduler call back
				// `registerChartListeners` with its controller.
				adapter = new SingleStrategyScheduler(className, strategyId,
						strategyName, contracts, contractGroupTypes, fast,
						isDbHistory, mds, true, this);
			}
			// The scheduler is initialised with the parameter map before `start`, and the report
			// window is opened only after `start` returns.
			adapter.initialize(strategyParams);
			// 开始
			adapter.start();
			adapter.openReportWindow();
		} catch (Throwable e) {
			// Any failure in building or running the scheduler is shown as a message dialog, and
			// the process then exits with status 0.
			JOptionPane.showMessageDialog(null, e.getMessage());
			System.exit(0);
		} finally {
			// In non-distributed optimisation the process exits once the report window call
			// returns. In distributed optimisation it stays alive until that window is closed.
			if (("opt").equalsIgnoreCase(args[1]) && !isDfsOpt) {// 分布式的报告窗口关闭时才退出
				System.exit(0);
			}
		}
	}

	/**
	 * 启动投资组合模拟
	 * @param args
	 */
	private void startPortfolioStrategy(String[] args) {
		// The arrays are sized by `strategys.num` but indexed by position in the comma-separated
		// `strategys.name`, so the count must be at least the number of codes.
		int strategysCount = this.properties.getInt("strategys.num");
		String[] strategyNames = new String[strategysCount];
		String[] classNames = new String[strategysCount];
		List<String[]> strategyContractCodes = new ArrayList<String[]>(strategysCount);
		List<String[]> strategiesContractTypes = new ArrayList<String[]>(strategysCount);
		Map<String, Set<String>> strategiesParamsName = new HashMap<String, Set<String>>(strategysCount);
		// 策略编码
		String[] strategyCodes = this.properties.getString("strategys.name").split(",");
		// 策略名
		for (int i = 0; i < strategyCodes.length; i++) {
			strategyNames[i] = this.properties.getString("strategy.name."
					+ strategyCodes[i]);
			// 策略类名
			classNames[i] = this.properties.getString("class.name."
					+ strategyCodes[i]);
			// 合约代码
			strategyContractCodes.add(this.properties.getString("contracts."
					+ strategyCodes[i]).split(";"));
			// 合约群组类型
			strategiesContractTypes.add(this.properties.getString(
					"contract.type." + strategyCodes[i]).split(";"));
			
			strategiesParamsName.put(strategyCodes[i], new TreeSet<String>());
		}
		@SuppressWarnings("rawtypes")
		Enumeration myEnum = this.properties.getKeys();
		while (myEnum.hasMoreElements()) {
			String key = (String) myEnum.nextElement();
			String value = this.properties.getString(key);
			
			log.info(key + "=" + value);
			if (key.startsWith("strategy.param.")) {
				// For example, strategy.param.s1.len.value splits into s[2]="s1" and s[3]="len".
				// Keys with the code "mds" hold the portfolio time window and are not treated as
				// strategy parameters.
				String[] s = key.split("\\.");// s[0]:strategy s[1]:param s[2]:strategycode s[3]:策略参数Name
				if (!s[2].equals("mds")) {
					Set<String> sets = strategiesParamsName.get(s[2]);
					sets.add(s[3]);
				}
			}
		}
		List<Map<String, ParamConfig>> strategiesParams = new ArrayList<Map<String, ParamConfig>>(
				strategysCount);
		for (String code : strategyCodes) {
			Set<String> paramsName = strategiesParamsName.get(code);
			Map<String, ParamConfig> strategyParams = new TreeMap<String, ParamConfig>();
			for (String key : paramsName) {
				String paramValue = this.properties.getString(
						"strategy.param." + code + "." + key + ".value", "");
				// Portfolio parameters are fixed: the value is also used as the maximum, the step
				// is empty and optimisation is off.
				strategyParams.put(key, new ParamConfig(key, paramValue, paramValue, "", false));
			}
			strategiesParams.add(strategyParams);
		}

		// The portfolio time window comes from the "mds" pseudo-parameter, with its value as the
		// start and its max as the end, both parsed with millisecond precision.
		String startText = this.properties.getString("strategy.param.mds.value", "");
		String endText = this.properties.getString("strategy.param.mds.max", "");//投资组合中的mds中的开始时间和结束时间
		
		Date mdStart = StringUtil.string2date(startText, "yyyy/MM/dd HH:mm:ss.SSS");
		// A start text ending at 21:00:00.000 is passed through `TimeUtil.getNightOpen` before
		// use.
		if (startText.endsWith("21:00:00.000")) {//夜盘起始时间
			mdStart = TimeUtil.getNightOpen(mdStart);
		}
		Date mdEnd = StringUtil.string2date(endText, "yyyy/MM/dd HH:mm:ss.SSS");
		
		// The same start date is set as both the final start and the actual start of the data
		// source.
		this.mds.setStartInFinal(mdStart);
		this.mds.setStartActual(mdStart);
		this.mds.setEndActual(mdEnd);
		boolean isDbHistory = this.properties.getBoolean("db.history", false);
		
		boolean isShow = this.properties.getBoolean("show_log", false);
		MDS mds = this.mds;
		// The portfolio id is the third '_'-separated token of the configuration name, so "a_b_7"
		// gives "7". The name therefore needs at least two underscores.
		String portfolioId = args[0].split("_")[2];//取出投资组合标识
		try {
			PortfolioStrategyScheduler adapter = new PortfolioStrategyScheduler(
					portfolioId, classNames, strategyCodes, strategyNames,
					strategyContractCodes, strategiesContractTypes, isDbHistory,mds,
					isShow);
			// Unlike the single-strategy path, no report window is opened after `start`.
			adapter.initialize(strategiesParams);

			adapter.start();
		} catch (Throwable e) {
			JOptionPane.showMessageDialog(null, e.getMessage());
			System.exit(0);
		}
	}

	/**
	 * 依据优化算法，对算法配置进行解析
	 */
	private static AlgConfig parseForAlgDetail(PropertyUtil pu) {
		// Fallback result: a default exhaustive config is returned whenever a required key is
		// missing (silently) or any other error occurs (logged). A GA setup with one missing key
		// therefore runs as plain exhaustive search.
		EXHConfig exhConfig = new EXHConfig();
		try {
			String optAlgId = pu.getString("strategy.opt.alg");
			// Any algorithm id other than GA or PSO falls through to the exhaustive branch.
			OptAlg optAlg = OptAlg.valueOfId(optAlgId);
			if (optAlg == OptAlg.GA) {
				GAConfig algConfig = new GAConfig();
				algConfig.setInitIndCount(pu
						.getInt("strategy.opt.ga.init.ind.count"));
				algConfig.setMaxIterCount(pu
						.getInt("strategy.opt.ga.max.iter.count"));
				algConfig.setSelectRatio(pu
						.getDouble("strategy.opt.ga.select.ratio"));
				algConfig.setCrossRatio(pu
						.getDouble("strategy.opt.ga.cross.ratio"));
				algConfig.setMutantRatio(pu
						.getDouble("strategy.opt.ga.mutant.ratio"));
				// The comparison expression string is wrapped in `Exp` for the GA scheduler to
				// use.
				algConfig.setCmpExp(new Exp(pu.getString("strategy.opt.ga.cmp.exp")));
				return algConfig;
			} else if (optAlg == OptAlg.PSO) {
				PSOConfig algConfig = new PSOConfig();
				algConfig.setInitParCount(pu
						.getInt("strategy.opt.pso.init.par.count"));
				algConfig.setMaxIterCount(pu
						.getInt("strategy.opt.pso.max.iter.count"));
				algConfig.setWeightFactor(pu
						.getDouble("strategy.opt.pso.weight.factor"));
				algConfig.setPBestFactor(pu
						.getDouble("strategy.opt.pso.pbest.factor"));
				algConfig.setGBestFactor(pu
						.getDouble("strategy.opt.pso.gbest.factor"));
				algConfig.setCmpExp(new Exp(pu.getString(
						"strategy.opt.pso.cmp.exp")));
				return algConfig;
			} else {
				EXHConfig algConfig = new EXHConfig();
				// Shuffling the exhaustive search order defaults to off when the key is absent.
				algConfig.setShuffle(pu.getBoolean("strategy.opt.exh.shuffle",
						false));
				return algConfig;
			}
		} catch (MissingResourceException e) {
			// ignore
		} catch (Throwable e) {
			log.error(null, e);
		}
		return exhConfig;
	}

	/**
	 * Installs the controller's quote handler and progress listener. With `resultShow` it also
	 * adds an order listener on the strategy that records every quote, bar and order event for
	 * charting, and opens the chart when progress completes.
	 */
	@Override
	public void registerChartListeners(final StrategySyncController controller) {

		// Shared by every listener below, so the same `Date` maps to the same chart period object
		// until `getRtp` clears the cache.
		final HashMap<Date, RegularTimePeriod> rtpMap = new HashMap<Date, RegularTimePeriod>();
		if (this.resultShow) {// 展示bar图
			final BaseStrategy newStrategy = controller.getCustomStrategy();
			// Maps each contract to its subscribed bar cycles, numbered in subscription order. For
			// example, cycles [A 1m, A 5m, B 1m] give A→{1m:0, 5m:1} and B→{1m:0}.
			final Map<String, Map<BarCycle, Integer>> marketArgs = new TreeMap<String, Map<BarCycle, Integer>>();// 合约代码所订阅的bar周期
			List<String> contractCodeList = new ArrayList<String>();// 已订阅bar的合约代码
			List<BarCycle> barCycle = newStrategy.getBarCycles();
			if (barCycle != null) {
				Map<BarCycle, Integer> subBarCycle = null;
				for (BarCycle cycle : barCycle) {
					String contractCode = cycle.getContractCode();
					contractCodeList.add(contractCode);
					if (!marketArgs.containsKey(contractCode)) {
						subBarCycle = new LinkedHashMap<BarCycle, Integer>(
								barCycle.size());//若该合约代码尚无subBarCycle则new内部用的HashMap
						marketArgs.put(contractCode, subBarCycle);//marketArgs内合约代码与订阅bar集合HashMap 键值对
					} else {
						subBarCycle = marketArgs.get(contractCode);
					}
					subBarCycle.put(cycle, subBarCycle.size());//subBarCycle内bar周期及其序号
				}
			}
			// Contracts traded by the strategy but without any bar subscription are still added
			// with a null cycle map, so the chart covers every contract.
			for (String con : newStrategy.getContractCodes()) {//回测合约代码
				if (!contractCodeList.isEmpty() && contractCodeList.contains(con)) {
					continue;
				}
				// 要强制把所有的合约都添加
				marketArgs.put(con, null);//合约代码对应bar频率为null
			}

			// range_times and interval must be present and parse as numbers; they set the chart's
			// multiplier and interval.
			long key = Long.valueOf(this.properties.getString("range_times"));
			this.data = new ChartData();
			this.data.setTitle("策略测试");
			this.data.setInterval(Integer.valueOf(this.properties
					.getString("interval")));

			this.data.setChartName(newStrategy.getParam().getName());
			this.data.setkMul(key);

			this.data.setDataFileDir(this.resourceDir);
			
			this.data.setMarketArgs(marketArgs);// 合约代码所订阅的周期

			// Only the exact strings "true" and "false" change auto-export; any other value leaves
			// the `ChartData` default.
			if ("true".equals(this.properties.getString("export"))) {//是否自动导图
				this.data.setAutoExport(true);
			} else if ("false".equals(this.properties.getString("export"))) {
				this.data.setAutoExport(false);
			}

			this.data.setChartConfigFile(this.properties
					.getString("chart.config.path"));
			// The export path is export.path with the strategy's creation time appended, with no
			// separator added between them.
			this.data.setExportPath(this.properties.getString("export.path")
					+ StringUtil.date2yyyyMMddHHmmssSSSNoSep(newStrategy
							.getCreateTime()));

			// `names` gets one array per indicator, with one label per result series in the form
			// SimpleClassName(name). Bar indicators come first, then inside-bar indicators, then
			// MD indicators.
			List<String[]> names = new ArrayList<String[]>();// 指标名称集合
			List<Object> indicatorResults = new ArrayList<Object>();// 指标集合
			
			Map<BarCycle, List<BarIndicator>> allBarIndicators = newStrategy.getIndicatorManager().getAllBarIndicators();
			Map<BarCycle, List<BarIndicator>> allBarIndicatorsInside = newStrategy.getIndicatorManager().getAllBarIndicatorsInside();
			Map<String, List<MDIndicator>> allMDIndicators = newStrategy.getIndicatorManager().getAllMDIndicators();
			
			// Regular bar indicators go into `barInd` and are charted with each finished bar.
			// Inside-bar and MD indicators go into `indicatorResults` and are charted with each
			// sampled quote.
			List<BarIndicator> barInd = new ArrayList<BarIndicator>();
			
			if (allBarIndicators != null && !allBarIndicators.isEmpty()) {
				for (BarCycle barCycle2 : allBarIndicators.keySet()) {
					if (allBarIndicators.get(barCycle2) == null || allBarIndicators.get(barCycle2).isEmpty()) {
						continue;
					}
					for (BarIndicator barIndicator : allBarIndicators.get(barCycle2)) {
						String[] _name = new String[barIndicator
								.getIndicatorResults().length];
						for (int i = 0; i < barIndicator.getIndicatorResults().length; i++) {
							_name[i] = barIndicator.getClass().getSimpleName()
									+ "(" + barIndicator.getIndicatorNames()[i] + ")";
						}
						names.add(_name);
						barInd.add(barIndicator);
					}
				}
			}
			if (allBarIndicatorsInside != null && !allBarIndicatorsInside.isEmpty()) {
				for (BarCycle barCycle3 : allBarIndicatorsInside.keySet()) {
					if (allBarIndicatorsInside.get(barCycle3) == null || allBarIndicatorsInside.get(barCycle3).isEmpty()) {
						continue;
					}
					for (BarIndicator barIndicator : allBarIndicatorsInside.get(barCycle3)) {
						String[] _name = new String[barIndicator
								.getIndicatorResults().length];
						for (int i = 0; i < barIndicator.getIndicatorResults().length; i++) {
							_name[i] = barIndicator.getClass().getSimpleName()
									+ "(" + barIndicator.getIndicatorNames()[i] + ")";
						}
						names.add(_name);
						indicatorResults.add(barIndicator);
					}
				}
			}
			
			if (allMDIndicators != null && !allMDIndicators.isEmpty()) {
				for (String string : allMDIndicators.keySet()) {
					if (allMDIndicators.get(string) == null || allMDIndicators.get(string).isEmpty()) {
						continue;
					}
					for (MDIndicator mdIndicator : allMDIndicators.get(string)) {
						// An MD indicator object already in `indicatorResults` (for example, one
						// also listed as an inside-bar indicator) is skipped, so it is neither
						// charted nor labelled twice.
						if (indicatorResults.contains(mdIndicator)) {
							continue;
						}
						String[] _name = new String[mdIndicator
								.getIndicatorResults().length];
						for (int i = 0; i < mdIndicator.getIndicatorResults().length; i++) {
							_name[i] = mdIndicator.getClass().getSimpleName()
									+ "(" + mdIndicator.getIndicatorNames()[i] + ")";
						}
						names.add(_name);
						indicatorResults.add(mdIndicator);
					}
				}
			}

			this.data.setIndValues(names);// 指标名称集合
			
			// The controller's "mds" parameter holds the run's start/end window as a `DatePair`.
			DatePair startEnd = (DatePair) controller.getParams().get("mds");

			Date ss = startEnd.getStart();
			// If any traded contract has a night session, the start is passed through
			// `getNightOpen` once; the break keeps it from being applied more than once.
			for (String contractCode : newStrategy.getContractCodes()) {
				if (Contract.valueOf(contractCode).isNight()) {
					ss = TimeUtil.getNightOpen(ss);
					break;
				}
			}
			this.data.setFileStartTime(ss);
			this.data.setFileEndTime(startEnd.getEnd());

			Calendar c_1 = Calendar.getInstance();
			Calendar c_2 = Calendar.getInstance();

			c_1.setTime(this.data.getFileEndTime());
			c_2.setTime(this.data.getFileStartTime());

			// 回测跨越的天数，决定行情采样间隔
			int day = (int) ((c_1.getTimeInMillis() - c_2.getTimeInMillis())
					/ Time.MILLIS_A_DAY);
			// The whole-day span is truncated by integer division and mapped to a sampling step.
			// For example, 45 days gives 10, so only quotes at seconds divisible by 10 are kept.
			final int num = getSecond(day);

			final ChartDataModel chartDataModel = new ChartDataModel(this.data,
					true);

			ChartManager chartManager = new ChartManager(chartDataModel);
			this.isc = new SeriesChartFrame(chartManager, 3);
			// Holds the timestamps that `getRepeatTime` created by shifting duplicates 500 ms;
			// this cache is shared across all quote calls.
			final LinkedList<Long> timeAddCache = new LinkedList<Long>();// 补齐后的时间戳入队
			// Holds at most one entry, the last accepted contract with [its last time, its shifted
			// time or 0], because `getRepeatTime` clears the map before each put.
			final HashMap<String, long[]> timeCache = new HashMap<String, long[]>(
					1);// 合约代码，行情时间，时间+500;
			
			// 启动前注册监听器
			controller.setQuotaHandler(new QuotaHandlerAdapter() {

				// Per-handler state used for sampling: the calendar is reused for each quote, and
				// `second` remembers the last second value that was kept.
				Calendar c = Calendar.getInstance();
				int second = -1;

				@Override
				public void onFirstMarket(MD md, String runId) {
					SimHistoryDispatcher.getInstance().process(md.getTimeStamp(),
							newStrategy.getStrategyId());

				}

				@Override
				public void onMarket(MD md, String runId) {
					Date timeDate = null;
					// With num=5, a quote at 10:00:05.2 is kept, a later one at 10:00:05.7 is
					// dropped because its second equals the last kept value, and 10:00:07 is
					// dropped because 7 is not divisible by 5.
					if (num > 1) {
						chartDataModel.setSample(true);
						c.setTime(md.getTimeStamp());
						if (c.get(Calendar.SECOND) % num != 0) {
							return;
						}
						if (c.get(Calendar.SECOND) == this.second) {
							return;
						}
						this.second = c.get(Calendar.SECOND);
					}
					// A null result means `getRepeatTime` rejected the quote as a further
					// duplicate or an out-of-order time, so nothing is charted.
					timeDate = getRepeatTime(timeCache, md, timeAddCache);//同一时间戳的重复行情错开500毫秒
					if (timeDate == null) {
						return;
					}

					RegularTimePeriod rtp = getRtp(rtpMap, timeDate);
					// 权益；
					double q = (controller.getCustomStrategy()
							.getTotalPositionProfitMoney() + controller
							.getCustomStrategy().getTotalExitProfitMoney()); 

					SeriesData data = new SeriesData(rtp, creatMDSimple(md),
							(List) indicatorResults);
					// Equity is the strategy's total position profit plus total exit profit,
					// passed through `MathUtil.round2`.
					data.setEquity(MathUtil.round2(q));

					chartDataModel.addData(data);

				}

				@Override
				public void onCandle(Bar bar, String runId) {
					// Unfinished bars are ignored, so each bar is charted once, when it completes.
					if (!bar.isFinished()) {
						return;
					}
					BarCycle barCycle = bar.getBarCycle();
					int i = -1;
					// Looks up the bar cycle's number in the contract's cycle map built above. The
					// bar's contract must be subscribed, because a contract with a null map or an
					// unknown cycle cannot be unboxed.
					Map<BarCycle, Integer> tmpSet = marketArgs.get(barCycle
							.getContractCode());
					i = tmpSet.get(barCycle);
					if (i < 0) {
						return;
					}
					// Bars are placed on the chart at their begin time, not their end time.
					RegularTimePeriod rtp = getRtp(rtpMap, bar.getBeginTime());
					
					chartDataModel.addKData(new SeriesData(creatBarSimple(bar),
							rtp, (List) barInd));

				}

			});

			// 内部使用
			final HashMap<String, Integer> sumposition = new HashMap<String, Integer>();
			// `sumposition` keeps running totals under "buy" and "sell"; sell totals go negative.
			// For example, open sell 2 gives sell=-2, and a buy close of 2 then gives sell=0. Open
			// buy 3 gives buy=3, and a sell close of 1 then gives buy=2.
			newStrategy.addOrderChangeListener(new OrderChangeListener() {

				// Status changes and order errors are not charted.
				public void onStatus(IBaseStrategy f,
						OrderRelevant orderRelevant,
						OrderStatusResult orderStatusResult) {
				}

				public void onError(IBaseStrategy f,
						OrderRelevant orderRelevant,
						OrderErrorResult orderErrorResult) {
				}

				@SuppressWarnings({ "unchecked" })
				public void onDeal(IBaseStrategy f,
						OrderRelevant orderRelevant,
						OrderDealResult orderDealResult) {
					// Every deal is recorded as a simple deal first, whatever its offset; the
					// offset/direction branches below then add the position and marker series.
					chartDataModel.addSimpleDeal(new SimpleDeal(orderRelevant
							.getMdDate(), orderRelevant.getOffset(),
							orderRelevant.getDirection()));

					SeriesData isd = null;

					RegularTimePeriod rtp = getRtp(rtpMap,
							orderDealResult.getMdDate());

					isd = new SeriesData(orderRelevant, rtp,
							OrderDealType.ONDEAL);
					Map<String, SeriesDataDto> dtpMap = chartDataModel
							.getDataDto();
					SeriesDataDto dp = dtpMap.get(orderRelevant
							.getContractCode());

					// Offset 1 means open and -1 means close; direction 1 means buy and any other
					// value means sell. Deals with another offset get only the simple-deal entry.
					SeriesData data = new SeriesData(getRtp(rtpMap,
							orderDealResult.getMdDate()));// 持仓量的时间轴用分时间轴
					// 持仓量曲线；开平：1开仓 -1平仓，方向：1买
					if (orderRelevant.getOffset() == 1) {
						if (orderRelevant.getDirection() == 1) {
							int m = sumposition.get("buy") == null ? 0
									: sumposition.get("buy");

							sumposition.put("buy",
									m + orderDealResult.getDealVol());
							data.setSumOpenInt_buy((m + orderDealResult
									.getDealVol()));

							chartDataModel.buyPositionChange(data);

							// Buy-open deal markers go into the contract's buy-open series; the
							// other three branches fill their matching series.
							dp.getBuyOpenData().addData(isd);

						} else if (orderRelevant.getDirection() != 1) {
							int m = sumposition.get("sell") == null ? 0
									: sumposition.get("sell");
							sumposition.put("sell",
									m - orderDealResult.getDealVol());
							data.setSumOpenInt_sell((m - orderDealResult
									.getDealVol()));

							chartDataModel.sellPositionChange(data);
							dp.getSellOpenData().addData(isd);

						}
					} else if (orderRelevant.getOffset() == -1) {
						if (orderRelevant.getDirection() == 1) {
							// A buy that closes a position reduces the short total, so "sell" must
							// already hold a value from an earlier sell open.
							int m = sumposition.get("sell");
							sumposition.put("sell",
									m + orderDealResult.getDealVol());
							data.setSumOpenInt_sell((m + orderDealResult
									.getDealVol()));

							chartDataModel.sellPositionChange(data);
							dp.getBuyCloseData().addData(isd);

						} else if (orderRelevant.getDirection() != 1) {
							// A sell that closes a position reduces the long total, so "buy" must
							// already hold a value from an earlier buy open.
							int m = sumposition.get("buy");
							sumposition.put("buy",
									m - orderDealResult.getDealVol());
							data.setSumOpenInt_buy((m - orderDealResult
									.getDealVol()));

							chartDataModel.buyPositionChange(data);
							dp.getSellCloseData().addData(isd);
						}
					}
				}

				// Rebuilds an ONNEWORDER entry for the cancelled order, at the same time period
				// `onNewOrder` used, and removes it from the matching pending-order series. If
				// part of the volume had already dealt, the entry is moved to the matching
				// partial-order series.
				public void onCancel(IBaseStrategy f,
						OrderRelevant orderRelevant,
						OrderCancelResult orderCancelResult) {
					RegularTimePeriod rtp = getRtp(rtpMap,
							orderRelevant.getMdDate());
					Map<String, SeriesDataDto> dtpMap = chartDataModel
							.getDataDto();
					SeriesDataDto dp = dtpMap.get(orderRelevant
							.getContractCode());
					SeriesData isd = new SeriesData(orderRelevant, rtp,
							OrderDealType.ONNEWORDER);
					if (orderRelevant.getOffset() == 1) {
						if (orderRelevant.getDirection() == 1) {
							dp.getBuyOpenOrderData().remove(isd);

							if (orderCancelResult.getDealVol() != 0) {
								dp.getBuyOpenPartOrderData().addData(isd);
							}
						} else if (orderRelevant.getDirection() != 1) {
							dp.getSellOpenOrderData().remove(isd);

							if (orderCancelResult.getDealVol() != 0) {
								dp.getSellOpenPartOrderData().addData(isd);
							}
						}
					} else if (orderRelevant.getOffset() == -1) {
						if (orderRelevant.getDirection() == 1) {
							dp.getBuyCloseOrderData().remove(isd);

							if (orderCancelResult.getDealVol() != 0) {
								dp.getBuyClosePartOrderData().addData(isd);
							}
						} else if (orderRelevant.getDirection() != 1) {
							dp.getSellCloseOrderData().remove(isd);

							if (orderCancelResult.getDealVol() != 0) {
								dp.getSellClosePartOrderData().addData(isd);
							}
						}

					}

				}

				// Adds a pending-order marker to one of four per-contract series (buy/sell ×
				// open/close), chosen by the same offset and direction codes as deals.
				public void onNewOrder(IBaseStrategy f,
						OrderRelevant orderRelevant) {
					RegularTimePeriod rtp = getRtp(rtpMap,
							orderRelevant.getMdDate());

					Map<String, SeriesDataDto> dtpMap = chartDataModel
							.getDataDto();

					SeriesDataDto dp = dtpMap.get(orderRelevant
							.getContractCode());

					if (orderRelevant.getOffset() == 1) {
						if (orderRelevant.getDirection() == 1) {

							dp
									.getBuyOpenOrderData()
									.addData(
											new SeriesData(orderRelevant, rtp,
													OrderDealType.ONNEWORDER));

						} else if (orderRelevant.getDirection() != 1) {

							dp
									.getSellOpenOrderData()
									.addData(
											new SeriesData(orderRelevant, rtp,
													OrderDealType.ONNEWORDER));

						}
					} else if (orderRelevant.getOffset() == -1) {
						if (orderRelevant.getDirection() == 1) {
							dp
									.getBuyCloseOrderData()
									.addData(
											new SeriesData(orderRelevant, rtp,
													OrderDealType.ONNEWORDER));
						} else if (orderRelevant.getDirection() != 1) {
							dp
									.getSellCloseOrderData()
									.addData(
											new SeriesData(orderRelevant, rtp,
													OrderDealType.ONNEWORDER));
						}
					}

				}

			});
		} else {
			// 启动前注册监听器
			controller.setQuotaHandler(new QuotaHandlerAdapter(){
				
				@Override
				public void onFirstMarket(MD md, String runId) {
					SimHistoryDispatcher.getInstance().process(md.getTimeStamp(),
							runId);

				}
				
			});
		}
		
		// The progress window is created in both modes and is disposed of when the run completes.
		final StrategyProgressReadFile prf = new StrategyProgressReadFile(
				controller, this.mds);
		// 获取进度
		controller.setProgressListener(new ProgressAdapter() {
			// Stops the controller before any result handling. With display on, it extends the
			// chart's end to the data source's final end, builds and shows the frame, then empties
			// the period cache.
			public void onCompleted(Object result) {
				controller.stop();// 停止策略;
				
				prf.dispose();
				
				if (StrategyRunner.this.resultShow) {
					StrategyRunner.this.data.setFileEndTime(StrategyRunner.this.mds.getEndInFinal());
					StrategyRunner.this.isc.getManager().updateMaxEnd(
							StrategyRunner.this.data.getFileEndTime());
					
					StrategyRunner.this.isc.init();
					StrategyRunner.display(StrategyRunner.this.isc);
	
					rtpMap.clear();
				} else {
					String message = "策略测试已完成";
					JOptionPane pane = new JOptionPane(message,
							JOptionPane.INFORMATION_MESSAGE,
							JOptionPane.DEFAULT_OPTION);
					JDialog dialog = pane.createDialog(null, "提示");
					dialog.setAlwaysOnTop(true);
					
					// `JOptionPane.createDialog` returns a modal dialog, so the process exits only
					// after the user dismisses the completion message.
					dialog.setVisible(true);
					dialog.dispose();
					// 结束
					System.exit(0);
				}

			}

			public void onChange(Object result, double value) {
				// Progress values are truncated to whole numbers for the progress window.
				prf.setProgressValue((int) value);
			}
		});
		// The progress window is shown only after all listeners have been registered.
		prf.display();
	}

	/**
	 * Copies the bar's OHLC, cycle, open interest, price change and volume into a chart-only value
	 * object.
	 */
	private BarSimple creatBarSimple(Bar bar) {
		BarSimple barSimple = new BarSimple(bar.getHigh(), bar.getLow(), bar
				.getOpen(), bar.getClose());
		barSimple.setBarCycle(bar.getBarCycle());
		barSimple.setOpenInt(bar.getOpenInt());
		barSimple.setPriceChange(bar.getPriceChange());
		barSimple.setPriceChangeRate(bar.getPriceChangeRate());
		barSimple.setVol(bar.getVol());
		return barSimple;
	}

	/**
	 * Copies the quote fields the chart needs, including the level-2 ask and bid arrays, into a
	 * chart-only value object.
	 */
	private MDSimple creatMDSimple(MD md) {
		MDSimple mdSimple = new MDSimple();
		mdSimple.setL2MDAskArray(md.getL2MDAskArray());
		mdSimple.setL2MDBidArray(md.getL2MDBidArray());
		mdSimple.setContractCode(md.getContractCode());
		mdSimple.setLatestPrice(md.getLatestPrice());
		mdSimple.setOpen(md.getOpen());
		mdSimple.setHigh(md.getHigh());
		mdSimple.setLow(md.getLow());
		mdSimple.setLatestVol(md.getLatestVol());
		mdSimple.setAvgLatestPrice(md.getAvgLatestPrice());
		mdSimple.setOpenInt(md.getOpenInt());
		mdSimple.setTurnover(md.getTurnover());
		mdSimple.setPreSettlementPrice(md.getPreSettlementPrice());
		mdSimple.setUpperLimitPrice(md.getUpperLimitPrice());
		mdSimple.setLowerLimitPrice(md.getLowerLimitPrice());
		return mdSimple;
	}

	/**
	 * Returns the time to chart a quote at, or null to drop it. For contract A at times 1000,
	 * 1000, 1000 the results are 1000, 1500 and null. A quote from B at 1500 is then dropped
	 * because 1500 is in `timeAdd`. B at 1600 is accepted and replaces A's entry.
	 */
	private Date getRepeatTime(Map<String, long[]> map, MD md,
			List<Long> timeAdd) {
		String key = md.getContractCode();
		Map.Entry<String, long[]> _te = null;
		if (!map.entrySet().isEmpty()) {
			_te = map.entrySet().iterator().next();
		}
		long md_time = md.getTimeStamp().getTime();

		if (_te != null && _te.getKey().equals(key)) {
			long[] times = _te.getValue();
			// For the same contract, a newer time is accepted as is and clears the shift marker.
			// The first repeat of the same time is moved 500 ms later. Any other same-contract
			// quote returns null.
			if (md_time > times[0]) {
				times[0] = md_time;
				times[1] = 0;
				return md.getTimeStamp();
			} else if (times[1] == 0 && times[0] == md_time) {
				times[1] = md_time + 500;
				timeAdd.add(times[1]);
				return new Date(times[1]);
			}
		} else if (_te == null || md_time > _te.getValue()[0]
				&& !timeAdd.contains(md_time)) {
			map.clear();
			long[] times = new long[2];
			times[0] = md.getTimeStamp().getTime();
			map.put(key, times);
			// At most one shifted timestamp is removed per accepted quote: the oldest, once the
			// current time is more than 500 ms past it.
			if (!timeAdd.isEmpty() && md_time > timeAdd.get(0) + 500) {//超过最早补齐时间戳500毫秒后将其移出
				timeAdd.remove(0);
			}
			return md.getTimeStamp();
		}
		return null;
	}

	/**
	 * A span of up to 7 days (or a negative one) gives 1, so no sampling; 8–30 days give 5, 31–180
	 * give 10, and over 180 give 20.
	 */
	private int getSecond(int day) {
		int second = 1;
		if (day > 7 && day <= 30) {
			second = 5;
		} else if (day > 30 && day <= 180) {
			second = 10;
		} else if (day > 180) {
			second = 20;
		}
		return second;
	}

	/**
	 * Returns a cached `Millisecond` period for the date, creating and storing one if needed. Once
	 * the cache reaches 3600 entries it is emptied, including the entry just added, so later
	 * lookups build new objects.
	 */
	private RegularTimePeriod getRtp(Map<Date, RegularTimePeriod> rtpMap,
			Date date) {
		RegularTimePeriod rtp = null;
		if (rtpMap != null && !rtpMap.isEmpty() && rtpMap.containsKey(date)) {
			rtp = rtpMap.get(date);
		} else {
			rtp = new Millisecond(date);
			rtpMap.put(date, rtp);
		}
		if (rtpMap.size() >= 3600) {
			rtpMap.clear();
		}
		return rtp;
	}

	/**
	 * Any exception raised while showing the frame is printed and not rethrown.
	 */
	private static void display(final SeriesChartFrame application) {
		try {
			application.display();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
