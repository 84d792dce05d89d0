/*
 * Checked exception with four constructors so a message, a cause, both or neither can be recorded.
 */
package com.ralnoro.ta.service;

/**
 * ServiceSecurityException is applied to exceptions unique to security exceptions.
 */
public class ServiceSecurityException extends Exception {

	/**
	 * A fixed serialization version keeps serialized instances readable when the class changes.
	 */
	private static final long serialVersionUID = -6376324794229661065L;

	public ServiceSecurityException(){
		super();
	}
	
	public ServiceSecurityException(String message, Throwable throwable){
		super(message, throwable);
	}
	
	public ServiceSecurityException(String message){
		super(message);
	}

	public ServiceSecurityException(Throwable throwable){
		super(throwable);
	}
}
