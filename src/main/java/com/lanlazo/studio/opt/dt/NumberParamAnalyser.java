/*
 * Extends the base analyser with max and step fields of the same Number type as the start value.
 * The stepping itself is left to concrete subclasses.
 */
package com.lanlazo.studio.opt.dt;

/**
 * 数值参数分析器基类: 从 value 起按 step 递增到 max.
 */
public abstract class NumberParamAnalyser<T extends Number> extends AbstractParamAnalyser<T> {

    /**
     * 最大值
     */
    protected T max;

    /**
     * 步长
     */
    protected T step;

    public NumberParamAnalyser(String name, T value, T max, T step) {
        super(name, value);
        this.max = max;
        this.step = step;
    }

    @Override
    public String toString() {
        // Prints the concrete subclass name with all four values.
        return getClass().getSimpleName() + " [name=" + name + ", value=" + value + ", max=" + max + ", step=" + step + "]";
    }
}
