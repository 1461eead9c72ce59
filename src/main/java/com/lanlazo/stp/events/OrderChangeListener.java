/*
 * Defines the callbacks that observers of a strategy's orders receive, one per kind of order
 * event: new order, status change, error, deal and cancellation. Each call passes the strategy and
 * that order's OrderRelevant record, and every callback except onNewOrder also passes that event's
 * result object.
 */
package com.lanlazo.stp.events;

import com.lanlazo.stp.strategy.IBaseStrategy;
import com.lanlazo.stp.trader.OrderCancelResult;
import com.lanlazo.stp.trader.OrderDealResult;
import com.lanlazo.stp.trader.OrderErrorResult;
import com.lanlazo.stp.trader.OrderRelevant;
import com.lanlazo.stp.trader.OrderStatusResult;

import java.util.EventListener;

/**
 * 策略报单变化监听器：回报已记入 OrderRelevant 之后通知。
 */
public interface OrderChangeListener extends EventListener {

    void onNewOrder(IBaseStrategy strategy, OrderRelevant relevant);

    void onStatus(IBaseStrategy strategy, OrderRelevant relevant, OrderStatusResult result);

    void onError(IBaseStrategy strategy, OrderRelevant relevant, OrderErrorResult result);

    void onDeal(IBaseStrategy strategy, OrderRelevant relevant, OrderDealResult result);

    void onCancel(IBaseStrategy strategy, OrderRelevant relevant, OrderCancelResult result);
}
