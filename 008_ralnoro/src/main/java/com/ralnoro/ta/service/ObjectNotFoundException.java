package com.ralnoro.ta.service;

/**
 * The object an operation names does not exist.
 */
public class ObjectNotFoundException extends ServiceException {
	private static final long serialVersionUID = 1L;

	/**
	 * Takes only a message. Unlike ServiceException, it has no constructor that keeps a cause.
	 */
	public ObjectNotFoundException(String message) {
		super(message);
	}
}
