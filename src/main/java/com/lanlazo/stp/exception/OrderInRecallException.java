/*
 * Unchecked exception for an order placed from inside a callback, which is then cancelled, with an
 * optional message.
 */
package com.lanlazo.stp.exception;

/**
 * 回调中下单, 报单被取消
 */
public class OrderInRecallException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public OrderInRecallException() {
        super();
    }

    public OrderInRecallException(String message) {
        super(message);
    }
}
