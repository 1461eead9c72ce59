/*
 * Callback through which the listener form of Trader.queryCapital delivers its CapitalEvent.
 */
package com.lanlazo.stp.trader;

import java.util.EventListener;

/**
 * 资金查询结果监听器。
 */
public interface CapitalListener extends EventListener {

    void onCapital(CapitalEvent e);
}
