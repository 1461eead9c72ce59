/*
 * Listener whose every callback does nothing, so a subclass overrides only the callbacks it needs.
 */
package com.lanlazo.stp.market;

/**
 * 行情监听器的空实现
 */
public class MDAdapter implements MDListener {

    @Override
    public void onMD(MDEvent event) {
    }

    @Override
    public void onLevel2(Level2MDBestQuantity l2md) {
    }

    @Override
    public void onLevel2(Level2MDSettlementPrice l2md) {
    }

    @Override
    public void onLevel2(Level2MDOrderStat l2md) {
    }

    @Override
    public void onLevel2(Level2MDDealStat l2md) {
    }

    @Override
    public void onSubResult(String exchangeId, String contractCode, boolean success, String errorMessage) {
    }

    @Override
    public void onUnsubResult(String exchangeId, String contractCode, boolean success, String errorMessage) {
    }
}
