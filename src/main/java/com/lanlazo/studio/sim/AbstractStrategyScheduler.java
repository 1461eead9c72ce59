/*
 * Base for schedulers that prepare backtest strategy runs: the constructor loads the strategy
 * class by name and derives its template, initialize runs the subclass's initParams once, and
 * createStrategySyncController builds one run. Each run gets its own simulated trader, a
 * StrategySyncController holding a proxied strategy configured from the parameter map, and an
 * OptReportComputer fed by the strategy's order events. Configuring a strategy writes its start
 * and end dates into the shared MDS, which tryLoadQuota then reads, so controllers are created
 * before quotes are loaded. tryLoadQuota merges the contracts and bar cycles of a batch of
 * controllers, caches any missing quote files and initializes the MDS for the batch.
 */
package com.lanlazo.studio.sim;

import com.lanlazo.mds.tsdb.QuotaTop;
import com.lanlazo.mds.tsdb.TSDBSamplingParam;
import com.lanlazo.stp.biz.strategy.StrategyTemplate;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.ContractType;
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
import com.lanlazo.stp.trader.TraderFactory;
import com.lanlazo.stp.util.StpLog;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.stp.util.TimeUtil;
import com.lanlazo.studio.history.dispatcher.SimHistoryDispatcher;
import com.lanlazo.studio.mds.MDS;
import com.lanlazo.studio.opt.Exp;
import com.lanlazo.studio.opt.ParamConfig;
import com.lanlazo.studio.qdm.CacheMode;
import com.lanlazo.studio.qdm.Sampling;
import com.lanlazo.studio.qdm.tsdb.QuotaLoaderProgress;
import com.lanlazo.studio.qdm.tsdb.TSDBService;
import com.lanlazo.studio.qdm.tsdb.TSDBServiceFactory;
import com.lanlazo.studio.ts.SimTrader;
import com.lanlazo.studio.ts.SimTraderFactory;
import com.lanlazo.studio.util.DatePair;
import com.lanlazo.studio.util.FileSpaceUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 策略调度
 *
 */
public abstract class AbstractStrategyScheduler implements StrategyScheduler {

    private static final Log log = LogFactory
            .getLog(AbstractStrategyScheduler.class);

    /**
     * Parameter-map key holding the array of contract codes; initStrategy reads it as Object[] and
     * removes it before the rest of the map is applied as strategy properties.
     */
    protected static final String CONTRACT_KEY = "#contract";

    /**
     * 策略类
     */
    protected Class<?> clazz;
    /**
     * 策略模板对象
     */
    protected StrategyTemplate strategyTemplate;
    
    /**
     * Becomes true only after initParams finishes without throwing, so a failed initialize can be
     * called again.
     */
    protected boolean initialized;
    
    protected String orgStrategyId;
    protected String orgStrategyName;
    /**
     * Strategy id, name and contract list given at construction, kept for subclasses.
     */
    protected String[] orgConts;
    /**
     * 合约类型列表
     */
    protected String[] contractTypes;
    /**
     * 是否为快速撮合
     */
    protected boolean matcherFast;
    /**
     * 是否保存到数据库
     */
    protected boolean saveInDB;
    /**
     * Keys are two-element lists of the sampling parameter set and the DatePair, so a repeat is
     * detected through the equals of those two values; entries are never removed.
     */
    private Set<List<Object>> processedRuns = new HashSet<>();//记录所有已提交的samplingParams与datePair的组合，当有重复的samplingParams且datePair又相同的时候，就可以不需要再做处理。
    /**
     * 行情服务对象
     */
    protected MDS mds;
    /**
     * 是否在DFS中运行
     */
    protected boolean runInDFS;
    /**
     * Passed to each strategy's StpLog through setCustom in initStrategy.
     */
    protected boolean logCustom;
    
    /**
     * Filled from the TSDB service only when a sampling and date pair is new; a repeated pair
     * passes the map from the earlier load to mds.initialize again, and it is still null if
     * nothing has been loaded yet.
     */
    private Map<String ,Set<QuotaTop>> topContractMap = null;

    /**
     * One dispatcher shared by every scheduler, handed to each controller and history report.
     */
    protected static final SimHistoryDispatcher dispatcher = SimHistoryDispatcher.getInstance();

    /**
     * When true, the quote loading progress window opens at the start of tryLoadQuota; otherwise
     * it appears only if files actually have to be loaded.
     */
    private boolean isTest;
    
