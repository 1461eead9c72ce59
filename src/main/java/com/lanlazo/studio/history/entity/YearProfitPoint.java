/*
 * Pairs a profit with a year, passing the profit to ProfitPoint; the year is not range-checked.
 */
package com.lanlazo.studio.history.entity;

/**
 * 年度盈亏Point
 */
public class YearProfitPoint extends ProfitPoint {
    protected int year;// 年份(yyyy)

    public YearProfitPoint(int year, double profit) {
        super(profit);
        this.year = year;
    }

    public int getYear() {
        return year;
    }

    @Override
    public String toString() {
        return "YearProfitPoint [year=" + year + ", profit=" + profit + "]";
    }

}
