/*
 * Request message with a single path element, marshalled and unmarshalled by JAXB through the
 * objectPath field rather than the accessors.
 */
package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ItemExistsDAVServiceInterfaceRequestType", propOrder = { "objectPath"})
public class ItemExistsDAVServiceInterfaceRequestType
  implements Serializable
{
	private static final long serialVersionUID = 1L;
  // Declared required for the schema; no check here rejects a null or empty path.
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
