/*
 * Runs the exhaustive search over every combination the base scheduler builds. When shuffle is
 * set, it reorders those combinations in place before the base start runs them. It records the
 * shuffle flag as JSON algorithm arguments, picks a distributed or local progress window, and
 * labels each running group by its first and last strategy ids.
 */
package com.lanlazo.studio.sim;

import com.lanlazo.studio.history.entity.HisOptAlg;
import com.lanlazo.studio.mds.MDS;
import com.lanlazo.studio.opt.EXHConfig;
import com.lanlazo.studio.sim.hadoop.DFSProgress;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OptWithEXHStrategyScheduler extends OptStrategyScheduler implements ActionHandler {
	private static final Log log = LogFactory.getLog(OptWithEXHStrategyScheduler.class);

	private EXHConfig algConfig;

	public OptWithEXHStrategyScheduler(String orgStrategyId, String name, String orgStrategyName, String strategyClassName, String[] orgConts, String[] names, boolean matcherFast, boolean test, MDS mds, boolean contOpt, int suitSize,
			boolean enableCache, EXHConfig algConfig, boolean runInDFS, boolean initDFS) {
		super(orgStrategyId, name, orgStrategyName, strategyClassName, orgConts, names, matcherFast, test, mds, contOpt, suitSize, enableCache, algConfig, runInDFS, initDFS);
		this.algConfig = algConfig;
	}

	@Override
	public void start() throws Throwable {
		// The base class groups combinations by a change in the market value, so shuffling with
		// several market values gives more and smaller groups.
		if (algConfig.isShuffle()) {
			shuffleList(paramCombinations);
		}
		super.start();
	}

	/**
	 * 随机打乱列表顺序（Fisher-Yates）。
	 * 
	 * @param list
	 */
	@SuppressWarnings("unchecked")
	private void shuffleList(List<List<Object>> list) {
		Object[] ary = list.toArray();
		int len = ary.length;
		// Each pass picks a random index in 0..tail inclusive and swaps it into tail. For example,
		// with 4 items the first pass picks from 0 to 3 for slot 3.
		for (int i = 0; i < len - 1; i++) {
			int tail = len - 1 - i;
			int random = (int) (Math.random() * (len - i));
			Object tmp = ary[tail];
			ary[tail] = ary[random];
			ary[random] = tmp;
		}
		// Writes back through the ListIterator so that the same paramCombinations list object is
		// reordered; the list must support set.
		ListIterator<List<Object>> iter = list.listIterator();
		for (int i = 0; i < ary.length; i++) {
			iter.next();
			iter.set((List<Object>) ary[i]);
		}
	}

	@Override
	protected void fillOptAlg(HisOptAlg optAlg) {
		optAlg.setAlgCode(algConfig.getAlg().getId());
		Map<String, Object> arg = new LinkedHashMap<String, Object>();
		arg.put("shuffle", algConfig.isShuffle());
		optAlg.setArgs(JSONObject.fromObject(arg).toString());
	}

	@Override
	public void createOptProgress() {
		if (runInDFS) {
			// The window is sized from paramCombinations, so initParams must have built it first.
			optProgress = new DFSProgress(strategyTemplate.getName(), paramCombinations.size(), "(分布式)");
		} else {
			optProgress = new OptProgress(strategyTemplate.getName(), paramCombinations.size(), titlePostfix());
		}
	}

	@Override
	public String createCurrentMsg() {
		// The base class only calls this for a non-empty group. A group of five yields the first
		// id, '至', then the last id, such as '...#001至...#005'.
		String prefix = currentControllers.get(0).getCustomStrategy().getStrategyId();
		if (currentControllers.size() > 1) {
			prefix += "至" + currentControllers.get(currentControllers.size() - 1).getCustomStrategy().getStrategyId();
		}
		return prefix;
	}

	@Override
	public void increaseTotal() {
		// Adds the size of the group that just finished to the running total.
		optProgress.increaseTotal(currentControllers.size(), "");
	}

}
