/*
 * Unchecked exception whose four constructors pass an optional message and cause straight to
 * RuntimeException, so it can be thrown without being declared.
 */
package com.garlalin.framework.exception;

public class DataNotExsitException extends RuntimeException {

	private static final long serialVersionUID = 3699452898781873549L;

	public DataNotExsitException() {
		super();
	}

	public DataNotExsitException(String message) {
		super(message);
	}

	public DataNotExsitException(Throwable cause) {
		super(cause);
	}

	public DataNotExsitException(String message, Throwable cause) {
		super(message, cause);
	}
}
