package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

/**
 * <p>Java class for GetFolderSizeWithContextDAVServiceInterfaceResponseType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="GetFolderSizeWithContextDAVServiceInterfaceResponseType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="folderSize" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@javax.xml.bind.annotation.XmlType(name = "GetFolderSizeWithContextDAVServiceInterfaceResponseType", propOrder = {
		"folderSize"
})
public class GetFolderSizeWithContextDAVServiceInterfaceResponseType
		implements Serializable
{

	// Fixed serialVersionUID; keep it stable while fields are compatible.
	private final static long serialVersionUID = 1L;
	// Primitive, so an absent element yields 0 rather than null.
	protected long folderSize;

	/**
	 * Gets the value of the folderSize property.
	 */
	public long getFolderSize()
	{
		// Returns 0 when never set, the same as a real zero size.
		return folderSize;
	}

	/**
	 * Sets the value of the folderSize property.
	 */
	public void setFolderSize(long value)
	{
		// Stored without any range check; negative values are kept.
		this.folderSize = value;
	}

}
