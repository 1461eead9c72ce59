/*
 * Level2 record carrying a single real-time settlement price.
 */
package com.lanlazo.stp.market;

/**
 * Level2 实时结算价（"h" 行）
 */
public class Level2MDSettlementPrice extends AbstractMD {

    private double l2MDSettlementPrice;

    public void setL2MDSettlementPrice(double l2MDSettlementPrice) {
        this.l2MDSettlementPrice = l2MDSettlementPrice;
    }
}
