/*
 * Common part of every order reply: reply ID, local and system order numbers, account, and the
 * reply and market-data times. The subclasses add their own fields, and OrderRelevant.addResult
 * tells them apart by concrete type.
 */
package com.lanlazo.stp.trader;

import java.io.Serializable;
import java.util.Date;

/**
 * 报单回报的基类：状态、成交、撤单、错误。
 */
public abstract class OrderResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String localID;
    private String accountID;
    /**
     * Counter-side order number; OrderRelevant keeps the first non-null one it sees.
     */
    private String orderSysID;
    /** 回报时间 */
    private Date rtnDate;
    /** 回报所对应的行情时间 */
    private Date mdDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLocalID() {
        return localID;
    }

    public void setLocalID(String localID) {
        this.localID = localID;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getOrderSysID() {
        return orderSysID;
    }

    public void setOrderSysID(String orderSysID) {
        this.orderSysID = orderSysID;
    }

    public Date getRtnDate() {
        return rtnDate;
    }

    public void setRtnDate(Date rtnDate) {
        this.rtnDate = rtnDate;
    }

    public Date getMdDate() {
        return mdDate;
    }

    public void setMdDate(Date mdDate) {
        this.mdDate = mdDate;
    }

    @Override
    public String toString() {
        // getClass() makes each subclass print its own name, and the subclasses append their own
        // fields after this text.
        return getClass().getSimpleName() + "[id=" + id + ",localID=" + localID + ",orderSysID=" + orderSysID + ",account="
                + accountID + "]";
    }
}
