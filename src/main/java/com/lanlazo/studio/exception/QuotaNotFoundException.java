/*
 * Checked exception marked deprecated, with the four standard constructors that pass message
 * and/or cause straight to Exception.
 */
package com.lanlazo.studio.exception;

@Deprecated
public class QuotaNotFoundException extends Exception {

	private static final long serialVersionUID = 6259610219389631997L;

	public QuotaNotFoundException() {
		super();
	}

	public QuotaNotFoundException(String message) {
		super(message);
	}

	public QuotaNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public QuotaNotFoundException(Throwable cause) {
		super(cause);
	}

}
