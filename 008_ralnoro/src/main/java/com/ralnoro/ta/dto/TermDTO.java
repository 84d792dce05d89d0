/*
 * Serializable term in one of two shapes, chosen by constructor. The first shape is a flat term
 * with weight and absolute weight. The second is a node in a hierarchy, with a parent, a key and a
 * parent flag. Whatever the chosen constructor does not set stays null. Children are added through
 * the live list from getChildren.
 */
package com.ralnoro.ta.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A term of a project: its value, role, document count and weight, or its place in the term hierarchy.
 */
public class TermDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String value;
	private String role;
	private Integer numDocuments;
	private Double weight;
	private Double absoluteWeight;
	private TermDTO parent;
	private Integer key;
	private Boolean isParent;
	private List<TermDTO> children = new ArrayList<TermDTO>();

	/**
	 * Builds the weighted form; parent, key and isParent stay null.
	 */
	public TermDTO(String value, String role, Integer numDocuments, Double weight, Double absoluteWeight) {
		this.value = value;
		this.role = role;
		this.numDocuments = numDocuments;
		this.weight = weight;
		this.absoluteWeight = absoluteWeight;
	}

	/**
	 * Builds the hierarchy form; weight and absoluteWeight stay null. Passing a parent here does
	 * not add this term to that parent's children.
	 */
	public TermDTO(String value, String role, Integer numDocuments, TermDTO parent, Integer key, Boolean isParent) {
		this.value = value;
		this.role = role;
		this.numDocuments = numDocuments;
		this.parent = parent;
		this.key = key;
		this.isParent = isParent;
	}

	public String getValue() {
		return value;
	}

	public String getRole() {
		return role;
	}

	public Integer getNumDocuments() {
		return numDocuments;
	}

	public Double getWeight() {
		return weight;
	}

	public Double getAbsoluteWeight() {
		return absoluteWeight;
	}

	public TermDTO getParent() {
		return parent;
	}

	public Integer getKey() {
		return key;
	}

	public Boolean getIsParent() {
		return isParent;
	}

	/**
	 * Starts empty in both forms; neither constructor adds children.
	 */
	public List<TermDTO> getChildren() {
		return children;
	}
}
