/*
 * Concrete StrategyParam that owns its own ContractConfig and carries a nested key/value type for
 * input parameters given as strings.
 */
package com.lanlazo.stp.strategy;

/**
 * 用户自定义策略的运行参数。
 */
public class CustomStrategyParam extends StrategyParam {

    /**
     * Created with the object, so getContractConfig never returns null, as StrategyParam requires.
     */
    private final ContractConfig contractConfig = new ContractConfig();

    @Override
    public ContractConfig getContractConfig() {
        return contractConfig;
    }

    @Override
    public String toString() {
        return "CustomStrategyParam[id=" + getId() + ",name=" + getName() + ",contracts=" + getContractCodes() + "]";
    }

    /**
     * 一个输入参数的键和字符串取值。
     */
    public static class InEntry {

        /**
         * Raw string form of the input; StrategyTemplateUtil.createObjectValue converts it to the
         * target field's type.
         */
        private final String key;
        private final String value;

        public InEntry(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }
}
