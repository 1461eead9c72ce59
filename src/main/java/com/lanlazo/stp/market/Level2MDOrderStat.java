/*
 * Level2 order statistics: total bid and ask volume, and weighted average bid and ask prices.
 */
package com.lanlazo.stp.market;

/**
 * Level2 委托统计（"f" 行）
 */
public class Level2MDOrderStat extends AbstractMD {

    private int l2MDSumBidVol;

    private int l2MDSumAskVol;

    private double l2MDWAvgBidPrice;

    private double l2MDWAvgAskPrice;

    public void setL2MDSumBidVol(int l2MDSumBidVol) {
        this.l2MDSumBidVol = l2MDSumBidVol;
    }

    public void setL2MDSumAskVol(int l2MDSumAskVol) {
        this.l2MDSumAskVol = l2MDSumAskVol;
    }

    public void setL2MDWAvgBidPrice(double l2MDWAvgBidPrice) {
        this.l2MDWAvgBidPrice = l2MDWAvgBidPrice;
    }

    public void setL2MDWAvgAskPrice(double l2MDWAvgAskPrice) {
        this.l2MDWAvgAskPrice = l2MDWAvgAskPrice;
    }
}
