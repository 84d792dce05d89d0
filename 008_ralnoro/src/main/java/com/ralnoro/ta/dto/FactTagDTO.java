/*
 * Immutable pair of a fact tag's name and matched text, fixed at construction.
 */
package com.ralnoro.ta.dto;

import java.io.Serializable;

/**
 * Name and matched text of a fact argument.
 */
public class FactTagDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String matchedText;

	public FactTagDTO(String name, String matchedText) {
		this.name = name;
		this.matchedText = matchedText;
	}

	public String getName() {
		return name;
	}

	public String getMatchedText() {
		return matchedText;
	}
}
