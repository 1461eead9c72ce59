/*
 * Receives ticks, the four kinds of Level2 records, and the outcomes of subscribe and unsubscribe
 * requests.
 */
package com.lanlazo.stp.market;

/**
 * 行情监听器
 */
public interface MDListener {

    void onMD(MDEvent event);

    void onLevel2(Level2MDBestQuantity l2md);

    void onLevel2(Level2MDSettlementPrice l2md);

    void onLevel2(Level2MDOrderStat l2md);

    void onLevel2(Level2MDDealStat l2md);

    /** 订阅结果 */
    void onSubResult(String exchangeId, String contractCode, boolean success, String errorMessage);

    /** 退订结果 */
    void onUnsubResult(String exchangeId, String contractCode, boolean success, String errorMessage);
}
