package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

/**
 * <p>Java class for GetItemDAVServiceInterfaceResponseType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="GetItemDAVServiceInterfaceResponseType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="content" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@javax.xml.bind.annotation.XmlType(name = "GetItemDAVServiceInterfaceResponseType", propOrder = {
		"content"
})
public class GetItemDAVServiceInterfaceResponseType
		implements Serializable
{

	// Constant serialVersionUID keeps serialized instances readable.
	private final static long serialVersionUID = 1L;
	// Sent as base64Binary; for example 6 bytes become 8 characters, and null is still possible
	// despite required.
	@javax.xml.bind.annotation.XmlElement(required = true)
	protected byte[] content;

	/**
	 * Gets the value of the content property.
	 *
	 * @return possible object is
	 * byte[]
	 */
	public byte[] getContent()
	{
		// Returns the internal array, not a copy, so caller edits change this object.
		return content;
	}

	/**
	 * Sets the value of the content property.
	 *
	 * @param value allowed object is
	 * byte[]
	 */
	public void setContent(byte[] value)
	{
		// The cast has no effect; the array is kept by reference and later caller edits show
		// through.
		this.content = ((byte[]) value);
	}

}
