/*
 * Holds one new order as placed in a backtest: account, contract, direction, open or close flag,
 * lots, price, placement time and the market time at placement. It is a plain mutable bean with no
 * checks. It shares the local order number field with DealHis, so an order and its fills can be
 * set up with the same key.
 */
package com.lanlazo.trading.hedge.result.entity;

import java.util.Date;

/**
 * 一笔新委托
 */
public class OrderHis {
    private String localOrderNum;// 本地委托号
    private String cusAcctId;// 资金账号
    private String contrID;// 合约
    private int bidAsk;// 买卖方向: 1买, -1卖
    /**
     * The name is spelled openclose here but openClose in DealHis, so the accessors differ
     * (getOpenclose and getOpenClose) when values are copied between the two classes. As there,
     * only 1 means open.
     */
    private int openclose;// 开平: 1开仓, 其余为平仓
    /**
     * These are lots as placed. Each fill records its own lots, so the filled amount can be less
     * than this.
     */
    private int declarationHandNum;// 委托手数
    private double declarationPrice;// 委托价
    private Date declarationDate;// 委托时间
    private Date marketDate;// 委托时的行情时间

    public String getLocalOrderNum() {
        return localOrderNum;
    }

    public void setLocalOrderNum(String localOrderNum) {
        this.localOrderNum = localOrderNum;
    }

    public void setCusAcctId(String cusAcctId) {
        this.cusAcctId = cusAcctId;
    }

    public String getContrID() {
        return contrID;
    }

    public void setContrID(String contrID) {
        this.contrID = contrID;
    }

    public int getBidAsk() {
        return bidAsk;
    }

    public void setBidAsk(int bidAsk) {
        this.bidAsk = bidAsk;
    }

    public int getOpenclose() {
        return openclose;
    }

    public void setOpenclose(int openclose) {
        this.openclose = openclose;
    }

    public int getDeclarationHandNum() {
        return declarationHandNum;
    }

    public void setDeclarationHandNum(int declarationHandNum) {
        this.declarationHandNum = declarationHandNum;
    }

    public double getDeclarationPrice() {
        return declarationPrice;
    }

    public void setDeclarationPrice(double declarationPrice) {
        this.declarationPrice = declarationPrice;
    }

    public void setDeclarationDate(Date declarationDate) {
        this.declarationDate = declarationDate;
    }

    public void setMarketDate(Date marketDate) {
        this.marketDate = marketDate;
    }

}
