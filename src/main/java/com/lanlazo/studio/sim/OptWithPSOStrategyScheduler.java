/*
 * Runs parameter optimization with a particle swarm search over parameter combinations, falling
 * back to the parent's run when there are ten or fewer. Combinations registered through
 * addParamInPACM also seed the swarm. In each iteration start takes the particles' positions and
 * backtests unscored ones in suits of up to suitSize controllers. Within one iteration, particles
 * with equal ParPack keys share a single report through a map, and the scored positions are handed
 * back to the swarm. count and optProgress advance once per iteration, and the comparison
 * expression both ranks particles and supplies an extra report column.
 */
package com.lanlazo.studio.sim;

import com.lanlazo.studio.history.entity.HisOptAlg;
import com.lanlazo.studio.mds.MDS;
import com.lanlazo.studio.opt.Exp;
import com.lanlazo.studio.opt.ExpPSOComparator;
import com.lanlazo.studio.opt.PACM;
import com.lanlazo.studio.opt.PSOConfig;
import com.lanlazo.studio.opt.PSOTimeProgress;
import com.lanlazo.studio.opt.TimeProgress;
import com.lanlazo.studio.opt.pso.PSO;
import com.lanlazo.studio.opt.pso.PSOImpl;
import com.lanlazo.studio.opt.pso.ParPack;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 使用粒子群算法进行参数优化回测的调度器
 */
public class OptWithPSOStrategyScheduler extends OptStrategyScheduler {
	private static final Log log = LogFactory.getLog(OptWithPSOStrategyScheduler.class);
	
	private PSOConfig algConfig;
	private PSO pso = new PSOImpl();//默认实现
	/**
	 * Iteration number shown by createCurrentMsg; it starts at 1 and is incremented after each
	 * iteration.
	 */
	private int count=1;

	/**
	 * Copies the particle count, iteration limit, inertia weight and personal- and global-best
	 * factors into the swarm, and wraps the comparison expression as its comparator.
	 */
	public OptWithPSOStrategyScheduler(String orgStrategyId,	String orgStrategyName, String orgTemplateId,
			String orgTemplateName, String[] orgInstruments,String[] orgConts, boolean testMode, boolean preload, 
			MDS mds, boolean needTradeLog, int suitSize, boolean needPrintProgress,PSOConfig algConfig,boolean viewMode,boolean async) {
		super(orgStrategyId, orgStrategyName, orgTemplateId, orgTemplateName, orgInstruments, orgConts, testMode, preload, mds, needTradeLog, suitSize, needPrintProgress,algConfig,viewMode,async);
		this.algConfig=algConfig;
		
		ExpPSOComparator cpt=new ExpPSOComparator(algConfig.getCmpExp());//封装比较器
		pso.setInitParCount(algConfig.getInitParCount());
		pso.setMaxIterCount(algConfig.getMaxIterCount());
		pso.setWeightFactor(algConfig.getWeightFactor());
		pso.setPBestFactor(algConfig.getPBestFactor());
		pso.setGBestFactor(algConfig.getGBestFactor());
		pso.setComparator(cpt);
	}
	
	@Override
	protected void addParamInPACM(PACM pacm, Object[] currCombination) {
		super.addParamInPACM(pacm, currCombination);
		// Every combination passed here also goes into the swarm's initial pool.
		pso.add(currCombination);
		log.info("pso.add:"+Arrays.toString(currCombination));
	}
	@Override
	protected void fillOptAlg(HisOptAlg optAlg) {
		// Stores the algorithm id and the swarm settings as a JSON object keyed in insertion
		// order, ending with the original expression text under cmpExp.
		optAlg.setAlgCode(algConfig.getAlg().getId());//填入算法代号
		Map<String,Object> args =new LinkedHashMap<String,Object>();
		args.put("initParCount", algConfig.getInitParCount());
		args.put("maxIterCount", algConfig.getMaxIterCount());
		args.put("weightFactor", algConfig.getWeightFactor());
		args.put("pBestFactor", algConfig.getPBestFactor());
		args.put("gBestFactor", algConfig.getGBestFactor());
		args.put("cmpExp", algConfig.getCmpExp().getOrgExp());
		optAlg.setArgs(JSONObject.fromObject(args).toString());//填入优化参数
		optAlg.setCmpExp(algConfig.getCmpExp());
	}
	