    /**
     * 创建
     * @param className 策略类名
     * @param orgStrategyId 策略ID
     * @param orgStrategyName 策略名称
     * @param orgConts 合约列表
     * @param contractTypes 合约类型
     * @param matcherFast 撮合类型
     * @param saveInDB 是否将结果保存到数据库
     * @param mds 行情服务
     * @param logCustom 日志输出是否使用自定义输出器
     */
    protected AbstractStrategyScheduler(String className, 
            String orgStrategyId, String orgStrategyName, String[] orgConts, String[] contractTypes, 
            boolean matcherFast, boolean saveInDB, MDS mds, boolean logCustom){
        super();
        try {
            // The class and its template are resolved before any field is set; any failure,
            // including an unknown class name, is logged and rethrown unchecked, so no half-built
            // scheduler is returned.
            clazz = Class.forName(className);
            strategyTemplate = CustomStrategyLoader.createStrategyTemplate(clazz);
            this.orgStrategyId = orgStrategyId;
            this.orgStrategyName = orgStrategyName;
            this.orgConts = orgConts;
            this.contractTypes = contractTypes;
            this.matcherFast = matcherFast;
            this.saveInDB = saveInDB;
            this.mds = mds;
            this.logCustom = logCustom;
        } catch (Throwable th) {
            log.error(null, th);
            throw new RuntimeException(th);
        }
    }

    @Override
    public void initialize(Map<String, ParamConfig> optParams){
        // Repeat calls return at once, so parameters are set up at most once per scheduler.
        if (initialized){
            return;
        }
        try {
            // The flag is set only after initParams succeeds; on failure the error is logged and
            // wrapped in a RuntimeException.
            initParams(optParams);
            initialized = true;
        } catch (Throwable th) {
            log.error(null, th);
            throw new RuntimeException(th);
        }
    }
    /**
     * 初始化所有参数
     * @param paramConfigMap 参数设置
     * @throws Exception 初始化异常
     */
    protected abstract void initParams(Map<String, ParamConfig> paramConfigMap) throws Exception;

    /**
     * 检查缓存，如果需要，从DFS中读取行情
     * @param controllers 同步控制器列表
     * @throws Throwable 加载异常，或缓存空间不足
     */
    @Deprecated
    protected void tryLoadQuota(List<StrategySyncController> controllers) throws Throwable{
        // An empty batch does nothing; this also keeps controllers.get(0) below from failing.
        if (controllers.size() == 0) return;
        //不需要做缓存的情况
        if (mds.getCacheMode() == CacheMode.FILE){
        	//这里不能重复，因为一个策略可能有多个合约。
            Set<String> contractCodes=new LinkedHashSet<String>();
            // In FILE cache mode nothing is loaded from the TSDB: the union of all controllers'
            // contract codes, in first-seen order and without duplicates, goes straight to
            // mds.initialize.
            for (StrategySyncController controller : controllers){
            	contractCodes.addAll(controller.getCustomStrategy().getContractCodes());
            }
            mds.initialize(contractCodes.toArray(new String[0]), null);
            return;
        }

        //进度条(只在单次执行的时候[isTest=true]才预先显示进度条)
        QuotaLoaderProgress pgs = null;
        // In single-run mode the progress window opens before any check, spanning the MDS
        // start-in-final date to its actual end date.
        if (isTest) {
        	pgs = new QuotaLoaderProgress();
        	pgs.setStartYmd(StringUtil.date2yyyyMMddInt(mds.getStartInFinal()));
        	pgs.setEndYmd(StringUtil.date2yyyyMMddInt(mds.getEndActual()));
        	pgs.onBegin();
		}
         
    	// Every controller adds its contract codes and bar cycles to one Sampling built with the
    	// MDS sampling number; compute then yields the sampling parameters for the whole batch.
    	int samplingNo = mds.getSamplingNo();
        Sampling sampling=new Sampling(samplingNo);
        //需缓存的合约和周期
        for (StrategySyncController controller : controllers){
        	sampling.add((String[]) controller.getCustomStrategy().getContractCodes().toArray(new String[0]));
        	sampling.add((BarCycle[]) controller.getCustomStrategy().getBarCycles().toArray(new BarCycle[0]));
        }
     		
     
     	Set<TSDBSamplingParam> samplingParams=sampling.compute();
     	
     	// The date range used for the repeat check is taken from the first controller's "mds"
     	// parameter only.
     	DatePair currDatePair=(DatePair) controllers.get(0).getParams().get("mds");
     	//当有重复的samplingParams且datePair又相同的时候，就可以不需要再做处理。
     	if (processedRuns.contains(Arrays.asList(samplingParams, currDatePair))) {
     		if (pgs != null) {
     			pgs.toEnd();
     	        pgs.onEnd();
     		}
		}else {
			processedRuns.add(Arrays.asList(samplingParams, currDatePair));
			TSDBService tsdbService = TSDBServiceFactory.getTSDBService(mds.getName());				
			// The TSDB service is found by the MDS name and queried over the actual start and end
			// dates as yyyyMMdd integers.
			int startYmd = Integer.parseInt(StringUtil.date2yyyyMMdd(mds.getStartActual()));
			int endYmd = Integer.parseInt(StringUtil.date2yyyyMMdd(mds.getEndActual()));

			//需要缓存下来的文件
			List tmpFile = tsdbService.filterExists(mds.getLevel(), startYmd, endYmd, samplingParams);
			// filterExists returns the files that still have to be cached; the top contract map is
			// read from the same service right after.
			topContractMap = tsdbService.getTopContractMap();
			// Free space is checked and a load run only when files are missing; otherwise an open
			// progress window is closed.
			if (tmpFile.size() > 0) {
				FileSpaceUtil fileSpaceUtil = new FileSpaceUtil();
				
	            //判断缓存空间是否够用
	            boolean isHold = fileSpaceUtil.isHoldFiles(tmpFile);
	            // If the cache cannot hold the files, a message is shown and the JVM exits.
	            if (!isHold) {
	                JOptionPane.showMessageDialog(pgs, "缓存空间不足!");
	                if (pgs != null) {
	                    pgs.setVisible(false);
	                }
	                System.exit(0);
	            }
				
				// Outside single-run mode the progress window is first created here, so it only
				// appears when a real load takes place.
				if (pgs == null) {
					pgs = new QuotaLoaderProgress();
					pgs.setStartYmd(StringUtil.date2yyyyMMddInt(mds.getStartInFinal()));
		        	pgs.setEndYmd(StringUtil.date2yyyyMMddInt(mds.getEndActual()));
		        	pgs.onBegin();
				}
				
				tsdbService.load(pgs,tmpFile);		
				
			}else {
				if (pgs != null) {
					pgs.toEnd();
		            pgs.onEnd();
				}
			}
     	}
		// Both the repeat and the new-load paths end here, so in TSDB mode the MDS is initialized
		// with the batch's sampling parameters.
		mds.initialize(samplingParams.toArray(new TSDBSamplingParam[0]), topContractMap);
    }

