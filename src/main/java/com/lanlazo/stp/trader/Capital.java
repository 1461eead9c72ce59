/*
 * Serializable value object holding one account's funds: initial and available capital, plus
 * margin frozen by pending orders and margin held by positions. All values are set and read
 * through plain accessors with no checks.
 */
package com.lanlazo.stp.trader;

import java.io.Serializable;

/**
 * 账户资金。
 */
public class Capital implements Serializable {

    /**
     * Kept fixed so that serialized Capital objects stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String accountID;
    private double initCapital;
    /**
     * All amounts default to 0.0 until set.
     */
    private double availableCapital;
    /** 委托冻结保证金 */
    private double orderMargin;
    /** 持仓占用保证金 */
    private double usedMargin;

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public double getInitCapital() {
        return initCapital;
    }

    public void setInitCapital(double initCapital) {
        this.initCapital = initCapital;
    }

    public double getAvailableCapital() {
        return availableCapital;
    }

    public void setAvailableCapital(double availableCapital) {
        this.availableCapital = availableCapital;
    }

    public double getOrderMargin() {
        return orderMargin;
    }

    public void setOrderMargin(double orderMargin) {
        this.orderMargin = orderMargin;
    }

    public double getUsedMargin() {
        return usedMargin;
    }

    public void setUsedMargin(double usedMargin) {
        this.usedMargin = usedMargin;
    }

    @Override
    public String toString() {
        return "Capital[account=" + accountID + ",init=" + initCapital + ",available=" + availableCapital + ",orderMargin="
                + orderMargin + ",usedMargin=" + usedMargin + "]";
    }
}
