/*
 * Registers indicators and routes market data to them. Tick indicators are keyed by contract code;
 * bar indicators are keyed by BarCycle in two maps, one fed only finished bars and one for inside
 * mode. Registration binds each indicator to its contracts or cycle. The update methods look up
 * the list for an incoming tick or bar and call calculate with the shared MDBook. Call setMDBook
 * first, or calculate receives a null book.
 */
package com.lanlazo.stp.indicator;

import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.market.MDBook;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 指标管理：登记指标并把行情、K线分发给对应的指标计算。
 */
public class IndicatorManager {

    private MDBook mdBook;

    /**
     * Lists keep registration order, so indicators on one cycle compute in the order they were
     * added. BarCycle equality includes the contract code, so the same period on two contracts
     * gives two keys.
     */
    private final Map<BarCycle, List<BarIndicator>> barIndicators = new LinkedHashMap<BarCycle, List<BarIndicator>>();

    private final Map<BarCycle, List<BarIndicator>> barIndicatorsInside = new LinkedHashMap<BarCycle, List<BarIndicator>>();

    private final Map<String, List<MDIndicator>> mdIndicators = new LinkedHashMap<String, List<MDIndicator>>();

    public void setMDBook(MDBook mdBook) {
        this.mdBook = mdBook;
    }

    /** 登记tick指标，绑定到各合约 */
    public void addIndicator(MDIndicator indicator, String[] contractCodes) {
        // All listed codes share one indicator instance. addContractCode ignores a repeated code
        // in the indicator's own list, but the manager's list still gets another entry, so
        // registering twice makes the indicator compute twice per tick.
        for (String code : contractCodes) {
            indicator.addContractCode(code);
            add(mdIndicators, code, indicator);
        }
    }

    /** 登记在收线K线上计算的指标 */
    public void addIndicator(BarIndicator indicator, BarCycle barCycle) {
        indicator.setBarCycle(barCycle);
        add(barIndicators, barCycle, indicator);
    }

    /** 登记在运行中的K线上也计算的指标 */
    public void addIndicatorInside(BarIndicator indicator, BarCycle barCycle) {
        indicator.setBarCycle(barCycle);
        indicator.setInside(true);
        add(barIndicatorsInside, barCycle, indicator);
    }

    /** 收线的K线交给该周期的指标，运行中的K线忽略 */
    public void updateIndicators(Bar bar) {
        // These indicators see each period exactly once, after it closes; running bars go only to
        // inside-mode indicators.
        if (!bar.isFinished()) {
            return;
        }
        // The bar's cycle must equal the registered cycle, contract code included, or no indicator
        // is found.
        List<BarIndicator> l = barIndicators.get(bar.getBarCycle());
        if (l != null) {
            for (BarIndicator indicator : l) {
                indicator.calculate(mdBook, bar);
            }
        }
    }

    /** 行情交给该合约的tick指标 */
    public void updateIndicators(MD md) {
        List<MDIndicator> l = mdIndicators.get(md.getContractCode());
        if (l != null) {
            for (MDIndicator indicator : l) {
                indicator.calculate(mdBook, md);
            }
        }
    }

    /** 运行中的和收线的K线都交给该周期的内部模式指标 */
    public void updateIndicatorsInside(Bar bar) {
        // There is no finished check here, so an inside-mode indicator gets every running bar and
        // also the closed one.
        List<BarIndicator> l = barIndicatorsInside.get(bar.getBarCycle());
        if (l != null) {
            for (BarIndicator indicator : l) {
                indicator.calculate(mdBook, bar);
            }
        }
    }

    public Map<BarCycle, List<BarIndicator>> getAllBarIndicators() {
        return barIndicators;
    }

    public Map<BarCycle, List<BarIndicator>> getAllBarIndicatorsInside() {
        return barIndicatorsInside;
    }

    public Map<String, List<MDIndicator>> getAllMDIndicators() {
        return mdIndicators;
    }

    /**
     * Creates a key's list the first time that key is used.
     */
    private static <K, V> void add(Map<K, List<V>> map, K key, V value) {
        List<V> l = map.get(key);
        if (l == null) {
            l = new ArrayList<V>();
            map.put(key, l);
        }
        l.add(value);
    }
}
