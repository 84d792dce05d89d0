/*
 * Serializable carrier for one category: its identity, project, place in a tree, document count,
 * validation state and true/false positive and negative counts with their percentages. Id and name
 * can only be set through the two-argument constructor; every other scalar has a setter, and the
 * children list is filled through the list that getChildren returns. All fields except the child
 * list are object types, so each stays null until someone sets it.
 */
package com.ralnoro.ta.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data Transfer Object of a category; children are filled on request.
 */
public class CategoryDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String value;
	private String projectId;
	/**
	 * The parent link and the children list are kept apart. Setting a parent does not add this
	 * category to that parent's children, and adding a child does not set its parent.
	 */
	private CategoryDTO parent;
	/**
	 * Starts empty rather than null, so callers can add to it at once.
	 */
	private List<CategoryDTO> children = new ArrayList<CategoryDTO>();
	private Integer numDocuments;
	private Boolean valid;
	private String validationMessage;
	private Boolean validationNeeded;
	private Boolean hasInvalidChild;
	/**
	 * The three counts and the three percentages are stored separately. Nothing here derives a
	 * percentage from the counts, so setting one leaves the other unchanged.
	 */
	private Integer truePositive;
	private Integer falsePositive;
	private Integer falseNegative;
	private Double truePositivePercent;
	private Double falsePositivePercent;
	private Double falseNegativePercent;

	/**
	 * Leaves id and name null, and no setter can fill them later.
	 */
	public CategoryDTO() {
	}

	public CategoryDTO(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public CategoryDTO getParent() {
		return parent;
	}

	public void setParent(CategoryDTO parent) {
		this.parent = parent;
	}

	/**
	 * Returns the live list, not a copy; changes the caller makes show up in this object.
	 */
	public List<CategoryDTO> getChildren() {
		return children;
	}

	public Integer getNumDocuments() {
		return numDocuments;
	}

	public void setNumDocuments(Integer numDocuments) {
		this.numDocuments = numDocuments;
	}

	public Boolean getValid() {
		return valid;
	}

	public void setValid(Boolean valid) {
		this.valid = valid;
	}

	public String getValidationMessage() {
		return validationMessage;
	}

	public void setValidationMessage(String validationMessage) {
		this.validationMessage = validationMessage;
	}

	public Boolean getValidationNeeded() {
		return validationNeeded;
	}

	public void setValidationNeeded(Boolean validationNeeded) {
		this.validationNeeded = validationNeeded;
	}

	public Boolean getHasInvalidChild() {
		return hasInvalidChild;
	}

	public void setHasInvalidChild(Boolean hasInvalidChild) {
		this.hasInvalidChild = hasInvalidChild;
	}

	public Integer getTruePositive() {
		return truePositive;
	}

	public void setTruePositive(Integer truePositive) {
		this.truePositive = truePositive;
	}

	public Integer getFalsePositive() {
		return falsePositive;
	}

	public void setFalsePositive(Integer falsePositive) {
		this.falsePositive = falsePositive;
	}

	public Integer getFalseNegative() {
		return falseNegative;
	}

	public void setFalseNegative(Integer falseNegative) {
		this.falseNegative = falseNegative;
	}

	public Double getTruePositivePercent() {
		return truePositivePercent;
	}

	public void setTruePositivePercent(Double truePositivePercent) {
		this.truePositivePercent = truePositivePercent;
	}

	public Double getFalsePositivePercent() {
		return falsePositivePercent;
	}

	public void setFalsePositivePercent(Double falsePositivePercent) {
		this.falsePositivePercent = falsePositivePercent;
	}

	public Double getFalseNegativePercent() {
		return falseNegativePercent;
	}

	public void setFalseNegativePercent(Double falseNegativePercent) {
		this.falseNegativePercent = falseNegativePercent;
	}
}
