/*
 * Unchecked exception for an operation that is not supported, with an optional message.
 */
package com.lanlazo.stp.exception;

/**
 * 不支持的操作
 */
public class OperationNotSupportException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public OperationNotSupportException() {
        super();
    }

    public OperationNotSupportException(String message) {
        super(message);
    }
}
