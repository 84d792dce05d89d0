package com.ralnoro.ta.service;

/**
 * Failure of a text-analytics service operation; its message is meant for the user.
 */
public class ServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}

	/**
	 * Keeps the cause along with the message meant for the user.
	 */
	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
