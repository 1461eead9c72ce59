/*
 * Runs parameter optimization by evolving candidate parameter combinations with a genetic search
 * instead of testing every one, but falls back to the parent's run when there are ten or fewer
 * combinations. Each combination registered through addParamInPACM is also fed to the GA. start
 * then loops over generations: it backtests each unscored individual in suits of up to suitSize
 * controllers and hands the scored generation back to the GA. count and optProgress advance once
 * per generation, and the configured comparison expression both ranks individuals and supplies an
 * extra report column.
 */
package com.lanlazo.studio.sim;

import com.lanlazo.studio.history.entity.HisOptAlg;
import com.lanlazo.studio.mds.MDS;
import com.lanlazo.studio.opt.Exp;
import com.lanlazo.studio.opt.ExpGAComparator;
import com.lanlazo.studio.opt.GAConfig;
import com.lanlazo.studio.opt.GATimeProgress;
import com.lanlazo.studio.opt.PACM;
import com.lanlazo.studio.opt.TimeProgress;
import com.lanlazo.studio.opt.ga.GA;
import com.lanlazo.studio.opt.ga.GAImpl;
import com.lanlazo.studio.opt.ga.IndPack;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 使用遗传算法进行参数优化回测的调度器
 */
public class OptWithGAStrategyScheduler extends OptStrategyScheduler {
	private static final Log log = LogFactory.getLog(OptWithGAStrategyScheduler.class);
	
	/**
	 * Kept so fillOptAlg and the extra report column can read the same settings the GA was built
	 * from.
	 */
	private GAConfig algConfig;
	private GA ga = new GAImpl();//默认实现
	/**
	 * Generation number shown by createCurrentMsg; it starts at 1 and is incremented after each
	 * generation finishes.
	 */
	private int count=1;

	/**
	 * Copies the config's population size, iteration limit and select, crossover and mutation
	 * ratios into the GA, and wraps the comparison expression as its comparator, all before start
	 * can call ga.hasNext.
	 */
	public OptWithGAStrategyScheduler(String orgStrategyId,	String orgStrategyName, String orgTemplateId,
			String orgTemplateName, String[] orgInstruments,String[] orgConts, boolean testMode, boolean preload, 
			MDS mds, boolean needTradeLog, int suitSize, boolean needPrintProgress,GAConfig algConfig,boolean viewMode,boolean async) {
		super(orgStrategyId, orgStrategyName, orgTemplateId, orgTemplateName, orgInstruments, orgConts, 
				testMode, preload, mds, needTradeLog, suitSize, needPrintProgress,algConfig,viewMode,async);
		this.algConfig=algConfig;
		
		ExpGAComparator cpt=new ExpGAComparator(algConfig.getCmpExp());//封装比较器
		ga.setInitIndCount(algConfig.getInitIndCount());
		ga.setMaxIterCount(algConfig.getMaxIterCount());
		ga.setSelectRatio(algConfig.getSelectRatio());
		ga.setCrossoverRatio(algConfig.getCrossRatio());
		ga.setMutantRatio(algConfig.getMutantRatio());
		ga.setComparator(cpt);
	}
	
	/**
	 * Besides the parent's handling, every combination passed here is added to the GA's pool, so
	 * the GA draws on the same combinations.
	 */
	@Override
	protected void addParamInPACM(PACM pacm, Object[] currCombination) {
		super.addParamInPACM(pacm, currCombination);
		ga.add(currCombination);
		log.info("ga.add:"+Arrays.toString(currCombination));
	}
	/**
	 * Records the algorithm id, then the GA settings as a JSON object whose key order follows
	 * insertion into the LinkedHashMap: initIndCount, maxIterCount, selectRatio, crossRatio,
	 * mutantRatio, then cmpExp as the original expression text.
	 */
	@Override
	protected void fillOptAlg(HisOptAlg optAlg) {
		optAlg.setAlgCode(algConfig.getAlg().getId());//填入算法代号
		Map<String,Object> args =new LinkedHashMap<String,Object>();
		args.put("initIndCount", algConfig.getInitIndCount());
		args.put("maxIterCount", algConfig.getMaxIterCount());
		args.put("selectRatio", algConfig.getSelectRatio());
		args.put("crossRatio", algConfig.getCrossRatio());
		args.put("mutantRatio", algConfig.getMutantRatio());
		args.put("cmpExp", algConfig.getCmpExp().getOrgExp());
		optAlg.setArgs(JSONObject.fromObject(args).toString());//填入优化参数
		optAlg.setCmpExp(algConfig.getCmpExp());
	}
	
