/*
 * Request message carrying a path and the byte content to send, bound by JAXB from the fields;
 * content travels as base64 text after objectPath.
 */
package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UpdateItemDAVServiceInterfaceRequestType", propOrder = {"objectPath", "content"})
public class UpdateItemDAVServiceInterfaceRequestType
  implements Serializable
{
	private static final long serialVersionUID = 1L;
  @XmlElement(required=true)
  protected String objectPath;
  // Required in the schema, though setContent accepts null.
  @XmlElement(required=true)
  protected byte[] content;
  
  public String getObjectPath()
  {
    return objectPath;
  }


  public void setObjectPath(String value)
  {
    objectPath = value;
  }


  public byte[] getContent()
  {
    return content;
  }


  public void setContent(byte[] value)
  {
	    // Keeps the caller's array rather than a copy, so edits made to it before marshalling are
	    // sent.
	    content = (byte[])value;
  }
}
