/*
 * Holds one account's fee and margin parameters for a single contract, as returned by
 * Trader.queryContractMessage. The account and contract pair is fixed at construction, and every
 * rate and charge is set afterwards through setters, so a new instance reads 0.0 for all of them
 * until it is filled. Open, close and close-today each carry both a rate and a fixed per-hand
 * charge, and compute picks which of the two applies.
 */
package com.lanlazo.stp.trader;

import java.io.Serializable;

/**
 * 合约的手续费与保证金率。compute：1按费率（成交额×费率），2按每手固定手续费。
 */
public class HandChargeMargin implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String account;
    private final String contractCode;
    /**
     * Long and short margin rates are kept separately and both stay 0.0 until set.
     */
    private double longMarginRate;
    private double shortMarginRate;
    private double openHandRate;
    private double openHandCharge;
    private double closeHandRate;
    private double closeHandCharge;
    private double closeTodayHandRate;
    private double closeTodayHandCharge;
    /**
     * Starts at 1, the rate-based mode, so an instance whose compute is never set charges by rate;
     * the field is a double although only 1 and 2 have a meaning.
     */
    private double compute = 1;

    public HandChargeMargin(String account, String contractCode) {
        this.account = account;
        this.contractCode = contractCode;
    }

    public String getAccount() {
        return account;
    }

    public String getContractCode() {
        return contractCode;
    }

    public double getLongMarginRate() {
        return longMarginRate;
    }

    public void setLongMarginRate(double longMarginRate) {
        this.longMarginRate = longMarginRate;
    }

    public double getShortMarginRate() {
        return shortMarginRate;
    }

    public void setShortMarginRate(double shortMarginRate) {
        this.shortMarginRate = shortMarginRate;
    }

    public double getOpenHandRate() {
        return openHandRate;
    }

    public void setOpenHandRate(double openHandRate) {
        this.openHandRate = openHandRate;
    }

    public double getOpenHandCharge() {
        return openHandCharge;
    }

    public void setOpenHandCharge(double openHandCharge) {
        this.openHandCharge = openHandCharge;
    }

    public double getCloseHandRate() {
        return closeHandRate;
    }

    public void setCloseHandRate(double closeHandRate) {
        this.closeHandRate = closeHandRate;
    }

    public double getCloseHandCharge() {
        return closeHandCharge;
    }

    public void setCloseHandCharge(double closeHandCharge) {
        this.closeHandCharge = closeHandCharge;
    }

    public double getCloseTodayHandRate() {
        return closeTodayHandRate;
    }

    public void setCloseTodayHandRate(double closeTodayHandRate) {
        this.closeTodayHandRate = closeTodayHandRate;
    }

    public double getCloseTodayHandCharge() {
        return closeTodayHandCharge;
    }

    public void setCloseTodayHandCharge(double closeTodayHandCharge) {
        this.closeTodayHandCharge = closeTodayHandCharge;
    }

    public double getCompute() {
        return compute;
    }

    public void setCompute(double compute) {
        this.compute = compute;
    }

    @Override
    public String toString() {
        // Prints only the margin rates and the compute mode; the six fee fields are left out, so
        // log lines do not show which fees were in use.
        return "HandChargeMargin[account=" + account + ",contract=" + contractCode + ",marginRate=" + longMarginRate + "/"
                + shortMarginRate + ",compute=" + compute + "]";
    }
}