    @Override
    public boolean initialized(){
        return initialized;
    }

    /**
     * 创建策略控制器(不做启动)
     * @param params 参数设置
     * @param strategyId 策略ID
     * @param strategyName 策略名称
     * @param sequence 序号
     * @param exp 优化命令
     * @return 创建的策略控制器(未启动)
     * @throws Throwable 异常
     */
    protected StrategySyncController createStrategySyncController(Map<String, Object> params
            , String strategyId, String strategyName, int sequence, Exp exp) throws Throwable {
        // Each run gets its own factory and simulated trader with fixed broker settings, the same
        // ones initStrategy puts on every contract group.
        SimTraderFactory traderFactory = new SimTraderFactory();
        SimTrader trader = (SimTrader)traderFactory.getTrader("XSpeed", "飞创极速交易", "000200000001");
        final StrategySyncController controller 
                = new StrategySyncController(mds, trader, saveInDB, dispatcher, exp);
        controller.setParams(params);
        BaseStrategy customStrategy 
                = controller.initAndCreateProxy((Class<? extends BaseStrategy>)clazz);
        // initStrategy sets contracts, dates and properties on the proxied strategy and calls its
        // onInit before the trade proxy is set up and the controller named after the strategy id.
        this.initStrategy(customStrategy, traderFactory, params, strategyId, strategyName);
        controller.initTradeProxy();
        controller.setName(customStrategy.getStrategyId());
        // Reports are numbered from 1 (sequence + 1) and take the contract codes the strategy
        // holds once initStrategy has run.
        final OptReportComputer reportComputer = new OptReportComputer(sequence + 1,
                customStrategy.getStrategyId(), params,
                (String[]) customStrategy.getContractCodes().toArray(new String[0]));
        controller.setReportComputer(reportComputer);
        // Every new order, deal and cancel of the strategy is passed to the report computer.
        customStrategy.addOrderChangeListener(new OrderChangeAdapter() {
            @Deprecated
            public void onDeal(IBaseStrategy strategy, OrderRelevant orderRelevant, OrderDealResult orderDealResult) {
                reportComputer.updateDealResult(orderRelevant,orderDealResult);
            }
            public void onNewOrder(IBaseStrategy strategy, OrderRelevant orderRelevant) {
                reportComputer.updateNewOrder(orderRelevant);
            }
            public void onCancel(
                    IBaseStrategy strategy, OrderRelevant newOrder, OrderCancelResult cancelResult) {
                reportComputer.updateCancelResult(newOrder,cancelResult);
            }
        });
        //将结果保存为历史
        if (!runInDFS) {
            // History is registered only when not running in DFS; database listeners are added on
            // top of that only when saveInDB is set.
            StrategyHistoryReport shReport = new StrategyHistoryReport(dispatcher);
            shReport.reisterHistroy(customStrategy, reportComputer, clazz, strategyTemplate);
            if (saveInDB){
                //注册策略历史结果到数据库的监听器
                shReport.registerHistoryListeners(customStrategy);
            }
        }
        return controller;
    }

