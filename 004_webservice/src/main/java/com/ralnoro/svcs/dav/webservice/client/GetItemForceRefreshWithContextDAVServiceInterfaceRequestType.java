/*
 * Request message carrying a path plus a destroyContext flag, bound by JAXB through its fields;
 * propOrder fixes the XML order as objectPath then destroyContext, so reordering the Java
 * declarations leaves the wire format unchanged.
 */
package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GetItemForceRefreshWithContextDAVServiceInterfaceRequestType", propOrder = { "objectPath", "destroyContext"})
public class GetItemForceRefreshWithContextDAVServiceInterfaceRequestType
  implements Serializable
{
	private static final long serialVersionUID = 1L;
  @XmlElement(required=true)
  protected String objectPath;
  // Primitive, so it is false until set and cannot be absent as null.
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
