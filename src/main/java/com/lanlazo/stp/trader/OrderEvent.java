/*
 * Event passed to each OrderListener callback; its data may be any OrderResult subclass.
 */
package com.lanlazo.stp.trader;

import com.lanlazo.stp.CommonEventObject;

/**
 * 报单回报事件。
 */
public class OrderEvent extends CommonEventObject<OrderResult> {

    private static final long serialVersionUID = 1L;

    public OrderEvent(Object source, OrderResult data) {
        super(source, data);
    }
}
