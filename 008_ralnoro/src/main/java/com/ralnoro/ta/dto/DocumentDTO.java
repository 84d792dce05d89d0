/*
 * Serializable carrier for one document: its ID, relevance, sentiment, truncation flag and the
 * tokens that make up its text. The ID is fixed at construction, and tokens are added through the
 * live list that getTokens returns.
 */
package com.ralnoro.ta.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data Transfer Object of a document: its text as a list of plain and marked tokens.
 */
public class DocumentDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private Double relevance;
	private String sentiment;
	private Boolean isTruncated;
	/**
	 * Starts empty; the token order is the order in which callers append them.
	 */
	private List<TokenDTO> tokens = new ArrayList<TokenDTO>();

	/**
	 * There is no no-argument constructor, so every instance carries the ID it was built with.
	 */
	public DocumentDTO(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public Double getRelevance() {
		return relevance;
	}

	public void setRelevance(Double relevance) {
		this.relevance = relevance;
	}

	public String getSentiment() {
		return sentiment;
	}

	public void setSentiment(String sentiment) {
		this.sentiment = sentiment;
	}

	public Boolean getIsTruncated() {
		return isTruncated;
	}

	public void setIsTruncated(Boolean isTruncated) {
		this.isTruncated = isTruncated;
	}

	public List<TokenDTO> getTokens() {
		return tokens;
	}
}
