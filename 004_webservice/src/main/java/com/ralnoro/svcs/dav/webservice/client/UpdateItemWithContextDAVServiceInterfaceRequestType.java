/*
 * Request message with a path, byte content and a destroyContext flag; JAXB reads the fields
 * directly and writes them in the propOrder sequence objectPath, content, destroyContext, with the
 * bytes as base64.
 */
package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UpdateItemWithContextDAVServiceInterfaceRequestType", propOrder = { "objectPath", "content", "destroyContext"})
public class UpdateItemWithContextDAVServiceInterfaceRequestType
  implements Serializable
{
	private static final long serialVersionUID = 1L;
  @XmlElement(required=true)
  protected String objectPath;
  @XmlElement(required=true)
  protected byte[] content;
  // Primitive flag, so it goes out as false unless set.
  protected boolean destroyContext;
  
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
	    // Shares the caller's array; the cast makes no copy.
	    content = (byte[])value;
  }


  public boolean isDestroyContext()
  {
    return destroyContext;
  }


  public void setDestroyContext(boolean value)
  {
    destroyContext = value;
  }
}
