/*
 * Serializable carrier for one concept: its identity, optional value, project, tree links, flags,
 * priority, document count and validation state. Id, name and value are set only by the
 * constructors. The rest have setters. The boolean flags use primitive booleans, with both a get
 * and an is accessor reading the same field. The children list is exposed live through
 * getChildren.
 */
package com.ralnoro.ta.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data Transfer Object of a concept. Its fields are read by name (ConceptService.updateProperty), so they are declared in this class.
 */
public class ConceptDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String value;
	private String projectId;
	/**
	 * As in the other tree carriers, the parent and the children are not kept in sync by this
	 * class.
	 */
	private ConceptDTO parent;
	private List<ConceptDTO> children = new ArrayList<ConceptDTO>();
	/**
	 * Primitive flags default to false, except enabled.
	 */
	private boolean preDefined;
	/**
	 * Starts true, so a freshly built concept counts as enabled until set otherwise.
	 */
	private boolean enabled = true;
	private boolean caseSensitive;
	/**
	 * An Integer, so an unset priority is null rather than zero.
	 */
	private Integer priority;
	private Integer numDocuments;
	private Boolean hasInvalidChild;
	private Boolean valid;
	private String validationMessage;
	private boolean validationNeeded;

	public ConceptDTO() {
	}

	public ConceptDTO(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * The only way to set value; the other constructors leave it null.
	 */
	public ConceptDTO(String id, String name, String value) {
		this.id = id;
		this.name = name;
		this.value = value;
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

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public ConceptDTO getParent() {
		return parent;
	}

	public void setParent(ConceptDTO parent) {
		this.parent = parent;
	}

	/**
	 * Returns the live list, so adding to it changes this concept.
	 */
	public List<ConceptDTO> getChildren() {
		return children;
	}

	public boolean getPreDefined() {
		return preDefined;
	}

	public void setPreDefined(boolean preDefined) {
		this.preDefined = preDefined;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean getCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public Integer getNumDocuments() {
		return numDocuments;
	}

	public void setNumDocuments(Integer numDocuments) {
		this.numDocuments = numDocuments;
	}

	public Boolean getHasInvalidChild() {
		return hasInvalidChild;
	}

	public void setHasInvalidChild(Boolean hasInvalidChild) {
		this.hasInvalidChild = hasInvalidChild;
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

	public boolean getValidationNeeded() {
		return validationNeeded;
	}

	public void setValidationNeeded(boolean validationNeeded) {
		this.validationNeeded = validationNeeded;
	}

	/**
	 * Reads the same field as getEnabled; the two can never disagree.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public boolean isValidationNeeded() {
		return validationNeeded;
	}

}
