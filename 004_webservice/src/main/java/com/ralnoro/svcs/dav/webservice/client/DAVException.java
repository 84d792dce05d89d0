package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

/**
 * <p>Java class for anonymous complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 * <p/>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="message" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@javax.xml.bind.annotation.XmlType(name = "", propOrder = {
		"message"
})
@javax.xml.bind.annotation.XmlRootElement(name = "DAVException")
public class DAVException
		implements Serializable
{

	// Fixed serialVersionUID; keep it stable unless the field layout changes incompatibly.
	private final static long serialVersionUID = 1L;
	// Required in the fault schema, but message may still be null if never set.
	@javax.xml.bind.annotation.XmlElement(required = true)
	protected String message;

	/**
	 * Gets the value of the message property.
	 *
	 * @return possible object is
	 * {@link String }
	 */
	public String getMessage()
	{
		// May be null when the fault arrived without a message or it was never set.
		return message;
	}

	/**
	 * Sets the value of the message property.
	 *
	 * @param value allowed object is
	 * {@link String }
	 */
	public void setMessage(String value)
	{
		this.message = value;
	}

}
