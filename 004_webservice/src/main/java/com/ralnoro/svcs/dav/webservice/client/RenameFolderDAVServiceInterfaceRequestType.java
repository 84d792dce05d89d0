/*
 * Request message carrying a path and a new name, both bound by JAXB from the fields and written
 * in propOrder: objectPath, then newName.
 */
package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RenameFolderDAVServiceInterfaceRequestType", propOrder = { "objectPath", "newName"})
public class RenameFolderDAVServiceInterfaceRequestType
  implements Serializable
{
	private static final long serialVersionUID = 1L;
  // Required in the schema; setObjectPath stores null unchecked.
  @XmlElement(required=true)
  protected String objectPath;
  // Also required, and setNewName likewise takes any string as given.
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
