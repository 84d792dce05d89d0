package com.ralnoro.ta.dto;

import java.io.Serializable;

/**
 * A language of the server: its name and display label.
 */
public class LanguageDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String label;

	/**
	 * Both values are fixed here. getRawValue and getName return the same field.
	 */
	public LanguageDTO(String name, String label) {
		this.name = name;
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}
	/** The language name as the server knows it. */
	public String getRawValue() {
		return name;
	}
}
