/*
 * Gives every OrderChangeListener callback an empty body, so a subclass overrides only the order
 * events it needs, such as deals or cancellations, and ignores the rest.
 */
package com.lanlazo.stp.events;

import com.lanlazo.stp.strategy.IBaseStrategy;
import com.lanlazo.stp.trader.OrderCancelResult;
import com.lanlazo.stp.trader.OrderDealResult;
import com.lanlazo.stp.trader.OrderErrorResult;
import com.lanlazo.stp.trader.OrderRelevant;
import com.lanlazo.stp.trader.OrderStatusResult;

/**
 * OrderChangeListener 的空实现，按需覆盖。
 */
public abstract class OrderChangeAdapter implements OrderChangeListener {

    public void onNewOrder(IBaseStrategy strategy, OrderRelevant relevant) {
    }

    public void onStatus(IBaseStrategy strategy, OrderRelevant relevant, OrderStatusResult result) {
    }

    public void onError(IBaseStrategy strategy, OrderRelevant relevant, OrderErrorResult result) {
    }

    /**
     * Empty like its siblings; a subclass that tracks fills can override this method alone.
     */
    public void onDeal(IBaseStrategy strategy, OrderRelevant relevant, OrderDealResult result) {
    }

    public void onCancel(IBaseStrategy strategy, OrderRelevant relevant, OrderCancelResult result) {
    }
}