    /**
     * 通过参数初始化策略和相应的交易工厂
     * @param customStrategy 策略对象
     * @param traderFactory 交易工厂
     * @param params 参数设置
     * @param strategyId 策略ID
     * @param strategyName 策略名称
     * @return 初始化后的策略对象
     * @throws Throwable 异常
     */
    private BaseStrategy initStrategy(BaseStrategy customStrategy, TraderFactory traderFactory
            , Map<String, Object> params, String strategyId, String strategyName) throws Throwable{
        // Log output uses the custom outputter when logCustom is set, with an empty file name
        // postfix.
        StpLog stpLog = customStrategy.getLog();
        stpLog.setCustom(logCustom);
        stpLog.setFileNamePostfix("");
        CustomStrategyParam customStrategyParam = new CustomStrategyParam();
        customStrategyParam.setId(strategyId);
        customStrategyParam.setName(strategyName);

        // The array must hold at least the template's contract count and exactly one code per
        // configured type, since types are matched by position; e.g. a template count of 2 with
        // types {"1","2"} and three codes fails the second test.
        Object[] contractCodes = (Object[])params.get(CONTRACT_KEY);
        if (contractCodes.length < strategyTemplate.getContractNumber() 
                || contractCodes.length != contractTypes.length){
            throw new IllegalArgumentException("合约数目不足，期望"
                    + strategyTemplate.getContractNumber() + "，实际" + contractCodes.length);
        } 
        // Removing the entry keeps it out of the properties that
        // StrategyTemplateUtil.setProperties applies below.
        params.remove(CONTRACT_KEY);

        ContractConfig contractConfig = customStrategyParam.getContractConfig();
        // c walks contractTypes in step with the codes; each type string is parsed as an int and
        // mapped to a ContractType.
        int c = 0;
        for (Object code : contractCodes){
            ContractGroup contractGroup = ContractGroup.valueOf(
                    ContractType.valueOf(Integer.parseInt(contractTypes[c++])), "", "", (String)code);
            contractGroup.addTradeConfig("XSpeed", "飞创极速交易", "000200000001", "1");
            contractGroup.addQuotaConfig("XSpeed", "飞创极速交易", "000200000001");
            contractConfig.add(contractGroup);
        }
        // The "mds" entry must hold a DatePair; startInFinal begins as its start and, if any
        // configured contract trades at night, is replaced by TimeUtil.getNightOpen of it, applied
        // once because the loop stops at the first night contract.
        DatePair mdsDate = (DatePair) params.get("mds");
        Date startInFinal = mdsDate.getStart();
        
        for (String contractCode : customStrategyParam.getContractCodes()){
        	Contract contract = Contract.valueOf(contractCode);
        	if (contract.isNight()) {
        		startInFinal = TimeUtil.getNightOpen(startInFinal);
        		break;
			}
        }
        // These writes go to the shared MDS, so each new strategy overwrites the dates the
        // previous one set; tryLoadQuota reads them afterwards.
        mds.setStartInFinal(startInFinal);
        mds.setStartActual(mdsDate.getStart());
        mds.setEndActual(mdsDate.getEnd());
        customStrategy.setParam(customStrategyParam);
        customStrategy.setTraderFactory(traderFactory);
        customStrategy.setOutputHandler(new LocalOutputHandler());
        customStrategy.setProcessLatestMDOnly(false);
        customStrategy.setProcessLatestBarOnly(false);
        // Remaining parameters become strategy properties before onInit runs, so onInit sees the
        // values of this run.
        StrategyTemplateUtil.setProperties(customStrategy, clazz, params);
        customStrategy.onInit();
        return customStrategy;
    }

    /**
     * 是否为单次执行，即不用优化命令
     * @param isTest 是否为单次执行
     */
    public void setTest(boolean isTest){
        this.isTest = isTest;
    }
}
