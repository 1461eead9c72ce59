/*
 * Immutable record of a contract's market data source: platform code, platform name and account
 * ID.
 */
package com.lanlazo.stp.strategy;

/**
 * 合约的行情源：行情平台和账号。
 */
public class QuotaConfig {

    /**
     * Platform code and name have no getters; they appear only in toString.
     */
    private final String platformCode;
    private final String platformName;
    private final String accountID;

    public QuotaConfig(String platformCode, String platformName, String accountID) {
        this.platformCode = platformCode;
        this.platformName = platformName;
        this.accountID = accountID;
    }

    public String getAccountID() {
        return accountID;
    }

    @Override
    public String toString() {
        return "QuotaConfig[" + platformCode + "," + platformName + "," + accountID + "]";
    }
}
