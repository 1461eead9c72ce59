/*
 * Immutable pair of fill price and volume for one matching, visible only within its package.
 */
package com.lanlazo.studio.ts;

/**
 * 一次撮合成交：成交价与成交量。
 */
class DealResult {

    private final double price;
    private final int vol;

    DealResult(double price, int vol) {
        this.price = price;
        this.vol = vol;
    }

    public double getPrice() {
        return price;
    }

    public int getVol() {
        return vol;
    }
}
