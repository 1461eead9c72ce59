/*
 * Level2 record holding the best bid and best ask prices, each paired with an array of order
 * volumes queued at that price.
 */
package com.lanlazo.stp.market;

/**
 * Level2 最优价位上的十笔委托量（"c" 行）
 */
public class Level2MDBestQuantity extends AbstractMD {

    private double l2MDBidPrice;

    /**
     * Volumes of the individual orders at the best bid price; the setter keeps the caller's array.
     */
    private int[] l2MDBidVolArray;

    private double l2MDAskPrice;

    /**
     * Volumes of the individual orders at the best ask price; the setter keeps the caller's array.
     */
    private int[] l2MDAskVolArray;

    public void setL2MDBidPrice(double l2MDBidPrice) {
        this.l2MDBidPrice = l2MDBidPrice;
    }

    public void setL2MDBidVolArray(int[] l2MDBidVolArray) {
        this.l2MDBidVolArray = l2MDBidVolArray;
    }

    public void setL2MDAskPrice(double l2MDAskPrice) {
        this.l2MDAskPrice = l2MDAskPrice;
    }

    public void setL2MDAskVolArray(int[] l2MDAskVolArray) {
        this.l2MDAskVolArray = l2MDAskVolArray;
    }
}
