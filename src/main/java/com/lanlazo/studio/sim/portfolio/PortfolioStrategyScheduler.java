/*
 * Builds and runs a portfolio backtest from strategy class names. The constructor loads each class
 * and its template, and initialize(List) fills a parameter map for each strategy with its
 * contracts and typed field values. That method also gathers all contract codes into one set and
 * prepares the portfolio history record. start then builds a PortfolioStrategyController, creates
 * and initializes one proxy per strategy, and wires order events into per-strategy and portfolio
 * report computers. It loads quote data and finally starts the controller, and completion stops,
 * persists and exits the JVM. The class names, strategy IDs, names, contract lists, contract types
 * and input-parameter maps are matched by position i.
 */
package com.lanlazo.studio.sim.portfolio;

import com.lanlazo.mds.tsdb.QuotaTop;
import com.lanlazo.mds.tsdb.TSDBSamplingParam;
import com.lanlazo.stp.biz.strategy.StrategyTemplate;
import com.lanlazo.stp.entity.ContractType;
import com.lanlazo.stp.events.OrderChangeAdapter;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.strategy.BaseStrategy;
import com.lanlazo.stp.strategy.ContractConfig;
import com.lanlazo.stp.strategy.ContractGroup;
import com.lanlazo.stp.strategy.CustomStrategyLoader;
import com.lanlazo.stp.strategy.CustomStrategyParam;
import com.lanlazo.stp.strategy.IBaseStrategy;
import com.lanlazo.stp.strategy.StrategyStatus;
import com.lanlazo.stp.strategy.StrategyTemplateUtil;
import com.lanlazo.stp.trader.OrderCancelResult;
import com.lanlazo.stp.trader.OrderDealResult;
import com.lanlazo.stp.trader.OrderRelevant;
import com.lanlazo.stp.trader.Trader;
import com.lanlazo.stp.trader.TraderFactory;
import com.lanlazo.stp.util.StpLog;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.history.dispatcher.SimHistoryDispatcher;
import com.lanlazo.studio.history.entity.HisPortfolioBasic;
import com.lanlazo.studio.history.entity.HisStrategy;
import com.lanlazo.studio.mds.MDS;
import com.lanlazo.studio.mds.ProgressAdapter;
import com.lanlazo.studio.opt.ParamConfig;
import com.lanlazo.studio.qdm.CacheMode;
import com.lanlazo.studio.qdm.Sampling;
import com.lanlazo.studio.qdm.tsdb.QuotaLoaderProgress;
import com.lanlazo.studio.qdm.tsdb.TSDBService;
import com.lanlazo.studio.qdm.tsdb.TSDBServiceFactory;
import com.lanlazo.studio.sim.LocalOutputHandler;
import com.lanlazo.studio.sim.OptReportComputer;
import com.lanlazo.studio.sim.QuotaHandlerAdapter;
import com.lanlazo.studio.sim.SimStrategyManager;
import com.lanlazo.studio.sim.StrategyHistoryReport;
import com.lanlazo.studio.sim.StrategyScheduler;
import com.lanlazo.studio.ts.SimTrader;
import com.lanlazo.studio.ts.SimTraderFactory;
import com.lanlazo.studio.util.CloseCache;
import com.lanlazo.studio.util.FileSpaceUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortfolioStrategyScheduler implements StrategyScheduler {
	private static final Log log = LogFactory.getLog(PortfolioStrategyScheduler.class);
	
	/**
	 * Holds each strategy's contract array in its parameter map until initStrategy takes it out;
	 * '#' cannot appear in a Java field name, so it never collides with a parameter.
	 */
	private static final String CONTRACT_KEY = "#contract";
	/**
	 *	历史dispatcher,处理相关和持久化 
	 */
	private static final SimHistoryDispatcher dispatcher = SimHistoryDispatcher.getInstance();
	/**
	 * 策略类
	 */
	private List<Class<?>> clazzs;
	/**
	 * These lists, params and customStrategys all share the same index per strategy.
	 */
	private List<StrategyTemplate> strategyTemplates;
	private BaseStrategy[] customStrategys;
	
	private String portfolioName;
	
	private String[] strategyIds;
	
	private String[] strategyNames;
	
	/**
	 * 原始合约
	 */
	private List<String[]> orgConts;
	
	/**
	 * 有效合约
	 */
	private Set<String> contractCodes;
	
	/**
	 * Per strategy, one numeric ContractType ID string for each contract, parsed in initStrategy.
	 */
	private List<String[]> contractTypes;
	
	private boolean saveInDB;
	
	private MDS mds;
	
	private boolean logCustom;
	/**
	 * 是否已经初始化
	 */
	private boolean initialized;
	
	private List<Map<String, Object>> params;
	
	/**
	 * Remembers sampling-parameter sets already fetched from TSDB, so a repeated set skips the
	 * download.
	 */
	private Set<Set<TSDBSamplingParam>> processedSamplingParams = new HashSet<Set<TSDBSamplingParam>>();
	
	/**
	 * Kept from the last TSDB fetch and passed to mds.initialize; a repeated sampling set reuses
	 * the earlier map.
	 */
	private Map<String, Set<QuotaTop>> topContractMap = null;
	/**
	 * 组合回测基本信息
	 */
	private HisPortfolioBasic portfolioBasic;
	
	/**
	 * Loads each class by name with an unchecked cast to a BaseStrategy subclass; any failure is
	 * logged and rethrown wrapped in a RuntimeException.
	 */
	@SuppressWarnings("unchecked")
	public PortfolioStrategyScheduler(String portfolioName,
			String[] classNames, 
			String[] strategyIds, 
			String[] strategyNames,
			List<String[]> orgConts,
			List<String[]> contractTypes,
			boolean saveInDB, 
			MDS mds,
			boolean logCustom) {
		try {
			clazzs = new ArrayList<Class<?>>(classNames.length);
			strategyTemplates = new ArrayList<StrategyTemplate>(classNames.length);
			params = new ArrayList<Map<String, Object>>(classNames.length);
			for(String className: classNames) {
				Class<? extends BaseStrategy> c = (Class<? extends BaseStrategy>) Class.forName(className);
				StrategyTemplate stt = CustomStrategyLoader.createStrategyTemplate(c);
				clazzs.add(c);
				strategyTemplates.add(stt);
				params.add(new HashMap<String, Object>());
			}
			
			customStrategys = new BaseStrategy[classNames.length];
			contractCodes = new HashSet<String>();
			
			this.portfolioName = portfolioName;
			this.strategyIds = strategyIds;
			this.strategyNames = strategyNames;
			this.orgConts = orgConts;
			this.contractTypes = contractTypes;
			this.saveInDB = saveInDB;
			this.mds = mds;
			this.logCustom = logCustom;
		} catch (Throwable t) {
			log.error(null, t);
			throw new RuntimeException(t);
		}
	}
	
	/**
	 * This single-map overload does nothing; portfolio parameters come through the list overload.
	 */
	@Override
	public void initialize(Map<String, ParamConfig> inputParams)
			throws Throwable {
		
	}

	/**
	 * The strategy count is orgConts.size(), so inputParamsList, clazzs and the other per-strategy
	 * lists must hold at least that many entries.
	 */
	public void initialize(List<Map<String, ParamConfig>> inputParamsList) throws Throwable {
		int strategyNum = orgConts.size();

		for(int i = 0; i < strategyNum; i++) {
			//1. 合约赋值
			Map<String, Object> objValues = params.get(i);
			String[] contracts = orgConts.get(i);
			objValues.put(CONTRACT_KEY, contracts);
			
			//2. 汇总合约
			for(String contract: contracts) {
				// An entry may list several codes, e.g. "a,b" adds both "a" and "b"; the set drops
				// codes shared between strategies, while the map keeps the unsplit strings.
				contractCodes.addAll(Arrays.asList(contract.split(",")));
			}
			
			//3. 平仓缓存
			CloseCache.initMarket4Close(contracts, mds);
	
			//4. 配置类属性（为注解属性）
			Map<String, ParamConfig> inputParams = inputParamsList.get(i);
			Class<?> clazz = clazzs.get(i);
			StrategyTemplate stt = strategyTemplates.get(i);
			
			for(String id: inputParams.keySet()) {
				ParamConfig inputParam = inputParams.get(id);
				// getDeclaredField finds only fields declared on the class itself, not inherited
				// ones; an unknown ID throws NoSuchFieldException and ends initialization.
				Field field = clazz.getDeclaredField(id);
				CustomStrategyParam.InEntry entry = new CustomStrategyParam.InEntry(id, inputParam.getValue());
				// Converts the configured input value into an object of the field's type using the
				// template's definition for that ID.
				objValues.put(id, StrategyTemplateUtil.createObjectValue(
						field, stt.getInputParams().get(id), entry, SimStrategyManager.getInstance(), null));
			}
		}
		
		portfolioBasic = new HisPortfolioBasic();
		portfolioBasic.setPortfolioId(portfolioName);
		portfolioBasic.setPortfolioName("组合回测:" + portfolioName);
		portfolioBasic.setPortfolioDesc("");
		portfolioBasic.setStrategyNums(strategyNum);
		portfolioBasic.setStrategyIds(strategyIds);
		portfolioBasic.setStrategyNames(strategyNames);
		portfolioBasic.setStartTime(new Date());
		// End time starts equal to start time and is overwritten when the run completes.
		portfolioBasic.setEndTime(portfolioBasic.getStartTime());
		portfolioBasic.setMarketStartTime(mds.getStartActual());
		portfolioBasic.setMarketStopTime(mds.getEndActual());
		
		initialized = true;
	}

	@Override
	public boolean initialized() {
		return initialized;
	}

	/**
	 * Order matters: the controller and its callbacks are set up before quotes are loaded, and the
	 * controller starts only after the data is in place.
	 */
	@Override
	public void start() throws Throwable {
		if(!initialized) {
			throw new RuntimeException("策略调度器尚未初始化");
		}
		
		try {
			//1. 初始化策略同步控制器
			final PortfolioStrategyController controller = 
					createStrategySyncController(params, strategyIds, strategyNames);
			log.info("启动策略:" + controller);
			//2. 显示进度条
			final PortfolioProgressReadFile prf = new PortfolioProgressReadFile(controller, mds);
			// On completion the controller is stopped before the portfolio record is finalized, so
			// every per-strategy result is written first. The modal dialog then blocks until
			// dismissed, and the JVM exits.
			controller.setProgressListener(new ProgressAdapter() {
				@Override
				public void onCompleted(Object source) {
					//停止组合所有策略和同步控制器
					controller.stop();
					portfolioBasic.setEndTime(new Date());
					//完成数据入库
					dispatcher.processFinished(portfolioBasic);
					prf.dispose();
					//显示弹窗
					JOptionPane op = new JOptionPane("策略测试已完成", JOptionPane.INFORMATION_MESSAGE,
							JOptionPane.DEFAULT_OPTION);
					JDialog dialog = op.createDialog(null, "提示");
					dialog.setAlwaysOnTop(true);
					dialog.setVisible(true);
					dialog.dispose();
					System.exit(0);
				}

				@Override
				public void onChange(Object source, double value) {
					// Progress arrives as a double and is truncated, e.g. 42.9 shows as 42.
					prf.setProgressValue((int) value);
				}
			});
			controller.setQuotaHandler(new QuotaHandlerAdapter() {
				@Override
				public void onFirstMarket(MD md, String contract) {
					// Records, for each contract, the timestamp of its first market data.
					dispatcher.process(md.getTimeStamp(), contract);
				}
			});
			//3. 自动加载缓存数据
			tryLoadQuota(this.contractCodes);

			prf.display();
			//4. 启动策略
			controller.start();
		} catch (Throwable e) {
			log.warn(null, e);
			throw e;
		}
	}

	@Override
	public void stop() {
		//由于始终会由系统完成，这里不必人为中断
	}

	@Override
	public void openReportWindow() {
		//由于本调度器之间写入数据库，这里不必弹出报表
	}
	
	/**
	 * 
	 * @param paramsList 每个策略的合约列表和初始参数值配置
	 * @param ids, 策略ID
	 * @param names, 策略名称
	 * @return
	 * @throws Throwable
	 */
	@SuppressWarnings("unchecked")
	private PortfolioStrategyController createStrategySyncController(List<Map<String, Object>> paramsList, 
			String[] ids, String[] names) throws Throwable {
		//1. 交易管理
		TraderFactory tf = new SimTraderFactory();
		
		//采用固定的交易接口
		Trader trader = tf.getTrader(
				"XSpeed", "飞创极速交易", "000200000001");
		
		//2. 策略同步控制
		PortfolioStrategyController controller = 
				new PortfolioStrategyController((SimTrader)trader, mds, customStrategys, ids, dispatcher);
		
		//3. 总报表计算相关
		OptReportComputer portfolioComputer = new OptReportComputer(0, 
				portfolioName, null, contractCodes.toArray(new String[0]));
		controller.setReportComputer(portfolioComputer);
		
		//4. 历史的策略创建并注册dispatcher
		StrategyHistoryReport portfolioReport = new StrategyHistoryReport(dispatcher);
		portfolioReport.setHisPortfolioBasic(portfolioBasic);
		HisStrategy portfolioStrategy = portfolioReport.createStrategy(portfolioName, 
				contractCodes, portfolioBasic);
		//首先创建和记录组合回测基本信息
		dispatcher.processBegin(portfolioBasic);
		//其次创建并记录组合信息
		dispatcher.process(portfolioStrategy);
		dispatcher.process(portfolioReport.creareHisProfitStatus(
				mds.getStartActual(), StrategyStatus.CREATED), portfolioName);
		OptReportComputer strategyComputer;
		
		//5. 组合内所有策略创建、参数设置、注册监听
		int size = clazzs.size();
		Class<?> clazz;
		StrategyTemplate stt;
		
		for(int i = 0; i < size; i++) {
			clazz = clazzs.get(i);
			stt = strategyTemplates.get(i);
			final BaseStrategy strategyProxy = controller.initAndCreateProxy((Class<? extends BaseStrategy>) clazz);
			// The proxy goes into the same array the controller holds, so the controller's start
			// and stop see it.
			customStrategys[i] = strategyProxy;
			
			// initStrategy runs onInit, so the controller's startStrategy skips it later. The
			// trade proxy is installed afterwards, wrapping the TradeManager the strategy has
			// after init.
			initStrategy(clazz, stt, strategyProxy, tf, paramsList.get(i), contractTypes.get(i), ids[i], names[i]);
			controller.initTradeProxy(strategyProxy);
			strategyComputer = new OptReportComputer(1 + i, ids[i], 
					paramsList.get(i), strategyProxy.getContractCodes().toArray(new String[0]));

			controller.putReportComputer(ids[i], strategyComputer);
			
			//报表相关
			addStrategyListener(clazz, stt, strategyProxy, strategyComputer, portfolioComputer, portfolioReport);
		}

		return controller;
	}
	
	/**
	 * 策略对应报表和持久层相关的监听、注册操作
	 */
	private void addStrategyListener(Class<?> clazz, StrategyTemplate stt, BaseStrategy strategy,
			final OptReportComputer strategyComputer, final OptReportComputer portfolioComputer,
			final StrategyHistoryReport portfolioReport) {
		// Each order event updates both this strategy's computer and the shared portfolio
		// computer, so the portfolio totals add up all strategies.
		strategy.addOrderChangeListener(new OrderChangeAdapter() {
			@Deprecated
			public void onDeal(IBaseStrategy strategy,
					OrderRelevant orderRelevant,
					OrderDealResult orderDealResult) {
				strategyComputer.updateDealResult(orderRelevant, orderDealResult);
				portfolioComputer.updateDealResult(orderRelevant, orderDealResult);
			}

			public void onNewOrder(IBaseStrategy strategy,
					OrderRelevant orderRelevant) {
				strategyComputer.updateNewOrder(orderRelevant);
				portfolioComputer.updateNewOrder(orderRelevant);
			}

			public void onCancel(IBaseStrategy strategy,
					OrderRelevant orderRelevant,
					OrderCancelResult cancelResult) {
				strategyComputer.updateCancelResult(orderRelevant, cancelResult);
				portfolioComputer.updateCancelResult(orderRelevant, cancelResult);
			}
		});
		
		portfolioReport.reisterHistroy(strategy, strategyComputer, clazz, stt);
		// Per-strategy history listeners are registered only when results go to the database.
		if(saveInDB) {
			portfolioReport.registerHistoryListeners(strategy);
		}
	}
	
	/**
	 * 初始化单个策略
	 */
	private BaseStrategy initStrategy(Class<?> clazz, StrategyTemplate stt, 
			BaseStrategy strategy, TraderFactory tf,
			Map<String, Object> objValues, String[] types, String id, String name) throws Throwable {
		//1. 日志处理
		StpLog log = strategy.getLog();
		log.setCustom(logCustom);
		log.setFileNamePostfix("");
		
		CustomStrategyParam param = new CustomStrategyParam();
		param.setId(id);
		param.setName(name);
		
		Object[] contractObjs = (Object[]) objValues.get(CONTRACT_KEY);
		// The contract count must reach the template's minimum and match the type count: e.g. a
		// template needing 2 contracts given 1 throws, and so do 2 contracts with 3 types.
		if(contractObjs.length < stt.getContractNumber() || 
				contractObjs.length != types.length) {
			throw new IllegalArgumentException("合约数目不足，期望" + stt.getContractNumber() + "，实际" + contractObjs.length);
		}
		// Removed so setProperties below gets only real field values.
		objValues.remove(CONTRACT_KEY);
		
		ContractConfig cc = param.getContractConfig();
		int index = 0;
		for(Object contractObj: contractObjs) {
			// types[index] is a numeric string parsed into a ContractType; each contract gets a
			// fixed trader identity for both trading and quotes.
			ContractGroup cg = ContractGroup.valueOf(ContractType.valueOf(Integer.parseInt(types[index++])),
					"", "", (String)contractObj);
			cg.addTradeConfig(
					"XSpeed", "飞创极速交易", "000200000001", "1");
			cg.addQuotaConfig("XSpeed", "飞创极速交易", "000200000001");
			cc.add(cg);
		}
		
		strategy.setParam(param);
		strategy.setTraderFactory(tf);
		strategy.setOutputHandler(new LocalOutputHandler());
		// Both switches are off for the backtest.
		strategy.setProcessLatestMDOnly(false);
		strategy.setProcessLatestBarOnly(false);
		//2. 设置参数属性
		StrategyTemplateUtil.setProperties(strategy, clazz, objValues);
		//3. 策略初始化
		strategy.onInit();

		return strategy;
	}
	
	/**
	 * An empty set returns without initializing MDS.
	 */
	public void tryLoadQuota(Set<String> contracts) throws Throwable {
		if(contracts.size() == 0) {
			return;
		}
		//1. 若为文件缓存模式，通报数据服务初始化，然后退出 
		if(mds.getCacheMode() == CacheMode.FILE) {
			mds.initialize(contracts.toArray(new String[0]), null);
			return;
		}
		
		//2. 从TSDB缓存数据
		QuotaLoaderProgress prf = new QuotaLoaderProgress();
		prf.setStartYmd(StringUtil.date2yyyyMMddInt(mds.getStartInFinal()));
		prf.setEndYmd(StringUtil.date2yyyyMMddInt(mds.getEndActual()));
		prf.onBegin();
		
		int timeInterval = mds.getSamplingNo();
		Sampling samplling = new Sampling(timeInterval);
		samplling.add(contracts.toArray(new String[0]));
		// This local params shadows the field of the same name.
		Set<TSDBSamplingParam> params = samplling.compute();
		
		int startYmd = Integer.parseInt(StringUtil.date2yyyyMMdd(mds.getStartActual()));
		int stopYmd = Integer.parseInt(StringUtil.date2yyyyMMdd(mds.getEndActual()));
		
		//相同的采样参数只需要加载一次
		if(!processedSamplingParams.contains(params)) {
			processedSamplingParams.add(params);
			TSDBService tsdbService = TSDBServiceFactory.getTSDBService(mds.getName());
			//获取差集文件，过滤掉缓存中已经存在的的文件
			List list = tsdbService.filterExists(mds.getLevel(), 
					startYmd, stopYmd, params);
			topContractMap = tsdbService.getTopContractMap();
			if(list.size() > 0) {
				// If the files that are not yet cached do not fit, a message is shown and the JVM
				// exits.
				if(!new FileSpaceUtil().isHoldFiles(list)) {	//空间不足
					JOptionPane.showMessageDialog(prf, "缓存空间不足!");
					prf.setVisible(false);
					System.exit(0);
				}
				tsdbService.load(prf, list);
			} else {
				// With nothing to load, the progress display is moved to its end at once.
				if(prf != null) {
					prf.toEnd();
					prf.onEnd();
				}
			}
		} else {
			if(prf != null) {
				prf.toEnd();
				prf.onEnd();
			}
		}
		//使用采样加载数据
		mds.initialize(params.toArray(new TSDBSamplingParam[0]), topContractMap);
	}
}
