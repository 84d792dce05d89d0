package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

/**
 * <p>Java class for CreateFolderWithContextDAVServiceInterfaceRequestType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="CreateFolderWithContextDAVServiceInterfaceRequestType">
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
@javax.xml.bind.annotation.XmlType(name = "CreateFolderWithContextDAVServiceInterfaceRequestType", propOrder = {
		"objectPath",
		"destroyContext"
})
public class CreateFolderWithContextDAVServiceInterfaceRequestType
		implements Serializable
{

	// Kept fixed so serialized instances stay readable across rebuilds; bump it only on an
	// incompatible field change.
	private final static long serialVersionUID = 1L;
	// Required in the schema, but nothing in this class stops objectPath from being null.
	@javax.xml.bind.annotation.XmlElement(required = true)
	protected String objectPath;
	// A primitive boolean, so it can never be null and defaults to false when unset or absent; a
	// caller cannot tell unset from false.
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
		// Returns false unless set, because the primitive field defaults to false.
		return destroyContext;
	}

	/**
	 * Sets the value of the destroyContext property.
	 */
	public void setDestroyContext(boolean value)
	{
		// Stored as is; the propOrder puts this element after objectPath on the wire.
		this.destroyContext = value;
	}

}
