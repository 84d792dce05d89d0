/*
 * Request message with a path and a new name, marshalled by JAXB straight from the fields in the
 * propOrder sequence objectPath, newName.
 */
package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RenameItemDAVServiceInterfaceRequestType", propOrder = { "objectPath", "newName"})
public class RenameItemDAVServiceInterfaceRequestType
  implements Serializable
{
	private static final long serialVersionUID = 1L;
  // Schema-level requirement only: setObjectPath accepts null.
  @XmlElement(required=true)
  protected String objectPath;
  // Same for newName; the string is kept exactly as passed, with no trimming or checks.
  @XmlElement(required=true)
  protected String newName;
  
  public String getObjectPath()
  {
    return objectPath;
  }


  public void setObjectPath(String value)
  {
    objectPath = value;
  }


  public String getNewName()
  {
    return newName;
  }


  public void setNewName(String value)
  {
    newName = value;
  }
}
