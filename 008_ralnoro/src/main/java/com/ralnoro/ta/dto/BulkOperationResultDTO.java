package com.ralnoro.ta.dto;

import java.io.Serializable;

/**
 * Data Transfer Object for handling bulk operation results.
 */
public class BulkOperationResultDTO implements Serializable {
	/**
	 * Each instance reports the outcome for one resource; status is one of the enum values below
	 * and message carries any extra detail.
	 */
	private String resource;
	/**
	 * Null until set; nothing here gives a default status.
	 */
	private Status status;
	private String message;

	// possible statuses for an operation
	public static enum Status {SUCCESS, OBJECT_NOT_FOUND, SERVICE_EXCEPTION, OBJECT_EXISTS, OBJECT_LOCKED};

	/**
	 * @return the resource
	 */
	public String getResource() {
		return resource;
	}

	/**
	 * @return the status
	 */
	public Status getStatus() {
		return status;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param resource the resource to set
	 */
	public void setResource(String resource) {
		this.resource = resource;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}
}
