/*
 * Request message combining a path, a new name and a destroyContext flag; JAXB binds the fields
 * directly and propOrder fixes their XML order as objectPath, newName, destroyContext, whatever
 * order the Java declarations take.
 */
package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RenameFolderWithContextDAVServiceInterfaceRequestType", propOrder = {"objectPath", "newName", "destroyContext"})
public class RenameFolderWithContextDAVServiceInterfaceRequestType
  implements Serializable
{
	private static final long serialVersionUID = 1L;
  // Required only in the generated schema; nothing here rejects null.
  @XmlElement(required=true)
  protected String objectPath;
  @XmlElement(required=true)
  protected String newName;
  // Primitive, so an unset flag is sent as false.
  protected boolean destroyContext;
  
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


  public boolean isDestroyContext()
  {
    return destroyContext;
  }


  public void setDestroyContext(boolean value)
  {
    destroyContext = value;
  }
}
