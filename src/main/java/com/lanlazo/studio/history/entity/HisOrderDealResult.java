/*
 * Fill outcome extending HisOrderResult with one deal's account, deal code, contract, direction,
 * open/close type, price, volume, order code, deal type, insure flag and market time. The
 * inherited order field can point at a HisOrder, but the copies kept here, such as contractCode or
 * orderCode, are separate and are not synchronised with it.
 */
package com.lanlazo.studio.history.entity;

import java.util.Date;

public class HisOrderDealResult extends HisOrderResult {
    private String accountID;
    private String dealCode;
    private String contractCode;
    private int direction;
    private int ocType;
    private double dealPrice;
    /**
     * Volume of this one deal, distinct from HisOrder.dealVol; nothing here adds it into the
     * order's total.
     */
    private int dealVol;
    private String orderCode;
    private String dealType;
    private String insure;
    /**
     * Kept beside the inherited date field; the two are set separately.
     */
    private Date marketDate;

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getDealCode() {
        return dealCode;
    }

    public void setDealCode(String dealCode) {
        this.dealCode = dealCode;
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

    public double getDealPrice() {
        return dealPrice;
    }

    public void setDealPrice(double dealPrice) {
        this.dealPrice = dealPrice;
    }

    public int getDealVol() {
        return dealVol;
    }

    public void setDealVol(int dealVol) {
        this.dealVol = dealVol;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getDealType() {
        return dealType;
    }

    public void setDealType(String dealType) {
        this.dealType = dealType;
    }

    public String getInsure() {
        return insure;
    }

    public void setInsure(String insure) {
        this.insure = insure;
    }

    public Date getMarketDate() {
        return marketDate;
    }

    public void setMarketDate(Date marketDate) {
        this.marketDate = marketDate;
    }

}
