package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

/**
 * <p>Java class for GetFolderSizeDAVServiceInterfaceResponseType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="GetFolderSizeDAVServiceInterfaceResponseType">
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
@javax.xml.bind.annotation.XmlType(name = "GetFolderSizeDAVServiceInterfaceResponseType", propOrder = {
		"folderSize"
})
public class GetFolderSizeDAVServiceInterfaceResponseType
		implements Serializable
{

	// Kept constant so serialized responses stay readable.
	private final static long serialVersionUID = 1L;
	// Primitive long, so a missing element reads as 0, the same as an empty size.
	protected long folderSize;

	/**
	 * Gets the value of the folderSize property.
	 */
	public long getFolderSize()
	{
		// Returns 0 when unset, which matches a genuine zero size.
		return folderSize;
	}

	/**
	 * Sets the value of the folderSize property.
	 */
	public void setFolderSize(long value)
	{
		// Any long is accepted, including negatives; there is no range check.
		this.folderSize = value;
	}

}
