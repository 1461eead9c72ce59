/*
 * Fill reply for one order: contract, side, open/close type, deal number, price and volume on top
 * of the common OrderResult fields.
 */
package com.lanlazo.stp.trader;

import java.util.Date;

/**
 * 成交回报。
 */
public class OrderDealResult extends OrderResult {

    private static final long serialVersionUID = 1L;

    private String contractCode;
    private int direction;
    private int ocType;
    private String dealID;
    private double dealPrice;
    private int dealVol;

    /**
     * Blank instance for callers that fill every field through setters.
     */
    public OrderDealResult() {
    }

    /**
     * @param date 行情时间，同时作为回报时间
     * @param dealID 成交编号
     */
    public OrderDealResult(String id, String localID, Date date, String accountID, String contractCode, int direction,
                           int ocType, String dealID, double dealPrice, int dealVol, String orderSysID) {
        // Inherited fields are private to OrderResult, so they go through its setters while the
        // deal fields are written directly.
        setId(id);
        setLocalID(localID);
        setRtnDate(date);
        setMdDate(date);
        setAccountID(accountID);
        setOrderSysID(orderSysID);
        this.contractCode = contractCode;
        this.direction = direction;
        this.ocType = ocType;
        this.dealID = dealID;
        this.dealPrice = dealPrice;
        this.dealVol = dealVol;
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

    public int getOcType() {
        return ocType;
    }

    public void setOcType(int ocType) {
        this.ocType = ocType;
    }

    public String getDealID() {
        return dealID;
    }

    public void setDealID(String dealID) {
        this.dealID = dealID;
    }

    public double getDealPrice() {
        return dealPrice;
    }

    public void setDealPrice(double dealPrice) {
        this.dealPrice = dealPrice;
    }

    public int getDealVol() {
        // OrderRelevant.addResult adds this to its running total, so a deal reply carries the
        // volume of this one fill only; fills of 3 and 7 on a 10-lot order bring the total to 10.
        return dealVol;
    }

    public void setDealVol(int dealVol) {
        this.dealVol = dealVol;
    }

    @Override
    public String toString() {
        // Price and volume are printed, but ocType is not.
        return super.toString() + "[contract=" + contractCode + ",direction=" + direction + ",dealID=" + dealID + ",price="
                + dealPrice + ",vol=" + dealVol + "]";
    }
}