	@Override
	public void start() throws Throwable {
		// For example, exactly 10 combinations take the parent's path, while 11 or more use the
		// swarm loop.
		if(paramCombinations.size()<=10){//<=10,参数较少,则采用默认模式
			super.start();
			return;
		}
		try {
			//优化策略参数前处理
			processBegin();
			// Estimates remaining time from the market range, the combination count, the iteration
			// limit and the particle count.
			TimeProgress tp=new PSOTimeProgress(optBasic.getMarketStartTime(),optBasic.getMarketEndTime(),this.optProgress,paramCombinations.size(),algConfig.getMaxIterCount(),algConfig.getInitParCount());//进行时间进度跟踪初始化
			tp.start();//启动时间进度跟踪
			try {
				// Not reset per iteration, so every carrier created across the run gets a distinct
				// index.
				int idx=0;
				Map<ParPack,REReport> finishedReports=null;
				while (pso.hasNext()) {
					List<ParPack> par=pso.next();
					long ti=System.currentTimeMillis();
					// Keyed by ParPack, so its equals and hashCode decide which particles count as
					// having the same parameters.
					finishedReports=new HashMap<ParPack,REReport>();//每一次循环，清空,解决同参数可能为同pos的问题
					for (int i=0;i<par.size();i++) {
						ParPack pp=par.get(i);
						// Checked before each particle; the catch below still lets tp.stop and
						// processFinish run.
						if(stop){//停止当前回测
							tp.stop();
							throw new OptKilledException();//抛出异常
						}
						if(finishedReports.containsKey(pp)){//优化性能，如果当前环境已有参数报告，使用已有的，避免粒子平面化时产生重复参数
							REReport rep=finishedReports.get(pp);
							// The duplicate is marked finished with the shared report and adds no
							// controller to currentControllers.
							pp.setResult(rep);
							pp.setFinished(true);
						}else{
							// A particle already finished from an earlier iteration keeps its
							// result and is still put in the map, so later equal particles in this
							// iteration reuse it.
							if(!pp.isFinished()){
								StrategySyncController controller = createCarrier(pp.getPos(),idx++);
								finishedSize++;
								currentControllers.add(controller);
								REReport rep=controller.getReportComputer().tradeResult();
								pp.setResult(rep);
								pp.setFinished(true);
							}
							
							finishedReports.put(pp, pp.getResult());
						}
						// With suitSize 3 and 7 new particles, suits of 3, 3 and 1 run, and the
						// last suit is flushed at the end of the iteration.
						if (currentControllers.size() == suitSize || i == par.size() - 1) {// 如果参数组合数量用完或达到套餐规模，则进行参数优化
							startSuit();//启动模拟
							synchronized (currentControllers) {
								currentControllers.clear();
							}
						}
					}//end for
					this.optProgress.increaseTotal(1, "\u6b21\u8fed\u4ee3");
					count++;
					tp.updateRemainderMillis(System.currentTimeMillis(),ti);   //预估计余下时间
					// The swarm uses these scored positions to move particles for the next
					// iteration; hasNext then decides whether one follows.
					pso.addFinishedPos(par);//将此轮完成的粒子位置传入，以便参与下轮的进化
				}//end pso
			} catch (OptKilledException e) {
				log.warn(e);
			}
			tp.stop();
			processFinish();//运行结束,写入相关属性 
		} catch (Throwable e) {
			// Other failures are logged and rethrown, skipping processFinish.
			log.warn(null,e);
			throw e;
		}
	}
	
	@Override
	protected boolean tryAddExtraColumnName(List<String> columnNames) {
		columnNames.add(algConfig.getCmpExp().getNamedExp());
		return true;
	}

	@Override
	protected Object tryGetExtraColumnValue(OptReport relationReport) {
		// The extra column shows each combination's value of the comparison expression, taken from
		// its trade result.
		return Exp.eval(algConfig.getCmpExp(), relationReport.tradeResult());
	}
	
	@Override
	public void createOptProgress() {
		//进度总数为最大迭代次数
		this.optProgress=new  OptProgress(strategyTemplate.getName(),algConfig.getMaxIterCount(),titlePostfix(),"\u6b21\u8fed\u4ee3");
	}

	/**
	 * No-op because start advances progress by one per iteration.
	 */
	@Override
	public void increaseTotal() {
	}

	@Override
	public String createCurrentMsg() {
		String lgInfo="";
		lgInfo+="\u7b2c"+count+"\u6b21\u8fed\u4ee3 "+currentControllers.get(0).getCustomStrategy().getStrategyId();
		if(currentControllers.size()>1){
			lgInfo+="\u81f3"+currentControllers.get(currentControllers.size()-1).getCustomStrategy().getStrategyId();
		}
		return lgInfo;
	}
	
}
