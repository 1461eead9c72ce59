/*
 * Pairs a profit with a year and a month. The profit is passed to ProfitPoint's constructor, and
 * neither the year nor the month is range-checked.
 */
package com.lanlazo.studio.history.entity;

/**
 * 月度盈亏Point
 */
public class MonthProfitPoint extends ProfitPoint {
    protected int year;// 年份(yyyy)
    protected int month;// 月份(1~12)

    public MonthProfitPoint(int year, int month, double profit) {
        super(profit);
        this.year = year;
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    @Override
    public String toString() {
        return "MonthProfitPoint [year=" + year + ", month=" + month + ", profit=" + profit + "]";
    }

}
