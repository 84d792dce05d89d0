package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

/**
 * <p>Java class for FolderExistsDAVServiceInterfaceRequestType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="FolderExistsDAVServiceInterfaceRequestType">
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
@javax.xml.bind.annotation.XmlType(name = "FolderExistsDAVServiceInterfaceRequestType", propOrder = {
		"objectPath"
})
public class FolderExistsDAVServiceInterfaceRequestType
		implements Serializable
{

	// Fixed serialVersionUID; change only with an incompatible layout change.
	private final static long serialVersionUID = 1L;
	// Required by the schema, though the Java setter accepts null.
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
		// May be null if not set or missing on unmarshal.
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
		// Stored without any validation of the path.
		this.objectPath = value;
	}

}
