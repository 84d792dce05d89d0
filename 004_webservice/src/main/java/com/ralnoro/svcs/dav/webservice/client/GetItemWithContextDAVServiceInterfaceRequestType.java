/*
 * Request message pairing a required path with a destroyContext flag; JAXB reads the fields
 * directly and emits them in propOrder, path first.
 */
package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GetItemWithContextDAVServiceInterfaceRequestType", propOrder = { "objectPath", "destroyContext"})
public class GetItemWithContextDAVServiceInterfaceRequestType
  implements Serializable
{
	private static final long serialVersionUID = 1L;
  // Required only at schema level; setObjectPath stores null without complaint.
  @XmlElement(required=true)
  protected String objectPath;
  // Primitive boolean, so an unset flag goes out as false.
  protected boolean destroyContext;
  
  public String getObjectPath()
  {
    return objectPath;
  }


  public void setObjectPath(String value)
  {
    objectPath = value;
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
