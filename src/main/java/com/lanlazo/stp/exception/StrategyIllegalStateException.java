/*
 * Unchecked exception for a strategy operation that the strategy's current state does not allow,
 * with an optional message.
 */
package com.lanlazo.stp.exception;

/**
 * 策略状态非法
 */
public class StrategyIllegalStateException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public StrategyIllegalStateException() {
        super();
    }

    public StrategyIllegalStateException(String message) {
        super(message);
    }
}
