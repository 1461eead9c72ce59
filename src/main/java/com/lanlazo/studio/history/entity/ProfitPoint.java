/*
 * Holds one profit figure; subclasses add the period, and the no-argument constructor leaves the
 * profit at 0.
 */
package com.lanlazo.studio.history.entity;

/**
 * 盈亏Point(年、月、累计盈亏的基类)
 */
public class ProfitPoint {
    protected double profit;// 盈亏

    public ProfitPoint() {

    }

    public ProfitPoint(double profit) {
        this.profit = profit;
    }

    public double getProfit() {
        return profit;
    }

}
