/*
 * Unchecked exception for a value or count that goes over its upper limit, with an optional
 * message.
 */
package com.lanlazo.stp.exception;

/**
 * 超出上限
 */
public class UpperLimitException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UpperLimitException() {
        super();
    }

    public UpperLimitException(String message) {
        super(message);
    }
}
