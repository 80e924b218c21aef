/*
 * Unchecked wrapper for a caught exception, with error code 500. A given message also becomes the
 * description.
 */
package com.github.galverex.commons.lang.exception;

public class IOStreamException extends MicroserviceException {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * 构造函数
	 * 
	 */
	public IOStreamException(Exception e) {
		super(e);
	}
	
	public IOStreamException(String message, Exception e) {
		super(message, e);
	}
}
