/*
 * Configures one strategy parameter in an optimization run: its key and label, its type as a class
 * name, and a start value, maximum and step. The start value, maximum and step are all kept as
 * strings so a caller can parse them for that type. sequence orders the parameters, and opt marks
 * whether the parameter is varied.
 */
package com.lanlazo.studio.history.entity;

/**
 * 参数优化的参数配置(his_opt_param_config)
 */
public class HisOptParam {
    private String key;// 参数键
    private String label;// 参数名称
    private String type;// 参数类型(类名)
    private String value;// 取值(起始值)
    private String maxValue;// 最大值
    private String step;// 步长
    private int sequence;// 顺序
    /**
     * Defaults to false, so a new instance takes no part in optimization until setOpt(true) is
     * called.
     */
    private boolean opt;// 是否参与优化

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public boolean isOpt() {
        return opt;
    }

    public void setOpt(boolean opt) {
        this.opt = opt;
    }

}
