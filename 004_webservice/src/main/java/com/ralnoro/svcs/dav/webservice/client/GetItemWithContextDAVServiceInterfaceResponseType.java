/*
 * Response message whose only payload is the content byte array, marshalled by JAXB from the field
 * as base64 binary.
 */
package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GetItemWithContextDAVServiceInterfaceResponseType", propOrder = {"content"})
public class GetItemWithContextDAVServiceInterfaceResponseType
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
	    // Assigns the given array without copying; a null argument clears content despite
	    // required=true.
	    content = (byte[])value;
  }
}
