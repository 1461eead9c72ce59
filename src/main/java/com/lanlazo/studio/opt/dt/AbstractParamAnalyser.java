/*
 * Keeps the parameter name and start value in protected fields for subclasses. toString uses the
 * runtime class's simple name, so each subclass prints under its own name.
 */
package com.lanlazo.studio.opt.dt;

/**
 * 参数分析器基类: 保存参数名与(起始)取值, 由子类展开全部取值.
 */
public abstract class AbstractParamAnalyser<T> implements ParamAnalyser<T> {

    /**
     * 参数名
     */
    protected String name;

    /**
     * 取值(起始值)
     */
    protected T value;

    /**
     * Both values are stored as passed, nulls included.
     */
    public AbstractParamAnalyser(String name, T value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [name=" + name + ", value=" + value + "]";
    }
}
