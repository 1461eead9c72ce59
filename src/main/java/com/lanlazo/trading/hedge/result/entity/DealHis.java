/*
 * Holds one fill from a backtest: the local order it belongs to, the contract, direction, open or
 * close flag, price, lots, market time and trade number. It is a mutable bean with getters and
 * setters only, and it checks none of its values. ProfitLossPoint keeps a reference to one of
 * these as the fill behind each point on the equity curve.
 */
package com.lanlazo.trading.hedge.result.entity;

import java.util.Date;

/**
 * 一笔成交
 */
public class DealHis {
    private String localOrderNum;// 本地委托号
    private String contrID;// 合约
    /**
     * The value is taken as given. Nothing here rejects values other than 1 or -1, so the
     * direction is only as sound as the code that sets it.
     */
    private int bidAsk;// 买卖方向: 1买, -1卖
    /**
     * Only the value 1 means open, so a new object left at the default 0 counts as a close.
     */
    private int openClose;// 开平: 1开仓, 其余为平仓
    private double dealPrice;// 成交价
    private int dealHandNum;// 成交手数
    /**
     * This is the time carried by the market data, not the wall clock. It stays null until the
     * setter is called.
     */
    private Date marketDate;// 成交时的行情时间
    private String tradeNum;// 成交号

    public String getLocalOrderNum() {
        return localOrderNum;
    }

    public void setLocalOrderNum(String localOrderNum) {
        this.localOrderNum = localOrderNum;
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

    public int getOpenClose() {
        return openClose;
    }

    public void setOpenClose(int openClose) {
        this.openClose = openClose;
    }

    public double getDealPrice() {
        return dealPrice;
    }

    public void setDealPrice(double dealPrice) {
        this.dealPrice = dealPrice;
    }

    public int getDealHandNum() {
        return dealHandNum;
    }

    public void setDealHandNum(int dealHandNum) {
        this.dealHandNum = dealHandNum;
    }

    public Date getMarketDate() {
        return marketDate;
    }

    public void setMarketDate(Date marketDate) {
        this.marketDate = marketDate;
    }

    public String getTradeNum() {
        return tradeNum;
    }

    public void setTradeNum(String tradeNum) {
        this.tradeNum = tradeNum;
    }

}
