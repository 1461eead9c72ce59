/*
 * Base class for indicators computed from K-line bars. IndicatorManager binds each one to a
 * BarCycle through the package-private setter and, for inside mode, also sets the inside flag.
 * Subclasses implement calculate and publish their values through Indicator.setResults.
 */
package com.lanlazo.stp.indicator;

import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.market.MDBook;

/**
 * 基于K线的指标。由 {@link IndicatorManager} 绑定到一个周期，
 * 普通模式在每根收线的K线上计算，内部模式（inside）在运行中的K线上也计算。
 */
public abstract class BarIndicator extends Indicator {

    private BarCycle barCycle;

    private boolean inside;

    protected BarIndicator(String... indicatorNames) {
        super(indicatorNames);
    }

    /**
     * 计算
     * @param book 行情簿，该周期的K线序列已包含 bar
     * @param bar 最新K线
     */
    protected abstract void calculate(MDBook book, Bar bar);

    void setBarCycle(BarCycle barCycle) {
        this.barCycle = barCycle;
    }

    public void setInside(boolean inside) {
        this.inside = inside;
    }

    public boolean isInside() {
        return inside;
    }

    /** 所绑定周期的合约 */
    public String getContractCode() {
        // Null until setBarCycle has been called, which IndicatorManager does when it registers
        // the indicator.
        return barCycle == null ? null : barCycle.getContractCode();
    }
}
