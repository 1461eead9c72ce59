/*
 * An unchecked exception that signals a strategy has finished; its four constructors only pass the
 * message and cause through to RuntimeException.
 */
package com.lanlazo.studio.sim;

/**
 * 策略结束异常.
 */
public class StrategyFinishedException extends RuntimeException {

	private static final long serialVersionUID = 6259610219389631997L;

	public StrategyFinishedException() {
		super();
	}
	
	public StrategyFinishedException(String message) {
		super(message);
	}

	public StrategyFinishedException(String message, Throwable cause) {
		super(message, cause);
	}

	public StrategyFinishedException(Throwable cause) {
		super(cause);
	}
	
}
