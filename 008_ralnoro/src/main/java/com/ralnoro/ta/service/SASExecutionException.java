package com.ralnoro.ta.service;

/**
 * SASExecutionException is applied to SAS exceptions unique to Text Analytics.
 */
public class SASExecutionException extends Exception {

	/**
	 * Checked exception, so callers must declare or handle it.
	 */
	public SASExecutionException(){
		super();
	}
	
	public SASExecutionException(String message){
		super(message);
	}
	
	/**
	 * Wraps an underlying cause; the message is then taken from the cause's toString.
	 */
	public SASExecutionException(Throwable throwable){
		super(throwable);
	}
	
	public SASExecutionException(String message, Throwable throwable){
		super(message, throwable);
	}

}
