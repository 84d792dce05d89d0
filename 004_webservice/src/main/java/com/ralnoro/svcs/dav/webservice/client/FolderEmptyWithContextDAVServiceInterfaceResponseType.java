package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

/**
 * <p>Java class for FolderEmptyWithContextDAVServiceInterfaceResponseType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="FolderEmptyWithContextDAVServiceInterfaceResponseType">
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
@javax.xml.bind.annotation.XmlType(name = "FolderEmptyWithContextDAVServiceInterfaceResponseType", propOrder = {
		"folderEmpty"
})
public class FolderEmptyWithContextDAVServiceInterfaceResponseType
		implements Serializable
{

	// Fixed serialVersionUID; keep it stable across compatible changes.
	private final static long serialVersionUID = 1L;
	// Primitive, so an absent element unmarshals as false, the same as an explicit false.
	protected boolean folderEmpty;

	/**
	 * Gets the value of the folderEmpty property.
	 */
	public boolean isFolderEmpty()
	{
		// False when never set; indistinguishable from a real false answer.
		return folderEmpty;
	}

	/**
	 * Sets the value of the folderEmpty property.
	 */
	public void setFolderEmpty(boolean value)
	{
		// Assigned directly with no null state.
		this.folderEmpty = value;
	}

}
