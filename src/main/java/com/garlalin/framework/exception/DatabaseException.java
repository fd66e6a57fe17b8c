package com.garlalin.framework.exception;

/**
 * Unchecked, so data access failures can be thrown without a throws clause.
 */
public class DatabaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DatabaseException() {
		super();
	}

	public DatabaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
