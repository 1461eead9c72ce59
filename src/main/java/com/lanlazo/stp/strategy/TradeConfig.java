/*
 * Immutable record of a contract's trade source: platform code and name, trading account and hedge
 * flag, all stored as given without checks.
 */
package com.lanlazo.stp.strategy;

/**
 * 合约的交易源：交易平台和交易账号。
 */
public class TradeConfig {

    private final String platformCode;
    private final String platformName;
    private final String accountID;
    private final String hedgeFlag;

    /**
     * @param platformCode 平台代码，如"XSpeed"
     * @param platformName 平台名称
     * @param accountID 交易账号
     * @param hedgeFlag 投机套保标志，"1"为投机
     */
    public TradeConfig(String platformCode, String platformName, String accountID, String hedgeFlag) {
        this.platformCode = platformCode;
        this.platformName = platformName;
        this.accountID = accountID;
        this.hedgeFlag = hedgeFlag;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getAccountID() {
        return accountID;
    }

    public String getHedgeFlag() {
        return hedgeFlag;
    }

    @Override
    public String toString() {
        // Prints the fields in constructor order; ContractGroup's toString embeds this text.
        return "TradeConfig[" + platformCode + "," + platformName + "," + accountID + "," + hedgeFlag + "]";
    }
}
