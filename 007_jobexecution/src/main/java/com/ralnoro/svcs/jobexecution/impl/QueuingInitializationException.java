package com.ralnoro.svcs.jobexecution.impl;

/**
 * This exception is thrown if an unexpected error was encountered attempting to initialize 
 * the persistence and/or queuing mechanism(s).
 * 
 */
public class QueuingInitializationException extends Exception {
		
	/**
	 * Fixed serial version so serialized instances stay compatible across builds.
	 */
	private static final long serialVersionUID = 1L;

	public QueuingInitializationException(String msg) {
		super(msg);
	}

	public QueuingInitializationException(Throwable cause) {
		super(cause);
	}

	public QueuingInitializationException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
