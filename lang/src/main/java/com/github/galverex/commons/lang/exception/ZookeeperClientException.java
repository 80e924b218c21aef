/*
 * Unchecked wrapper for a caught exception, with error code 500. A supplied message is also kept
 * as the description.
 */
package com.github.galverex.commons.lang.exception;

public class ZookeeperClientException extends MicroserviceException {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * 构造函数
	 * 
	 */
	public ZookeeperClientException(Exception e) {
		super(e);
	}
	
	public ZookeeperClientException(String message, Exception e) {
		super(message, e);
	}
}
