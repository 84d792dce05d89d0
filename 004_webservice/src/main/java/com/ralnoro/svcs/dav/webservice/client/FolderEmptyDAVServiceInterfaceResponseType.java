package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

/**
 * <p>Java class for FolderEmptyDAVServiceInterfaceResponseType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="FolderEmptyDAVServiceInterfaceResponseType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="folderEmpty" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@javax.xml.bind.annotation.XmlType(name = "FolderEmptyDAVServiceInterfaceResponseType", propOrder = {
		"folderEmpty"
})
public class FolderEmptyDAVServiceInterfaceResponseType
		implements Serializable
{

	// Fixed serialVersionUID keeps serialized responses readable.
	private final static long serialVersionUID = 1L;
	// Primitive, so a response missing this element reads as false rather than null.
	protected boolean folderEmpty;

	/**
	 * Gets the value of the folderEmpty property.
	 */
	public boolean isFolderEmpty()
	{
		// Returns false when unset, which looks the same as a non-empty folder.
		return folderEmpty;
	}

	/**
	 * Sets the value of the folderEmpty property.
	 */
	public void setFolderEmpty(boolean value)
	{
		// Assigned directly; no null state exists for this field.
		this.folderEmpty = value;
	}

}
