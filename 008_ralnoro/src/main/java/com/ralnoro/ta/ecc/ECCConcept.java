/*
 * Mutable serializable bean for one concept read from an ECC concept file. Every field is kept as
 * text or Boolean as given, with no parsing.
 */
package com.ralnoro.ta.ecc;

import java.io.Serializable;

/**
 * A concept read from the concept file of an ECC project.
 */
public class ECCConcept implements Serializable {
	private static final long serialVersionUID = 1L;

	private String stringId;
	private String definition;
	private String definitionType;
	private String displayName;
	/**
	 * Dates stay as strings exactly as passed in. They have setters but no getters in this class.
	 */
	private String creationDate;
	private String modificationDate;
	/**
	 * Priority is a String here, unlike the Integer priority in ConceptDTO.
	 */
	private String priority;
	/**
	 * isHidden starts false, while caseSensitive starts null until set.
	 */
	private Boolean isHidden = false;
	private Boolean caseSensitive;

	/**
	 * Every field is filled through setters after construction.
	 */
	public ECCConcept() {
	}

	public String getStringId() {
		return stringId;
	}

	public void setStringId(String stringId) {
		this.stringId = stringId;
	}

	public String getDefinition() {
		return definition;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public String getDefinitionType() {
		return definitionType;
	}

	public void setDefinitionType(String definitionType) {
		this.definitionType = definitionType;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public void setModificationDate(String modificationDate) {
		this.modificationDate = modificationDate;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public Boolean getIsHidden() {
		return isHidden;
	}

	public void setIsHidden(Boolean isHidden) {
		this.isHidden = isHidden;
	}

	public Boolean getCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(Boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}
}
