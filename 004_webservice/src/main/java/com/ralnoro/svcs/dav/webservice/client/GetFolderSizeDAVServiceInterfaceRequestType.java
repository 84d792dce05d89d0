package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

/**
 * <p>Java class for GetFolderSizeDAVServiceInterfaceRequestType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="GetFolderSizeDAVServiceInterfaceRequestType">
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
@javax.xml.bind.annotation.XmlType(name = "GetFolderSizeDAVServiceInterfaceRequestType", propOrder = {
		"objectPath"
})
public class GetFolderSizeDAVServiceInterfaceRequestType
		implements Serializable
{

	// Fixed serialVersionUID; change it only on an incompatible field change.
	private final static long serialVersionUID = 1L;
	// Required by the schema, but null can still be set in Java.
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
		// Null until set or when the element was absent on unmarshal.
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
		// Stored as given with no validation of the path.
		this.objectPath = value;
	}

}
