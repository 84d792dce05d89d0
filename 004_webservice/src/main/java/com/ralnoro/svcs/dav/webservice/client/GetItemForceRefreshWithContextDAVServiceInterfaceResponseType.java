/*
 * Response message holding byte content that JAXB marshals as base64 text through the content
 * field.
 */
package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GetItemForceRefreshWithContextDAVServiceInterfaceResponseType", propOrder = {"content"})
public class GetItemForceRefreshWithContextDAVServiceInterfaceResponseType
  implements Serializable
{
	private static final long serialVersionUID = 1L;
  // Required in the schema, but nothing here stops content from being null.
  @XmlElement(required=true)
  protected byte[] content;
  
  public byte[] getContent()
  {
    return content;
  }


  public void setContent(byte[] value)
  {
	    // The array reference is kept as given, so the sender and this object share it.
	    content = (byte[])value;
  }
}
