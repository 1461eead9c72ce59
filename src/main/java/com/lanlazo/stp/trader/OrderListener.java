/*
 * Callbacks through which a Trader reports status, cancel, deal and error replies for orders, each
 * wrapped in an OrderEvent.
 */
package com.lanlazo.stp.trader;

import java.util.EventListener;

/**
 * 报单回报监听器。
 */
public interface OrderListener extends EventListener {

    void onOrderStatus(OrderEvent e);

    void onOrderCancel(OrderEvent e);

    void onOrderDeal(OrderEvent e);

    void onOrderError(OrderEvent e);
}
