/*
 * Level2 record holding the array of per-price traded-volume breakdowns.
 */
package com.lanlazo.stp.market;

/**
 * Level2 分价成交统计（"g" 行）
 */
public class Level2MDDealStat extends AbstractMD {

    private Level2MDDealItem[] l2MDDealArray;

    public void setL2MDDealArray(Level2MDDealItem[] l2MDDealArray) {
        this.l2MDDealArray = l2MDDealArray;
    }
}
