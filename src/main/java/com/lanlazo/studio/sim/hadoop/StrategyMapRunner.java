/*
 * Runs one strategy optimisation batch from a named property set. readProperties loads that set,
 * reads the class name, strategy id and name and the matcher.fast flag, and turns every
 * "strategy.param.<name>.*" key group into one ParamConfig. start then builds a market data source
 * from the same properties and a DFSStrategyScheduler over the given argument rows. It initializes
 * the scheduler with the configs, runs it, and returns its reports. The fields filled by
 * readProperties are read only in start, after the call to readProperties.
 */
package com.lanlazo.studio.sim.hadoop;

import com.lanlazo.stp.util.PropertyUtil;
import com.lanlazo.studio.mds.MDS;
import com.lanlazo.studio.mds.QDUtil;
import com.lanlazo.studio.opt.ParamConfig;
import com.lanlazo.studio.sim.OptReport;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.mapreduce.Mapper;

public class StrategyMapRunner {
	private static final Log log = LogFactory.getLog(StrategyMapRunner.class);
	
	private Mapper.Context context;
    
    private PropertyUtil properties;
    
    private String baseName;
    
    private String className;
    
    private String strategyID;

    private String strategyName;

    private boolean orgCont;

    private boolean matcherFast;

    /**
     * Keyed by parameter name; the TreeMap hands configs to scheduler.initialize in name order. It
     * is never cleared, so calling start again re-puts the same names over the old entries.
     */
    Map<String, ParamConfig> paramConfigs = new TreeMap<>();
    
    public StrategyMapRunner(String baseName,Mapper.Context context) {
        this.baseName = baseName;
        this.context = context;
    }
    
    private void readProperties(){

        //从配置文件里读取所有的参数配置
        properties = PropertyUtil.getInstance(baseName);
        className = properties.getString("class.name");

		Enumeration enums = properties.getKeys();

		Map<String, String> strategyParamMap = new HashMap<String, String>();
		Set<String> paramNameList = new TreeSet<String>();
		// Every key is visited once; a parameter name is taken from the third dot-separated
		// segment of its keys.
		while (enums.hasMoreElements()) {

			String key = (String) enums.nextElement();
			strategyParamMap.put(key, properties.getString(key));
			if (key.startsWith("strategy.param.")) {
				// For example, "strategy.param.len.max" splits into [strategy, param, len, max],
				// so the name is "len". Because paramNameList is a set, the value, max, step and
				// opt keys of one parameter collapse to a single name.
				String []params = key.split("\\.");;
				String paramName = params[2];
				paramNameList.add(paramName);
			}
		}

        strategyID = properties.getString("strategy_id");
        strategyName = properties.getString("strategy_name");
        matcherFast = properties.getBoolean("matcher.fast", false);

        
		// Missing parts default to an empty string, and opt defaults to false, so a parameter with
		// only a value key still gets a config.
		for (String paramName : paramNameList) {
			String value = properties.getString(
					"strategy.param." + paramName + ".value", "");
			String max = properties.getString(
					"strategy.param." + paramName + ".max", "");
			String step = properties.getString(
					"strategy.param." + paramName + ".step", "");
			boolean opt = properties.getBoolean(
					"strategy.param." + paramName + ".opt", false);
			ParamConfig paramConfig = new ParamConfig(paramName, value, max,
					step, opt);
			paramConfigs.put(paramName, paramConfig);
		}
    }

    public List<OptReport> start(List<List<Object>> paramArgs) {
    	// An empty argument list returns null before any properties are read; callers must test
    	// for null rather than for an empty list.
    	if(0 == paramArgs.size()){
    		return null;
    	}
        readProperties();
        MDS mds = QDUtil.createMDS(properties);
        
        DFSStrategyScheduler scheduler = new DFSStrategyScheduler(className, strategyID, strategyName, paramArgs, orgCont, matcherFast,mds,context);
        
        // initialize must come before start so the scheduler knows the parameter ranges; reports
        // are only read after start returns.
        scheduler.initialize(paramConfigs);
        
        scheduler.start();
        
        return scheduler.getAllOptReports();
    }


}
