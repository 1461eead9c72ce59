/*
 * Unchecked exception for acting on an order whose current state does not allow it, with an
 * optional message.
 */
package com.lanlazo.stp.exception;

/**
 * 报单处于非法状态
 */
public class OrderInIllegalStateException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public OrderInIllegalStateException() {
        super();
    }

    public OrderInIllegalStateException(String message) {
        super(message);
    }
}
