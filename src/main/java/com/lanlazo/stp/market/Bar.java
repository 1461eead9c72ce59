/*
 * One OHLC candle with volume, open interest and the change from a base price. Its constructor and
 * mutators are package-private: CandleComputer creates a bar from a period's first tick, feeds
 * every tick through add, marks it finished and hands out copies. Outside code sees only getters,
 * so a published copy stays fixed while the computer keeps updating its own instance.
 */
package com.lanlazo.stp.market;

import java.util.Date;

/**
 * K线。由 {@link CandleComputer} 生成：运行中的K线 isFinished() 为 false，收线后为 true。
 */
public class Bar {

    private BarCycle barCycle;
    private Date beginTime;
    private double open;
    private double high;
    private double low;
    private double close;
    private int vol;
    private int openInt;
    private double priceChange;
    private double priceChangeRate;
    private boolean finished;

    /**
     * A new bar has all four prices at the opening price, zero volume and finished set to false.
     */
    Bar(BarCycle barCycle, Date beginTime, double openPrice) {
        this.barCycle = barCycle;
        this.beginTime = beginTime;
        this.open = openPrice;
        this.high = openPrice;
        this.low = openPrice;
        this.close = openPrice;
    }

    /** 复制一份，发布出去的K线不再随后续行情变化 */
    Bar copy() {
        // Copies field by field; the copy shares the same beginTime Date object.
        Bar b = new Bar(barCycle, beginTime, open);
        b.high = high;
        b.low = low;
        b.close = close;
        b.vol = vol;
        b.openInt = openInt;
        b.priceChange = priceChange;
        b.priceChangeRate = priceChangeRate;
        b.finished = finished;
        return b;
    }

    /**
     * 计入一笔成交
     * @param price 成交价
     * @param dealVol 该笔的成交量增量
     * @param openInt 持仓量
     * @param base 计算涨跌的基准价（上一根K线收盘价或昨结算价）
     */
    void add(double price, int dealVol, int openInt, double base) {
        high = Math.max(high, price);
        low = Math.min(low, price);
        close = price;
        // Adds this tick's increment; the caller derives it from the cumulative volume.
        vol += dealVol;
        // Open interest is a snapshot, so the latest value replaces the previous one.
        this.openInt = openInt;
        // With no positive base, the change fields keep their previous values, which are zero on a
        // new bar. Example: base 3500 and close 3535 give a change of 35 and a rate of 1.0.
        if (base > 0) {
            priceChange = close - base;
            priceChangeRate = priceChange * 100 / base;
        }
    }

    void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isFinished() {
        return finished;
    }

    public BarCycle getBarCycle() {
        return barCycle;
    }

    /** 周期起始时间 */
    public Date getBeginTime() {
        return beginTime;
    }

    public double getOpen() {
        return open;
    }

    public double getHigh() {
        return high;
    }

    public double getLow() {
        return low;
    }

    public double getClose() {
        return close;
    }

    public int getVol() {
        return vol;
    }

    public int getOpenInt() {
        return openInt;
    }

    /** 相对上一根K线收盘价的涨跌 */
    public double getPriceChange() {
        return priceChange;
    }

    /** 涨跌幅（%） */
    public double getPriceChangeRate() {
        return priceChangeRate;
    }

    @Override
    public String toString() {
        return "Bar[" + barCycle.getContractCode() + "_" + barCycle.getName() + " " + beginTime
                + " o=" + open + " h=" + high + " l=" + low + " c=" + close + " v=" + vol
                + (finished ? " finished" : "") + "]";
    }
}
