/*
 * Mutable pair of price and volume for one level of an order book.
 */
package com.lanlazo.stp.market;

/**
 * 一档深度行情（价格、挂单量）
 */
public class DepthMDItem {

    private double price;

    private int vol;

    public DepthMDItem() {
    }

    public DepthMDItem(double price, int vol) {
        this.price = price;
        this.vol = vol;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getVol() {
        return vol;
    }

    public void setVol(int vol) {
        this.vol = vol;
    }

    @Override
    public String toString() {
        // Prints as price, "x", volume; for example, 3500.0x12.
        return price + "x" + vol;
    }
}
