package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

/**
 * <p>Java class for FolderExistsWithContextDAVServiceInterfaceResponseType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="FolderExistsWithContextDAVServiceInterfaceResponseType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="folderExists" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@javax.xml.bind.annotation.XmlType(name = "FolderExistsWithContextDAVServiceInterfaceResponseType", propOrder = {
		"folderExists"
})
public class FolderExistsWithContextDAVServiceInterfaceResponseType
		implements Serializable
{

	// Fixed serialVersionUID; keep it while the fields stay compatible.
	private final static long serialVersionUID = 1L;
	// Primitive, so an absent element unmarshals as false, the same as "does not exist".
	protected boolean folderExists;

	/**
	 * Gets the value of the folderExists property.
	 */
	public boolean isFolderExists()
	{
		// Returns false when never set, like a genuine negative answer.
		return folderExists;
	}

	/**
	 * Sets the value of the folderExists property.
	 */
	public void setFolderExists(boolean value)
	{
		// Assigned directly; no null state exists.
		this.folderExists = value;
	}

}
