package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

/**
 * <p>Java class for FolderExistsDAVServiceInterfaceResponseType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="FolderExistsDAVServiceInterfaceResponseType">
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
@javax.xml.bind.annotation.XmlType(name = "FolderExistsDAVServiceInterfaceResponseType", propOrder = {
		"folderExists"
})
public class FolderExistsDAVServiceInterfaceResponseType
		implements Serializable
{

	// Kept fixed so serialized responses stay compatible.
	private final static long serialVersionUID = 1L;
	// Primitive, so a missing element reads as false, the same as "does not exist".
	protected boolean folderExists;

	/**
	 * Gets the value of the folderExists property.
	 */
	public boolean isFolderExists()
	{
		// False when unset, which cannot be told from a real negative.
		return folderExists;
	}

	/**
	 * Sets the value of the folderExists property.
	 */
	public void setFolderExists(boolean value)
	{
		// Assigned directly; there is no null state for this field.
		this.folderExists = value;
	}

}
