/*
 * Holds the one path string of a request message for JAXB; with field access the objectPath field
 * is read and written directly when marshalling, not through the getter and setter.
 */
package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GetItemForceRefreshDAVServiceInterfaceRequestType", propOrder = { "objectPath"})
public class GetItemForceRefreshDAVServiceInterfaceRequestType
  implements Serializable
{
	private static final long serialVersionUID = 1L;
  // Required in the schema, yet setObjectPath accepts null unchecked.
  @XmlElement(required=true)
  protected String objectPath;
  
  public String getObjectPath()
  {
    return objectPath;
  }


  public void setObjectPath(String value)
  {
    objectPath = value;
  }
}
