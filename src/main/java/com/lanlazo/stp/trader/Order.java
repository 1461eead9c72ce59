/*
 * Mutable request describing one order to send through Trader.order: account, contract, side,
 * price, volume and open/close type, plus optional exchange attributes. The localID names the
 * order to Trader.cancel and can come from Trader.nextLocalID. The matcher wraps it in
 * OrderContext, which reads direction, price and orderType to rank it, and OrderRelevant extends
 * it to track the replies for the same order.
 */
package com.lanlazo.stp.trader;

import java.io.Serializable;

/**
 * 报单请求。
 */
public class Order implements Serializable {

    private static final long serialVersionUID = 1L;

    private String accountID;
    /**
     * Local order number; Trader.cancel takes this value, not the counter-side system ID, to name
     * the order to cancel.
     */
    private String localID;
    private String contractCode;
    /** 方向：1买，-1卖 */
    private int direction;
    /**
     * Limit price; OrderContext multiplies it by the negated direction to rank limit orders, and
     * ignores it for a market order (type "2").
     */
    private double inputPrice;
    /**
     * Requested volume in hands; OrderRelevant compares its accumulated fill against this to
     * decide whether every reply has arrived and to compute the remainder.
     */
    private int inputVol;
    /** 开平类型：1开仓，其余为平仓（3为模拟平仓） */
    private int OCType;
    /** 报单类型："1"限价单，"2"市价单 */
    private String orderType = "1";
    private String hedgeFlag;
    private String orderAttribute;
    private String orderCategory;
    private double stopPrice;
    private String declareFlag;
    private String subStrategyID;
    private String remark;

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getLocalID() {
        return localID;
    }

    public void setLocalID(String localID) {
        this.localID = localID;
    }

    public String getContractCode() {
        return contractCode;
    }

    public void setContractCode(String contractCode) {
        this.contractCode = contractCode;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public double getInputPrice() {
        return inputPrice;
    }

    public void setInputPrice(double inputPrice) {
        this.inputPrice = inputPrice;
    }

    public int getInputVol() {
        return inputVol;
    }

    public void setInputVol(int inputVol) {
        this.inputVol = inputVol;
    }

    public int getOCType() {
        return OCType;
    }

    public void setOCType(int OCType) {
        this.OCType = OCType;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getHedgeFlag() {
        return hedgeFlag;
    }

    public void setHedgeFlag(String hedgeFlag) {
        this.hedgeFlag = hedgeFlag;
    }

    public String getOrderAttribute() {
        return orderAttribute;
    }

    public void setOrderAttribute(String orderAttribute) {
        this.orderAttribute = orderAttribute;
    }

    public String getOrderCategory() {
        return orderCategory;
    }

    public void setOrderCategory(String orderCategory) {
        this.orderCategory = orderCategory;
    }

    public double getStopPrice() {
        return stopPrice;
    }

    public void setStopPrice(double stopPrice) {
        this.stopPrice = stopPrice;
    }

    public String getDeclareFlag() {
        return declareFlag;
    }

    public void setDeclareFlag(String declareFlag) {
        this.declareFlag = declareFlag;
    }

    public String getSubStrategyID() {
        return subStrategyID;
    }

    public void setSubStrategyID(String subStrategyID) {
        this.subStrategyID = subStrategyID;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public String toString() {
        // Hedge flag, attributes, category, stop price, declare flag, sub-strategy and remark are
        // not printed, so these fields do not show up in logs.
        return "Order[localID=" + localID + ",account=" + accountID + ",contract=" + contractCode + ",direction=" + direction
                + ",OCType=" + OCType + ",type=" + orderType + ",price=" + inputPrice + ",vol=" + inputVol + "]";
    }
}
