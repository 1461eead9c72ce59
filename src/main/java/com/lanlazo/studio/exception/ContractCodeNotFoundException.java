/*
 * Checked exception with the four standard constructors, each passing its message and/or cause
 * straight to Exception, so callers must catch or declare it.
 */
package com.lanlazo.studio.exception;

public class ContractCodeNotFoundException extends Exception {

	private static final long serialVersionUID = 6259610219389631997L;

	public ContractCodeNotFoundException() {
		super();
	}

	public ContractCodeNotFoundException(String message) {
		super(message);
	}

	public ContractCodeNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public ContractCodeNotFoundException(Throwable cause) {
		super(cause);
	}

}
