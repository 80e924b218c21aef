/*
 * Unchecked exception that carries, besides message and cause, a description and an integer error
 * code that defaults to 500. Constructors without a description argument copy the message into it,
 * and those taking only a cause, or nothing, leave it null. MicroserviceExceptionResp reads the
 * description, while the error code is read only through its getter.
 */
package com.github.galverex.commons.lang.exception;

public class MicroserviceException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;
	
	private String description;
	
	/**
	 * Stays 500 unless a constructor with an errorCode argument or setErrorCode replaces it; no
	 * range is enforced.
	 */
	private int errorCode = 500;
	
	public MicroserviceException(String message) {
		super(message);
		this.setDescription(message);
	}
	
	public MicroserviceException(String message, int errorCode) {
		super(message);
		this.setDescription(message);
		this.setErrorCode(errorCode);
	}
	
	/**
	 * Lets the stored description differ from getMessage, for example a short message with a
	 * longer explanation.
	 */
	public MicroserviceException(String message, String description) {
		super(message);
		this.setDescription(description);
	}
	
	public MicroserviceException(String message, String description, int errorCode) {
		super(message);
		this.setDescription(description);
		this.setErrorCode(errorCode);
	}
	
	public MicroserviceException(String message, Throwable cause) {
		super(message, cause);
		this.setDescription(message);
	}
	
	public MicroserviceException(String message, Throwable cause, int errorCode) {
		super(message, cause);
		this.setDescription(message);
		this.setErrorCode(errorCode);
	}
	
	public MicroserviceException(String message, String description, Throwable cause) {
		super(message, cause);
		this.setDescription(description);
	}
	
	public MicroserviceException(String message, String description, Throwable cause, int errorCode) {
		super(message, cause);
		this.setDescription(description);
		this.setErrorCode(errorCode);
	}
	
	/**
	 * Throwable derives the message from cause.toString(), or null for a null cause, while
	 * description stays null.
	 */
	public MicroserviceException(Throwable cause) {
		super(cause);
	}
	
	public MicroserviceException(Throwable cause, int errorCode) {
		super(cause);
		this.setErrorCode(errorCode);
	}
	
	public MicroserviceException() {
	}
	
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * @return the errorCode
	 */
	public int getErrorCode() {
		return errorCode;
	}
	
	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * @param errorCode
	 *            the errorCode to set
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
