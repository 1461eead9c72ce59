/*
 * Cancel reply for one order, adding the filled and cancelled volumes to the common OrderResult
 * fields.
 */
package com.lanlazo.stp.trader;

/**
 * 撤单回报。
 */
public class OrderCancelResult extends OrderResult {

    private static final long serialVersionUID = 1L;

    /** 撤单时已成交量 */
    private int dealVol;
    /** 被撤销的剩余量 */
    private int remainderVol;

    /**
     * OrderRelevant.addResult replaces its running fill total with this value rather than adding
     * it, so it is taken as the order's whole fill.
     */
    public int getDealVol() {
        return dealVol;
    }

    public void setDealVol(int dealVol) {
        this.dealVol = dealVol;
    }

    public int getRemainderVol() {
        return remainderVol;
    }

    public void setRemainderVol(int remainderVol) {
        this.remainderVol = remainderVol;
    }

    @Override
    public String toString() {
        return super.toString() + "[dealVol=" + dealVol + ",remainderVol=" + remainderVol + "]";
    }
}
