/*
 * Status reply for one order, carrying the new OrderStatus; OrderRelevant.addResult adopts that
 * status unless it is null.
 */
package com.lanlazo.stp.trader;

import java.util.Date;

/**
 * 报单状态回报。
 */
public class OrderStatusResult extends OrderResult {

    private static final long serialVersionUID = 1L;

    private OrderStatus orderStatus;

    /**
     * Blank instance; orderStatus stays null until set, and OrderRelevant.addResult ignores a null
     * status.
     */
    public OrderStatusResult() {
    }

    /**
     * @param date 行情时间，同时作为回报时间
     */
    public OrderStatusResult(String id, String localID, String orderSysID, OrderStatus status, Date date, String accountID) {
        // Inherited fields go through the superclass setters because they are private to
        // OrderResult.
        setId(id);
        setLocalID(localID);
        setOrderSysID(orderSysID);
        setRtnDate(date);
        setMdDate(date);
        setAccountID(accountID);
        this.orderStatus = status;
    }

    public OrderStatus getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(OrderStatus orderStatus) {
        this.orderStatus = orderStatus;
    }

    @Override
    public String toString() {
        return super.toString() + "[status=" + orderStatus + "]";
    }
}
