package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

/**
 * <p>Java class for DeleteItemDAVServiceInterfaceRequestType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="DeleteItemDAVServiceInterfaceRequestType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="objectPath" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@javax.xml.bind.annotation.XmlType(name = "DeleteItemDAVServiceInterfaceRequestType", propOrder = {
		"objectPath"
})
public class DeleteItemDAVServiceInterfaceRequestType
		implements Serializable
{

	// Fixed serialVersionUID; change it only with an incompatible field change.
	private final static long serialVersionUID = 1L;
	// Required by the schema, yet the Java field may still hold null.
	@javax.xml.bind.annotation.XmlElement(required = true)
	protected String objectPath;

	/**
	 * Gets the value of the objectPath property.
	 *
	 * @return possible object is
	 * {@link String }
	 */
	public String getObjectPath()
	{
		// May be null if never set or absent when unmarshalled.
		return objectPath;
	}

	/**
	 * Sets the value of the objectPath property.
	 *
	 * @param value allowed object is
	 * {@link String }
	 */
	public void setObjectPath(String value)
	{
		// Stores the given reference without any check.
		this.objectPath = value;
	}

}
