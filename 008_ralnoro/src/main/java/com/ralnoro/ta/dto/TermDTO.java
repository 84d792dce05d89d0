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

	public TermDTO() {
	}

	public TermDTO(String value, String role, Integer numDocuments, Double weight, Double absoluteWeight) {
		this.value = value;
		this.role = role;
		this.numDocuments = numDocuments;
		this.weight = weight;
		this.absoluteWeight = absoluteWeight;
	}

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

	public void setValue(String value) {
		this.value = value;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public Integer getNumDocuments() {
		return numDocuments;
	}

	public void setNumDocuments(Integer numDocuments) {
		this.numDocuments = numDocuments;
	}

	public Double getWeight() {
		return weight;
	}

	public void setWeight(Double weight) {
		this.weight = weight;
	}

	public Double getAbsoluteWeight() {
		return absoluteWeight;
	}

	public void setAbsoluteWeight(Double absoluteWeight) {
		this.absoluteWeight = absoluteWeight;
	}

	public TermDTO getParent() {
		return parent;
	}

	public void setParent(TermDTO parent) {
		this.parent = parent;
	}

	public Integer getKey() {
		return key;
	}

	public void setKey(Integer key) {
		this.key = key;
	}

	public Boolean getIsParent() {
		return isParent;
	}

	public void setIsParent(Boolean isParent) {
		this.isParent = isParent;
	}

	public List<TermDTO> getChildren() {
		return children;
	}

	public void setChildren(List<TermDTO> children) {
		this.children = children;
	}
}
