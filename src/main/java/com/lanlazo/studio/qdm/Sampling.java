/*
 * Turns requested contracts and per-contract bar cycles into one TSDBSamplingParam per contract:
 * add fills the two pools, compute derives the set, and getSamplingParams returns the result of
 * the last compute. A contract with cycles is sampled at its smallest cycle unless that is below
 * one minute, in which case it falls back to tick. Contracts without cycles follow the smallest
 * sampled cycle, or go to tick if any contract did.
 */
package com.lanlazo.studio.qdm;

import com.lanlazo.mds.tsdb.TSDBSamplingParam;
import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.market.Cycle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 加速参数是: key是contract, value是cycle
 * 加速采样处理
 */
public class Sampling {

	private static final Log log = LogFactory.getLog(Sampling.class);

    private Set<String> orgConts = new HashSet<String>();

    private Map<String, List<BarCycle>> orgCycles = new HashMap<String, List<BarCycle>>();

    private static Cycle tsdbSupportedMin = Cycle.valueOf("1m");

    /**
     * Capped at 8 by the constructor; a negative value turns sampling off in compute.
     */
    private int defaultSamplingNo;
    private Set<TSDBSamplingParam> samplingParams = new TreeSet<TSDBSamplingParam>();
    private static final String TICK = "tick";

    public Sampling() {
        this(8);
    }

    public Sampling(int samplingNo) {
        this.defaultSamplingNo = Math.min(samplingNo, 8);
    }

    public void add(String... contracts) {
        for (String contract : contracts) {
            orgConts.add(contract);
        }
    }

    public void add(BarCycle... cycles) {
        for (BarCycle cycle : cycles) {
            // Cycles are grouped by their contract code; each list gets its first element when
            // created, so the lists read in compute are never empty.
            List<BarCycle> cs = orgCycles.get(cycle.getContractCode());
            if (cs == null) {
                cs = new ArrayList<BarCycle>();
                orgCycles.put(cycle.getContractCode(), cs);
            }
            cs.add(cycle);
        }
    }

    public Set<TSDBSamplingParam> compute() {
        samplingParams.clear();
        if (defaultSamplingNo < 0) {//不采样
        	// With sampling off, contracts that only had cycles are merged into the plain pool and
        	// every contract is read as tick with -1 samples.
        	orgConts.addAll(orgCycles.keySet());
            for (String cont : orgConts) {
                samplingParams.add(new TSDBSamplingParam(cont, TICK, -1));
            }
            return samplingParams;
        }

        Set<String> contDebars = new HashSet<String>();
        BarCycle theSmallestCycle = null;
        //查找该合约下最小bar周期，在TSDB中存在则采样
        for (String cont : orgCycles.keySet()) {
            List<BarCycle> cs = orgCycles.get(cont);
            BarCycle minCycle = cs.get(0);
            if (theSmallestCycle == null) {//最小周期初始赋值
                theSmallestCycle = minCycle;
            }
            for (int i = 1; i < cs.size(); i++) {//该合约下存在多个周期，需要取最小周期
                BarCycle c = cs.get(i);
                if (c.compareTo(minCycle) < 0) {
                    minCycle = c;
                }
            }
            // Removing the contract here leaves orgConts holding only contracts without cycles for
            // the loop below, so compute changes the pool it was given.
            orgConts.remove(minCycle.getContractCode());//原始合约剔除
            if (minCycle.compareTo(tsdbSupportedMin) < 0) {//[原始合约池]的合约采样周期小于Tsdb支持的最小周期，则不加速
                contDebars.add(cont);
                samplingParams.add(new TSDBSamplingParam(cont, TICK, -1));
            } else {
                samplingParams.add(new TSDBSamplingParam(cont, minCycle.getName(), defaultSamplingNo));
                if (minCycle.compareTo(theSmallestCycle) < 0) {//比较大小，取小的那个
                    theSmallestCycle = minCycle;
                }
            }
        }

        for (String cont : orgConts) {//其余合约以默认周期或按tick处理
            String cn;
            int samplingNo;
            // Example from main: with Sampling(4), IF1301 (1m, 5m) gives 1m with 4 samples, j1301
            // gives 2m and rb1111 gives 1m; if 5s orders below 1m, IF1302 goes to tick, so j1302,
            // rb1112 and rb1113 are also tick with -1.
            if (contDebars.size() > 0) {//只要有一个合约按tick，其余合约也只能按tick采样
                cn = TICK;
                samplingNo = -1;
            } else {
                // When no contract had cycles, the remaining contracts fall back to 1m.
                if (theSmallestCycle == null) {
                    cn = tsdbSupportedMin.getName();
                } else {//取已采样合约中的最小周期
                    cn = theSmallestCycle.getName();
                }
                samplingNo = defaultSamplingNo;//默认采样数
            }
            samplingParams.add(new TSDBSamplingParam(cont, cn, samplingNo));
        }
        return samplingParams;
    }
    
    public Set<TSDBSamplingParam> getSamplingParams() {
    	return samplingParams;
    }

    /**
     * 测试
     *
     * @param args
     */
    public static void main(String[] args) {
        Sampling sampling = new Sampling(4);
        sampling.add("IF1301", "IF1302");
        sampling.add("j1301", "j1302");
        sampling.add("rb1111", "rb1112", "rb1113");

        sampling.add(new BarCycle("IF1301", Cycle.valueOf("1m")), new BarCycle("IF1301", Cycle.valueOf("5m")));
        sampling.add(new BarCycle("IF1302", Cycle.valueOf("5s")));
        sampling.add(new BarCycle("j1301", Cycle.valueOf("2m")), new BarCycle("j1301", Cycle.valueOf("5m")), new BarCycle("j1301", Cycle.valueOf("10m")));
        sampling.add(new BarCycle("rb1111", Cycle.valueOf("1m")));
        final Set<TSDBSamplingParam> params = sampling.compute();
        for (TSDBSamplingParam tp : params) {
            log.info(tp);
        }
        log.info("");
    }
}
