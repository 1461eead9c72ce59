/*
 * Unchecked exception that reports an order error, with an optional descriptive message.
 */
package com.lanlazo.stp.exception;

/**
 * 报单错误
 */
public class OrderErrorException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public OrderErrorException() {
        super();
    }

    public OrderErrorException(String message) {
        super(message);
    }
}
