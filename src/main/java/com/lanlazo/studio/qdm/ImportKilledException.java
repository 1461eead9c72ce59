/*
 * Checked exception with the four usual Exception constructors, each of which passes the message
 * and cause straight to the superclass.
 */
package com.lanlazo.studio.qdm;

public class ImportKilledException extends Exception {

	private static final long serialVersionUID = 6259610219389631997L;

	public ImportKilledException() {
		super();
	}

	public ImportKilledException(String message) {
		super(message);
	}

	public ImportKilledException(String message, Throwable cause) {
		super(message, cause);
	}

	public ImportKilledException(Throwable cause) {
		super(cause);
	}
}
