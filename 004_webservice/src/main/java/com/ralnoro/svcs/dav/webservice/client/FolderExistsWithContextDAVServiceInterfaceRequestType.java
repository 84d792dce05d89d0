package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

/**
 * <p>Java class for FolderExistsWithContextDAVServiceInterfaceRequestType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="FolderExistsWithContextDAVServiceInterfaceRequestType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="objectPath" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="destroyContext" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@javax.xml.bind.annotation.XmlType(name = "FolderExistsWithContextDAVServiceInterfaceRequestType", propOrder = {
		"objectPath",
		"destroyContext"
})
public class FolderExistsWithContextDAVServiceInterfaceRequestType
		implements Serializable
{

	// Constant serialVersionUID for serialization compatibility.
	private final static long serialVersionUID = 1L;
	// Required in the schema, yet null is not rejected here.
	@javax.xml.bind.annotation.XmlElement(required = true)
	protected String objectPath;
	// Primitive default false, always marshalled after objectPath.
	protected boolean destroyContext;

	/**
	 * Gets the value of the objectPath property.
	 *
	 * @return possible object is
	 * {@link String }
	 */
	public String getObjectPath()
	{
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
		this.objectPath = value;
	}

	/**
	 * Gets the value of the destroyContext property.
	 */
	public boolean isDestroyContext()
	{
		// False unless explicitly set.
		return destroyContext;
	}

	/**
	 * Sets the value of the destroyContext property.
	 */
	public void setDestroyContext(boolean value)
	{
		// Sent after objectPath, as propOrder fixes.
		this.destroyContext = value;
	}

}
