/*
 * Mutable serializable carrier for one message: ID, type, category, text and creation date. It has
 * only the default constructor, so every field starts null and is filled through its setter.
 */
package com.ralnoro.ta.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * Data Transfer Object of a project message.
 */
public class MessageDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String type;
	private String category;
	private String message;
	private Date dateCreated;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	/**
	 * Stores the Date reference as given, so later changes to that Date object show through here.
	 */
	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}
}
