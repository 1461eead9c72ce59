/*
 * Extends an order report with the exchange order number and the order status, both held as
 * strings.
 */
package com.lanlazo.studio.history.entity;

/**
 * 委托状态回报
 */
public class HisOrderStatusResult extends HisOrderResult {

    private String orderCode;// 报单号(交易所委托号)

    private String status;// 委托状态

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
