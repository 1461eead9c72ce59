/*
 * Unchecked exception raised when an order is placed after a forced exit, with an optional
 * message.
 */
package com.lanlazo.stp.exception;

/**
 * 强平后下单
 */
public class OrderAfterForceExitException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public OrderAfterForceExitException() {
        super();
    }

    public OrderAfterForceExitException(String message) {
        super(message);
    }
}
