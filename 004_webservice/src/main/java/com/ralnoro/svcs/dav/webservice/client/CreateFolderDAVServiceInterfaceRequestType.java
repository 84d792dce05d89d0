package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

/**
 * <p>Java class for CreateFolderDAVServiceInterfaceRequestType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="CreateFolderDAVServiceInterfaceRequestType">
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
@javax.xml.bind.annotation.XmlType(name = "CreateFolderDAVServiceInterfaceRequestType", propOrder = {
		"objectPath"
})
public class CreateFolderDAVServiceInterfaceRequestType
		implements Serializable
{

	// A fixed serialVersionUID keeps Java-serialized copies compatible; change it only if the
	// field layout changes incompatibly, or older streams will fail to deserialize.
	private final static long serialVersionUID = 1L;
	// Marked required, so the schema expects an objectPath element, yet a null set here still
	// passes Java validation here.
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
		// May be null when the field was never set or the element was absent on unmarshal.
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
		// Stores the reference as given, with no null or format check.
		this.objectPath = value;
	}

}
