/*
 * Runs one strategy backtest with one fixed set of parameters. initParams converts each configured
 * parameter into a typed value keyed by name. start then builds a single controller from those
 * values, loads quotes for it, wires chart listeners when a handler is given, and starts the
 * controller and then the market data source.
 */
package com.lanlazo.studio.sim;

import com.lanlazo.stp.biz.strategy.StrategyTemplate;
import com.lanlazo.stp.strategy.CustomStrategyParam;
import com.lanlazo.stp.strategy.StrategyTemplateUtil;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.mds.MDS;
import com.lanlazo.studio.opt.ParamConfig;
import com.lanlazo.studio.util.CloseCache;
import com.lanlazo.studio.util.DatePair;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**单策略运行调度器
 *
 */
public class SingleStrategyScheduler extends AbstractStrategyScheduler {
	private static final Log log = LogFactory.getLog(SingleStrategyScheduler.class);
	/**
	 * The TreeMap keeps keys sorted; besides strategy field values it holds the "#contract" entry
	 * and, when configured, a DatePair under "mds".
	 */
	private Map<String,Object> params=new TreeMap<String, Object>();
	private ChartHandler chartHandler;
	
	public SingleStrategyScheduler(String orgStrategyId, String orgStrategyName,
			String orgTemplateId, String[] orgInstruments, String[] orgConts,
			boolean testMode, boolean preload, MDS mds, boolean needTradeLog,
			ChartHandler chartHandler) {
		super(orgStrategyId, orgStrategyName, orgTemplateId, orgInstruments,orgConts,
				testMode, preload, mds, needTradeLog);
		this.chartHandler=chartHandler;
	}

	@Override
	protected void initParams(Map<String, ParamConfig> params) throws Exception {
		// Stored under a fixed key before the loop, so a configured parameter named "#contract"
		// would replace it.
		this.params.put("#contract", orgConts);
		CloseCache.initMarket4Close(orgConts, mds);
		for(String key: params.keySet()){
			ParamConfig t=params.get(key);
			Object value;
			// The "mds" key is a date range: value is its start and max its end, both parsed with
			// the millisecond pattern.
			if(key.equals("mds")){
				Date mi=StringUtil.string2date(t.getValue(), "yyyy/MM/dd HH:mm:ss.SSS");
				Date ma=StringUtil.string2date(t.getMax(), "yyyy/MM/dd HH:mm:ss.SSS");
				value=new DatePair(mi,ma);
			}else{
				// Other keys must name a field declared on clazz itself; getDeclaredField throws
				// NoSuchFieldException otherwise, which aborts the rest of the initialization.
				Field field = clazz.getDeclaredField(key);
				CustomStrategyParam.InEntry inEntry = new CustomStrategyParam.InEntry(key, t.getValue());
				StrategyTemplate.InputParam inputParam = (StrategyTemplate.InputParam) strategyTemplate.getInputParams().get(key);
				value = StrategyTemplateUtil.createObjectValue(field,inputParam,inEntry,SimStrategyManager.getInstance(),null);
			}
			this.params.put(key, value);
		}
	}
	
	@Override
	public void start() throws Throwable {
		// initialized must already be true, or start fails before any controller is built.
		if(!initialized){
			throw new RuntimeException("\u7b56\u7565\u8c03\u5ea6\u5668\u5c1a\u672a\u521d\u59cb\u5316");
		}
		try{
			StrategySyncController controller = createStrategySyncController(this.params,this.orgStrategyId,this.orgStrategyName,0,null);
			
			setTest(true);
			tryLoadQuota(Arrays.asList(controller));
			if(chartHandler!=null){
				chartHandler.registerChartListeners(controller);
			}
			
			log.info("\u542f\u52a8\u7b56\u7565:"+controller);
			// The controller is started before mds.start(), so it is already running when the data
			// source starts.
			controller.start();//启动自定义策略
			mds.start();//启动行情
		}catch(Throwable e){
			log.warn(null,e);
			throw e;
		}
	}
	/**
	 * Both stop and openReportWindow do nothing in this scheduler.
	 */
	@Override
	public void stop() {
		
	}

	@Override
	public void openReportWindow() {
		
	}



}
