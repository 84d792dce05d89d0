/*
 * Serializable piece of document text, typed as plain text, highlight or fact, and fixed at
 * construction. An optional original text and a list of fact tags can be added later. addFactTag
 * appends to the same list that getFactTags returns.
 */
package com.ralnoro.ta.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A piece of a document text: plain text, a highlight or a fact with its fact tags.
 */
public class TokenDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private Type type;
	private String text;
	private String originalText;
	/**
	 * Nothing here limits fact tags to tokens of type FACT.
	 */
	private List<FactTagDTO> factTags = new ArrayList<FactTagDTO>();

	public TokenDTO(Type type, String text) {
		this.type = type;
		this.text = text;
	}

	public Type getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public String getOriginalText() {
		return originalText;
	}

	/**
	 * Left null unless set.
	 */
	public void setOriginalText(String originalText) {
		this.originalText = originalText;
	}

	public List<FactTagDTO> getFactTags() {
		return factTags;
	}

	public static enum Type {TEXT, HIGHLIGHT, FACT};

	/**
	 * Appends at the end, so tags keep the order in which they are added; duplicates are kept.
	 */
	public void addFactTag(FactTagDTO factTag) {
		factTags.add(factTag);
	}

}
