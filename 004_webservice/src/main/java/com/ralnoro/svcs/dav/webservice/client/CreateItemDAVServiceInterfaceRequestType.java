package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

/**
 * <p>Java class for CreateItemDAVServiceInterfaceRequestType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="CreateItemDAVServiceInterfaceRequestType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="objectPath" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="content" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@javax.xml.bind.annotation.XmlType(name = "CreateItemDAVServiceInterfaceRequestType", propOrder = {
		"objectPath",
		"content"
})
public class CreateItemDAVServiceInterfaceRequestType
		implements Serializable
{

	// Fixed serialVersionUID; changing it breaks reading previously serialized instances.
	private final static long serialVersionUID = 1L;
	// Required by the schema, though a null value is still accepted by the setter.
	@javax.xml.bind.annotation.XmlElement(required = true)
	protected String objectPath;
	// Marshalled as base64Binary text, so the wire form is about four thirds the byte length; for
	// example 300 bytes become 400 characters.
	@javax.xml.bind.annotation.XmlElement(required = true)
	protected byte[] content;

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
	 * Gets the value of the content property.
	 *
	 * @return possible object is
	 * byte[]
	 */
	public byte[] getContent()
	{
		// Returns the stored array itself, so changes by the caller show through in this object.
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
		// The cast is a no-op; the array is kept by reference, not copied, so later edits by the
		// caller alter what is sent.
		this.content = ((byte[]) value);
	}

}
