/*
 * Strategy-side record of one order that folds each of its replies into running state. addResult
 * keeps the first system ID any reply carries, then updates status or fill volume according to the
 * reply's concrete type. allResultReturned, getRemainderVol and getOffset read that state.
 */
package com.lanlazo.stp.trader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 策略端的一笔报单及其全部回报。
 */
public class OrderRelevant extends Order {

    private static final long serialVersionUID = 1L;

    /** 报单时间（本机时间） */
    private final Date insertDate = new Date();
    /** 报单时的行情时间 */
    private Date mdDate;
    private String orderSysID;
    /**
     * Starts at UNKNOWN and changes only through addResult or setOrderStatus; deal replies never
     * change it.
     */
    private OrderStatus orderStatus = OrderStatus.UNKNOWN;
    private int dealVol;
    /**
     * Deal replies are appended in arrival order; getDealResults returns this same list, not a
     * copy.
     */
    private final List<OrderDealResult> dealResults = new ArrayList<OrderDealResult>();

    /**
     * 记录一个回报：状态回报更新状态，成交回报累计成交量，撤单回报置为已撤，错误回报置为错误。
     */
    public void addResult(OrderResult result) {
        // Only the first system ID is kept; later replies that carry another value do not
        // overwrite it.
        if (orderSysID == null && result.getOrderSysID() != null) {
            orderSysID = result.getOrderSysID();
        }
        if (result instanceof OrderStatusResult) {
            OrderStatus status = ((OrderStatusResult) result).getOrderStatus();
            // A status reply without a status leaves the previous one in place.
            if (status != null) {
                orderStatus = status;
            }
        } else if (result instanceof OrderDealResult) {
            OrderDealResult deal = (OrderDealResult) result;
            dealVol += deal.getDealVol();
            dealResults.add(deal);
        } else if (result instanceof OrderCancelResult) {
            // Fills of 2 and 3 give 5; a cancel reply reporting 5 then leaves it at 5 rather than
            // raising it to 10.
            dealVol = ((OrderCancelResult) result).getDealVol();
            orderStatus = OrderStatus.CANCELED;
        } else if (result instanceof OrderErrorResult) {
            orderStatus = OrderStatus.ERROR;
        }
    }

    /**
     * 订单的所有回报是否已返回：全部成交、已撤销或错误。
     */
    public boolean allResultReturned() {
        // A full fill is judged by volume, not status: with 10 lots and fills of 4 and 6 this is
        // true even if the last status reply said PARTIAL.
        return orderStatus == OrderStatus.CANCELED || orderStatus == OrderStatus.ERROR || dealVol >= getInputVol();
    }

    /**
     * 开平：1开仓，-1平仓。
     */
    public int getOffset() {
        // Every OCType other than 1, including the simulated close 3, maps to -1.
        return getOCType() == 1 ? 1 : -1;
    }

    public int getRemainderVol() {
        // For example, 10 requested with 4 filled gives 6.
        return getInputVol() - dealVol;
    }

    public Date getInsertDate() {
        return insertDate;
    }

    public Date getMdDate() {
        return mdDate;
    }

    public void setMdDate(Date mdDate) {
        this.mdDate = mdDate;
    }

    public String getOrderSysID() {
        return orderSysID;
    }

    public void setOrderSysID(String orderSysID) {
        this.orderSysID = orderSysID;
    }

    public OrderStatus getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(OrderStatus orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getDealVol() {
        return dealVol;
    }

    public List<OrderDealResult> getDealResults() {
        return dealResults;
    }

    @Override
    public String toString() {
        return super.toString() + "[orderSysID=" + orderSysID + ",status=" + orderStatus + ",dealVol=" + dealVol + "]";
    }
}
