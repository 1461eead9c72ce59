/*
 * Holds one immutable point on the equity curve: its index, the cumulative profit or loss, the
 * market time, and the fill that caused the change. The starting point has no fill.
 */
package com.lanlazo.trading.hedge.result.entity;

import java.util.Date;

/**
 * 资金曲线上的一点: 每笔成交后的累计盈亏(权益-初始资金)
 */
public class ProfitLossPoint {
    private final int no;// 序号(资金曲线的横坐标)
    private final double profitLoss;// 累计盈亏
    private final Date marketDate;// 行情时间
    private final DealHis deal;// 引起变化的成交, 起点为null

    /**
     * The constructor is package-private, so only code in the entity package creates points. All
     * fields are final, so a point's own values never change after it is added to the curve.
     */
    ProfitLossPoint(int no, double profitLoss, Date marketDate, DealHis deal) {
        this.no = no;
        this.profitLoss = profitLoss;
        this.marketDate = marketDate;
        this.deal = deal;
    }

    public int getNo() {
        return no;
    }

    public double getProfitLoss() {
        return profitLoss;
    }

    public Date getMarketDate() {
        return marketDate;
    }

    public DealHis getDeal() {
        return deal;
    }

    @Override
    public String toString() {
        return "ProfitLossPoint [no=" + no + ", profitLoss=" + profitLoss + ", marketDate=" + marketDate + "]";
    }
}
