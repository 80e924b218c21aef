/*
 * Unchecked wrapper for a caught exception. Its simple name matches
 * java.lang.ClassNotFoundException, so importing it shadows the standard class.
 */
package com.github.galverex.commons.lang.exception;

public class ClassNotFoundException extends MicroserviceException {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * 构造函数
	 * 
	 */
	public ClassNotFoundException(Exception e) {
		super(e);
	}
	
	public ClassNotFoundException(String message, Exception e) {
		super(message, e);
	}
}
