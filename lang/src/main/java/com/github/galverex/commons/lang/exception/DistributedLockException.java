/*
 * Unchecked wrapper for a caught exception, with error code 500. When a message is given, it also
 * becomes the description.
 */
package com.github.galverex.commons.lang.exception;

public class DistributedLockException extends MicroserviceException {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * 构造函数
	 * 
	 */
	public DistributedLockException(Exception e) {
		super(e);
	}
	
	public DistributedLockException(String message, Exception e) {
		super(message, e);
	}
}
