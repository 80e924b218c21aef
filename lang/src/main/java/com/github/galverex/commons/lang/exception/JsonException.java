/*
 * Unchecked wrapper for a caught exception. The two-argument form copies its message into the
 * description.
 */
package com.github.galverex.commons.lang.exception;

public class JsonException extends MicroserviceException {
	
	private static final long serialVersionUID = 1L;
	
	public JsonException(Exception e) {
		super(e);
	}
	
	public JsonException(String message, Exception e) {
		super(message, e);
	}
}
