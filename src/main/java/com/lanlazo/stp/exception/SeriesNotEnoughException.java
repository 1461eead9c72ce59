/*
 * Unchecked exception raised when a data series is shorter than a computation needs, with an
 * optional message.
 */
package com.lanlazo.stp.exception;

/**
 * 序列长度不足
 */
public class SeriesNotEnoughException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SeriesNotEnoughException() {
        super();
    }

    public SeriesNotEnoughException(String message) {
        super(message);
    }
}
