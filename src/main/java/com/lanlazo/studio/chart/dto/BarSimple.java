/*
 * Holds one candle for drawing a K-line chart. The four prices are fixed at construction; the
 * cycle, openInt, price change, change rate and volume are optional extras set afterwards.
 */
package com.lanlazo.studio.chart.dto;

import com.lanlazo.stp.market.BarCycle;

/**
 * 画K线所需的一根K线数据
 */
public class BarSimple {

    private double high;
    private double low;
    private double open;
    private double close;
    private BarCycle barCycle;
    private int openInt;
    private double priceChange;
    private double priceChangeRate;
    private int vol;

    /**
     * Arguments come in the order high, low, open, close rather than open, high, low, close, so a
     * swap at a call site still compiles. Nothing checks that high is at least low. The other
     * fields stay 0 or null until their setters run.
     */
    public BarSimple(double high, double low, double open, double close) {
        this.high = high;
        this.low = low;
        this.open = open;
        this.close = close;
    }

    public double getHigh() {
        return high;
    }

    public double getLow() {
        return low;
    }

    public double getOpen() {
        return open;
    }

    public double getClose() {
        return close;
    }

    public BarCycle getBarCycle() {
        return barCycle;
    }

    public void setBarCycle(BarCycle barCycle) {
        this.barCycle = barCycle;
    }

    public int getOpenInt() {
        return openInt;
    }

    public void setOpenInt(int openInt) {
        this.openInt = openInt;
    }

    public double getPriceChange() {
        return priceChange;
    }

    public void setPriceChange(double priceChange) {
        this.priceChange = priceChange;
    }

    public double getPriceChangeRate() {
        return priceChangeRate;
    }

    public void setPriceChangeRate(double priceChangeRate) {
        this.priceChangeRate = priceChangeRate;
    }

    public int getVol() {
        return vol;
    }

    public void setVol(int vol) {
        this.vol = vol;
    }
}
