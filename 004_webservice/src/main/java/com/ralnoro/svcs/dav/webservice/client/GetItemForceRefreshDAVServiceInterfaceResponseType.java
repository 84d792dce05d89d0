/*
 * Holds the byte content returned in a response message, which JAXB binds as a base64-encoded
 * element and fills through the field, bypassing setContent.
 */
package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GetItemForceRefreshDAVServiceInterfaceResponseType", propOrder = {"content"})
public class GetItemForceRefreshDAVServiceInterfaceResponseType
  implements Serializable
{
	private static final long serialVersionUID = 1L;
  @XmlElement(required=true)
  protected byte[] content;
  
  public byte[] getContent()
  {
    return content;
  }


  public void setContent(byte[] value)
  {
	    // Keeps the caller's array, not a copy, so later edits to that array change this message.
	    content = (byte[])value;
  }
}
