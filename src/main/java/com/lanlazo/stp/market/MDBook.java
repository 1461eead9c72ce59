/*
 * Per-strategy in-memory store of tick lists keyed by contract code and bar lists keyed by bar
 * cycle, appended in arrival order. Readers get read-only views, and the lists are created on
 * first write through series or addMD.
 */
package com.lanlazo.stp.market;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 行情簿：按合约保存tick序列，按周期保存K线序列，供指标读取。
 */
public class MDBook {

    /**
     * Keyed by getContractCode, not the actual contract code, so ticks of different actual
     * contracts under one code share a list.
     */
    private final Map<String, List<MD>> mds = new HashMap<String, List<MD>>();

    private final Map<BarCycle, List<Bar>> bars = new HashMap<BarCycle, List<Bar>>();

    /** 追加一笔行情 */
    public void addMD(MD md) {
        // A first tick for a code creates its list; later ticks append in call order, so the list
        // is time-ordered only if calls arrive in time order.
        List<MD> l = mds.get(md.getContractCode());
        if (l == null) {
            l = new ArrayList<MD>();
            mds.put(md.getContractCode(), l);
        }
        l.add(md);
    }

    /** 追加一根收线的K线，运行中的K线忽略 */
    public void addBarInSeries(Bar bar) {
        // Unfinished bars are dropped here; duplicates of a finished bar are not checked, which
        // BaseStrategy._addBarInSeries does before calling.
        if (bar.isFinished()) {
            series(bar.getBarCycle()).add(bar);
        }
    }

    /**
     * 内部计算模式：运行中的K线也进入序列，同一周期起点的K线替换序列末尾那根，新周期则追加。
     */
    public void addBarInSeriesInside(Bar bar) {
        List<Bar> l = series(bar.getBarCycle());
        // Matching is on the begin time of the last bar only. For example, a running 10:00 bar is
        // replaced by each update starting at 10:00, and a 10:01 bar is appended.
        if (!l.isEmpty() && l.get(l.size() - 1).getBeginTime().equals(bar.getBeginTime())) {
            l.set(l.size() - 1, bar);
        } else {
            l.add(bar);
        }
    }

    /** 某周期的K线序列（时间升序），没有则为空 */
    public List<Bar> getBars(BarCycle barCycle) {
        List<Bar> l = bars.get(barCycle);
        // The unmodifiable view wraps the live list, so bars added later are visible through a
        // view obtained earlier.
        return l == null ? Collections.<Bar>emptyList() : Collections.unmodifiableList(l);
    }

    /** 某合约的tick序列（时间升序），没有则为空 */
    public List<MD> getMDs(String contractCode) {
        List<MD> l = mds.get(contractCode);
        return l == null ? Collections.<MD>emptyList() : Collections.unmodifiableList(l);
    }

    /**
     * Creates and registers an empty list on first use of a cycle so that callers can always
     * append.
     */
    private List<Bar> series(BarCycle barCycle) {
        List<Bar> l = bars.get(barCycle);
        if (l == null) {
            l = new ArrayList<Bar>();
            bars.put(barCycle, l);
        }
        return l;
    }
}
