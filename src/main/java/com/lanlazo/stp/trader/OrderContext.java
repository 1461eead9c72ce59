/*
 * Wraps one Order inside the matcher with its fill volume, cancel flag and counter-side system ID,
 * and ranks these wrappers for queue priority. Each wrapper draws a sequence number from one
 * static counter when created, so sequence order follows creation order across all instances in
 * the JVM. compareTo tests the market flag first, then a signed price, then that sequence.
 */
package com.lanlazo.stp.trader;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 撮合器中的一笔挂单。排序：市价单在前，其次价格优先（买单价高在前，卖单价低在前），再次时间优先。
 */
public class OrderContext implements Comparable<OrderContext> {

    /**
     * Shared by every OrderContext, so no two wrappers get the same sequence and a later valueOf
     * gets a larger one.
     */
    private static final AtomicLong seqSeed = new AtomicLong();

    private final Order order;
    /** 进入撮合器的顺序，用于时间优先 */
    private final long seq;
    private int dealVol;
    private boolean canceled;
    private String orderSysID;

    private OrderContext(Order order) {
        this.order = order;
        this.seq = seqSeed.incrementAndGet();
    }

    public static OrderContext valueOf(Order order) {
        return new OrderContext(order);
    }

    @Override
    public int compareTo(OrderContext o) {
        boolean market = isMarket();
        if (market != o.isMarket()) {
            return market ? -1 : 1;
        }
        if (!market) {
            // 价格优先：按 -方向*价格 升序
            int c = Double.compare(-order.getDirection() * order.getInputPrice(), -o.order.getDirection() * o.order.getInputPrice());
            if (c != 0) {
                return c;
            }
        }
        // Reached when both are market orders or the prices tie; the lower sequence, the earlier
        // wrapper, comes first.
        return Long.compare(seq, o.seq);
    }

    private boolean isMarket() {
        return "2".equals(order.getOrderType());
    }

    public Order getOrder() {
        return order;
    }

    public int getDealVol() {
        return dealVol;
    }

    public void setDealVol(int dealVol) {
        this.dealVol = dealVol;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public String getOrderSysID() {
        return orderSysID;
    }

    public void setOrderSysID(String orderSysID) {
        this.orderSysID = orderSysID;
    }

    @Override
    public String toString() {
        return "OrderContext[" + order + ",dealVol=" + dealVol + ",canceled=" + canceled + ",orderSysID=" + orderSysID + "]";
    }
}
