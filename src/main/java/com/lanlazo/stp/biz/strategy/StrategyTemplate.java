package com.lanlazo.stp.biz.strategy;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 策略模板：由策略类上的 @Strategy 和输入域上的 @In 注解得到的描述。
 */
public class StrategyTemplate {

    private String name;
    private String implementor;
    private String version;
    private int contractNumber;
    private final Map<String, InputParam> inputParams = new LinkedHashMap<String, InputParam>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return 实现该模板的策略类名
     */
    public String getImplementor() {
        return implementor;
    }

    public void setImplementor(String implementor) {
        this.implementor = implementor;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getContractNumber() {
        return contractNumber;
    }

    public void setContractNumber(int contractNumber) {
        this.contractNumber = contractNumber;
    }

    /**
     * @return 输入参数，以域名为键，按声明顺序
     */
    public Map<String, InputParam> getInputParams() {
        return inputParams;
    }

    @Override
    public String toString() {
        return "StrategyTemplate[name=" + name + ",implementor=" + implementor + ",version=" + version
                + ",contractNumber=" + contractNumber + ",inputParams=" + inputParams.keySet() + "]";
    }

    /**
     * 一个输入参数的描述。
     */
    public static class InputParam {

        private final String key;
        private final String label;
        private final String type;
        private final String defaultValue;

        public InputParam(String key, String label, String type, String defaultValue) {
            this.key = key;
            this.label = label;
            this.type = type;
            this.defaultValue = defaultValue;
        }

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        /**
         * @return 域类型的类名
         */
        public String getType() {
            return type;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        @Override
        public String toString() {
            return key + "(" + label + "):" + type + "=" + defaultValue;
        }
    }
}