	@Override
	public void start() throws Throwable {
		// For example, exactly 10 combinations take the parent's path and the GA is never
		// consulted, while 11 or more use the GA loop below.
		if(paramCombinations.size()<=10){//<=10,参数较少,则采用默认模式
			super.start();
			return;
		}
		try {
			//优化策略参数前处理
			processBegin();
			// Estimates remaining time from the market date range, the number of combinations, the
			// iteration limit and the population size.
			TimeProgress tp=new GATimeProgress(optBasic.getMarketStartTime(),optBasic.getMarketEndTime(),this.optProgress,paramCombinations.size(),algConfig.getMaxIterCount(),algConfig.getInitIndCount());//进行时间进度跟踪初始化
			tp.start();//启动时间进度跟踪
			List combinations=null;
			try {
				// Shared across all generations so that each carrier created gets a distinct
				// index; it is not reset per generation.
				int idx=0;
				while (ga.hasNext()) {
					combinations=ga.next();
					log.info("packs(size:"+combinations.size()+")="+combinations);
					long ti=System.currentTimeMillis();
					for (int i=0;i<combinations.size();i++) {
						// Checked before each individual; the exception is caught below, so
						// tp.stop and processFinish still run after a stop.
						if(stop){//停止当前回测
							tp.stop();
							throw new OptKilledException();//抛出异常
						}	
						IndPack pack = (IndPack) combinations.get(i);
						// Individuals scored in an earlier generation keep their result and get no
						// new controller, so only new individuals are backtested.
						if(!pack.isFinished()){
							StrategySyncController controller = createCarrier(pack.getInd(),idx++);
							finishedSize++;
							currentControllers.add(controller);
							// The report is fetched and attached to the pack here, before
							// startSuit runs the suit that contains this controller.
							REReport rep=controller.getReportComputer().tradeResult();
							pack.setResult(rep);
							pack.setFinished(true);
						}
						// Flushing at the last individual leaves nothing pending between
						// generations; e.g. with suitSize 4 and 10 new individuals, suits of 4, 4
						// and 2 run.
						if (currentControllers.size() == suitSize || i == combinations.size() - 1) {// 如果参数组合数量用完或达到套餐规模，则进行参数优化
							startSuit();//启动模拟
							// Cleared while holding the list's monitor, matching any other code
							// that synchronizes on currentControllers.
							synchronized (currentControllers) {
								currentControllers.clear();
							}
						}
					}//end for
					// One step per generation, matching the total of maxIterCount set in
					// createOptProgress.
					this.optProgress.increaseTotal(1, "\u6b21\u8fed\u4ee3");
					count++;
					// ti marks the start of this generation, so the remaining-time estimate uses
					// this generation's duration.
					tp.updateRemainderMillis(System.currentTimeMillis(),ti);   //预估计余下时间
					// The GA uses these scored individuals to breed the next generation; hasNext
					// then decides whether another follows.
					ga.addFinishedInds(combinations);//将此轮完成个体传入，以便参与下轮的进化
				}//end ga
			} catch (OptKilledException e) {
				// A stop is only logged here, and control falls through to the normal finish.
				log.warn(e);
			}
			tp.stop();
			processFinish();//运行结束,写入相关属性 
		} catch (Throwable e) {
			log.warn(null,e);
			throw e;
		}
	}
	
	@Override
	protected boolean tryAddExtraColumnName(List<String> columnNames) {
		// The extra column is headed by the named form of the comparison expression.
		columnNames.add(algConfig.getCmpExp().getNamedExp());
		return true;
	}
	@Override
	protected Object tryGetExtraColumnValue(OptReport relationReport) {
		// Evaluates the comparison expression against this report's trade result, so the column
		// shows each combination's score under that expression.
		return Exp.eval(algConfig.getCmpExp(), relationReport.tradeResult());
	}
	
	@Override
	public void createOptProgress() {
		//进度总数为最大迭代次数
		this.optProgress=new  OptProgress(strategyTemplate.getName(),algConfig.getMaxIterCount(),titlePostfix(),"\u6b21\u8fed\u4ee3");
	}

	@Override
	public void increaseTotal() {
		//ga模式下进度按迭代次数在start中累加,此处不计数
	}

	/**
	 * Builds the message from the generation count and the strategy ids of the first controller
	 * and, when the suit has more than one, the last; currentControllers must not be empty, or
	 * get(0) throws IndexOutOfBoundsException.
	 */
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
