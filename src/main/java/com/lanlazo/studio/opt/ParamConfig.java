/*
 * Immutable holder for one strategy parameter's raw settings. Every value stays an unparsed
 * string, so conversion to numbers, periods or dates, and any validation, happen in the code that
 * reads them.
 */
package com.lanlazo.studio.opt;

/**
 * 一个策略参数的配置: 取自 strategy.param.&lt;name&gt;.value/.max/.step/.opt,
 * 均为配置文件中的原始字符串. 键 "mds" 的 value/max 是行情时间范围 (yyyy/MM/dd HH:mm:ss.SSS).
 */
public class ParamConfig {

    private final String key;
    private final String value;
    private final String max;
    private final String step;
    private final boolean opt;

    /**
     * No checks are made here; any string may be null or empty exactly as given.
     */
    public ParamConfig(String key, String value, String max, String step, boolean opt) {
        this.key = key;
        this.value = value;
        this.max = max;
        this.step = step;
        // opt marks whether the parameter is varied; value, max and step are stored whether it is
        // or not.
        this.opt = opt;
    }

    /**
     * 参数名
     */
    public String getKey() {
        return key;
    }

    /**
     * 取值(优化时为起始值)
     */
    public String getValue() {
        return value;
    }

    /**
     * 优化时的最大值
     */
    public String getMax() {
        return max;
    }

    /**
     * 优化步长(数字, 周期如 "5m", 或交易日数)
     */
    public String getStep() {
        return step;
    }

    /**
     * 是否参与优化
     */
    public boolean isOpt() {
        return opt;
    }

    @Override
    public String toString() {
        // Lists all five fields for logging.
        return "ParamConfig [key=" + key + ", value=" + value + ", max=" + max + ", step=" + step + ", opt=" + opt + "]";
    }
}
