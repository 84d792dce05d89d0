package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

/**
 * <p>Java class for CreateItemWithContextDAVServiceInterfaceRequestType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="CreateItemWithContextDAVServiceInterfaceRequestType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="objectPath" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="content" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
 *         &lt;element name="destroyContext" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@javax.xml.bind.annotation.XmlType(name = "CreateItemWithContextDAVServiceInterfaceRequestType", propOrder = {
		"objectPath",
		"content",
		"destroyContext"
})
public class CreateItemWithContextDAVServiceInterfaceRequestType
		implements Serializable
{

	// Fixed serialVersionUID keeps serialized forms compatible until fields change incompatibly.
	private final static long serialVersionUID = 1L;
	// Required element; the setter still permits null.
	@javax.xml.bind.annotation.XmlElement(required = true)
	protected String objectPath;
	// Encoded as base64 on the wire, growing by a third; for example 3 bytes encode to 4
	// characters.
	@javax.xml.bind.annotation.XmlElement(required = true)
	protected byte[] content;
	// Primitive, so it defaults to false and is always written; there is no absent state.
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
	 * Gets the value of the content property.
	 *
	 * @return possible object is
	 * byte[]
	 */
	public byte[] getContent()
	{
		// Hands back the internal array rather than a copy.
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
		// Keeps the caller's array by reference; mutating it afterwards changes this request.
		this.content = ((byte[]) value);
	}

	/**
	 * Gets the value of the destroyContext property.
	 */
	public boolean isDestroyContext()
	{
		return destroyContext;
	}

	/**
	 * Sets the value of the destroyContext property.
	 */
	public void setDestroyContext(boolean value)
	{
		// Serialized last, following objectPath and content as set by propOrder.
		this.destroyContext = value;
	}

}
