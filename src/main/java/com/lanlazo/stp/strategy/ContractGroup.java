/*
 * Splits a comma-separated code string into a group of contract codes, then maps every code in the
 * group to one shared trade source and one shared quota source. Groups are built only through the
 * valueOf factories. The code list is fixed at construction, so the add methods cover exactly
 * those codes. Lookups by code return null for a code that has no config.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.entity.ContractType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 合约组：一个或多个(以","分隔)合约代码，及其交易源和行情源。
 */
public class ContractGroup {

    private final ContractType contractType;
    private final String category;
    private final String underlying;
    private final List<String> contractCodes = new ArrayList<String>();
    /**
     * Keyed by contract code. LinkedHashMap keeps the codes' order, so values() in toString lists
     * the shared config once per code; for example, two codes give trade=[cfg, cfg].
     */
    private final Map<String, TradeConfig> tradeConfigs = new LinkedHashMap<String, TradeConfig>();
    private final Map<String, QuotaConfig> quotaConfigs = new LinkedHashMap<String, QuotaConfig>();

    private ContractGroup(ContractType contractType, String category, String underlying, String codes) {
        this.contractType = contractType;
        this.category = category;
        this.underlying = underlying;
        // codes must not be null, since split is called on it. Blank pieces are dropped and the
        // rest are trimmed, so "a, ,b " gives [a, b]. A repeated code stays in the list twice but
        // shares one map key.
        for (String code : codes.split(",")) {
            if (code.trim().length() > 0) {
                contractCodes.add(code.trim());
            }
        }
    }

    /**
     * @param contractType 合约类型
     * @param category 品种，可为""
     * @param underlying 标的，可为""
     * @param codes 合约代码，多个时以","分隔
     */
    public static ContractGroup valueOf(ContractType contractType, String category, String underlying, String codes) {
        return new ContractGroup(contractType, category, underlying, codes);
    }

    /**
     * 不指定类型、品种和标的的合约组。
     */
    public static ContractGroup valueOf(String codes) {
        return new ContractGroup(null, "", "", codes);
    }

    /**
     * 给组内每个合约设置交易源。
     */
    public void addTradeConfig(String platformCode, String platformName, String accountID, String hedgeFlag) {
        // One config object is shared by all codes in the group, and calling this again replaces
        // the previous config for every code.
        TradeConfig config = new TradeConfig(platformCode, platformName, accountID, hedgeFlag);
        for (String code : contractCodes) {
            tradeConfigs.put(code, config);
        }
    }

    /**
     * 给组内每个合约设置行情源。
     */
    public void addQuotaConfig(String platformCode, String platformName, String accountID) {
        QuotaConfig config = new QuotaConfig(platformCode, platformName, accountID);
        for (String code : contractCodes) {
            quotaConfigs.put(code, config);
        }
    }

    public List<String> getAllContractCodes() {
        return contractCodes;
    }

    public TradeConfig getTradeConfigByContractCode(String contractCode) {
        return tradeConfigs.get(contractCode);
    }

    public QuotaConfig getQuotaConfigByContractCode(String contractCode) {
        return quotaConfigs.get(contractCode);
    }

    @Override
    public String toString() {
        return "ContractGroup[type=" + contractType + ",category=" + category + ",underlying=" + underlying
                + ",codes=" + contractCodes + ",trade=" + tradeConfigs.values() + ",quota=" + quotaConfigs.values() + "]";
    }
}
