/*
 * Holds a strategy's contract groups in the order they were added, and resolves a contract code to
 * its trade source by searching those groups.
 */
package com.lanlazo.stp.strategy;

import java.util.ArrayList;
import java.util.List;

/**
 * 策略的合约配置：若干合约组。
 */
public class ContractConfig {

    private final List<ContractGroup> contractGroups = new ArrayList<ContractGroup>();

    public void add(ContractGroup group) {
        contractGroups.add(group);
    }

    public List<ContractGroup> getContractGroups() {
        return contractGroups;
    }

    /**
     * @return 合约所在组中的交易配置，找不到时为null
     */
    public TradeConfig getTradeConfigByContractCode(String contractCode) {
        // Groups are searched in add order, so if two groups configure the same code, the earlier
        // group's trade config wins.
        for (ContractGroup group : contractGroups) {
            TradeConfig config = group.getTradeConfigByContractCode(contractCode);
            if (config != null) {
                return config;
            }
        }
        return null;
    }
}
