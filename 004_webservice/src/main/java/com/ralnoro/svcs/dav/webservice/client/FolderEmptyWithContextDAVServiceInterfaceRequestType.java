package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

/**
 * <p>Java class for FolderEmptyWithContextDAVServiceInterfaceRequestType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="FolderEmptyWithContextDAVServiceInterfaceRequestType">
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
@javax.xml.bind.annotation.XmlType(name = "FolderEmptyWithContextDAVServiceInterfaceRequestType", propOrder = {
		"objectPath",
		"destroyContext"
})
public class FolderEmptyWithContextDAVServiceInterfaceRequestType
		implements Serializable
{

	// Kept constant for serialization compatibility.
	private final static long serialVersionUID = 1L;
	// Schema-required, but null still passes the Java setter.
	@javax.xml.bind.annotation.XmlElement(required = true)
	protected String objectPath;
	// Primitive default false; always present on the wire.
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
		// Follows objectPath in the marshalled order.
		this.destroyContext = value;
	}

}
