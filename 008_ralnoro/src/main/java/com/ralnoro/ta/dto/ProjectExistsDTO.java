package com.ralnoro.ta.dto;

import java.io.Serializable;

/**
 * A Data Transfer Object to set values when checking if a project exists.
 *
 */
public class ProjectExistsDTO implements Serializable {

	/**
	 * Wrapper Booleans, so each flag may be null when it was never checked, which differs from
	 * false.
	 */
	private Boolean exists;
	private Boolean folderExists;
	private Boolean metadataFolderExists;

	/**
	 * Leaves all three flags null.
	 */
	public ProjectExistsDTO() {}

	/**
	 * Sets only the overall flag; folderExists and metadataFolderExists stay null.
	 */
	public ProjectExistsDTO(Boolean exists) {
		this.exists = exists;
	}

	/**
	 * @return the exists
	 */
	public Boolean getExists() {
		return exists;
	}

	/**
	 * @param exists the exists to set
	 */
	public void setExists(Boolean exists) {
		this.exists = exists;
	}

	/**
	 * @return the folderExists
	 */
	public Boolean getFolderExists() {
		return folderExists;
	}

	/**
	 * @param folderExists the folderExists to set
	 */
	public void setFolderExists(Boolean folderExists) {
		this.folderExists = folderExists;
	}

	/**
	 * @return the metadataFolderExists
	 */
	public Boolean getMetadataFolderExists() {
		return metadataFolderExists;
	}

	/**
	 * @param metadataFolderExists the metadataFolderExists to set
	 */
	public void setMetadataFolderExists(Boolean metadataFolderExists) {
		this.metadataFolderExists = metadataFolderExists;
	}

}
