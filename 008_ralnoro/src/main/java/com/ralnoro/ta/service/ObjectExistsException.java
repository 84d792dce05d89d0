package com.ralnoro.ta.service;

/**
 * An object of the same name already exists.
 */
public class ObjectExistsException extends ServiceException {
	private static final long serialVersionUID = 1L;

	/** The object that already exists, when the thrower names it. */
	private final Object existingObject;

	public ObjectExistsException(String message) {
		this(message, null);
	}

	/**
	 * The object may be null; the one-argument constructor passes null.
	 */
	public ObjectExistsException(String message, Object existingObject) {
		super(message);
		this.existingObject = existingObject;
	}

	public Object getExistingObject() {
		return existingObject;
	}
}
