/*
 * Immutable result for one settlement period. The constructor is package-private, so reports are
 * created only inside this package; in the code shown, DealAnalysisor creates them when it closes
 * a month or year.
 */
package com.lanlazo.trading.hedge.result.entity;

/**
 * 一个结算周期(年或月)的盈亏
 */
public class CloseReport {
    private final int dbDate;// 年报为yyyy, 月报为yyyyMM
    private final double profitLoss;// 该周期的盈亏(已实现盈亏-手续费+持仓盈亏的变化)

    /**
     * Values are stored as given; a period with no activity reports 0.
     */
    CloseReport(int dbDate, double profitLoss) {
        this.dbDate = dbDate;
        this.profitLoss = profitLoss;
    }

    public int getDbDate() {
        return dbDate;
    }

    public double getProfitLoss() {
        return profitLoss;
    }

    @Override
    public String toString() {
        return "CloseReport [dbDate=" + dbDate + ", profitLoss=" + profitLoss + "]";
    }
}
