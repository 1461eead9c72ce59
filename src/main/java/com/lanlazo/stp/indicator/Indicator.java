/*
 * Shared holder for an indicator's named outputs. The constructor fixes the number of outputs from
 * the names given. Subclasses publish each computation with setResults, which copies the values,
 * marks the indicator calculated and counts the update.
 */
package com.lanlazo.stp.indicator;

/**
 * 指标基类。子类在构造时给出各输出值的名称，计算后以 {@link #setResults(double...)} 写入结果。
 */
public abstract class Indicator {

    private final String[] indicatorNames;

    private final double[] indicatorResults;

    private int updateCount;

    private boolean calculated;

    /**
     * @param indicatorNames 各输出值的名称，如 "5"（显示为 MA(5)）
     */
    protected Indicator(String... indicatorNames) {
        this.indicatorNames = indicatorNames;
        this.indicatorResults = new double[indicatorNames.length];
    }

    /** 写入一次计算结果，此后 isCalculated() 为 true */
    protected void setResults(double... results) {
        // Copies exactly as many values as there are names. Too few results throw
        // ArrayIndexOutOfBoundsException, and extra ones are ignored.
        System.arraycopy(results, 0, indicatorResults, 0, indicatorResults.length);
        calculated = true;
        updateCount++;
    }

    /** 最新结果，与 {@link #getIndicatorNames()} 一一对应 */
    public double[] getIndicatorResults() {
        // Returns the internal array itself, so its contents change with the next setResults.
        return indicatorResults;
    }

    public String[] getIndicatorNames() {
        return indicatorNames;
    }

    /** 结果被写入的次数 */
    public int getUpdateCount() {
        return updateCount;
    }

    /** 是否已有结果（预热期间为 false） */
    public boolean isCalculated() {
        return calculated;
    }
}
