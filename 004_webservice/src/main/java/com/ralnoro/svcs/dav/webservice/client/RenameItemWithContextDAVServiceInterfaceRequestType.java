/*
 * Request message holding a path, a new name and a destroyContext flag, bound by JAXB through the
 * fields; propOrder sets the element order objectPath, newName, destroyContext and must name every
 * bound field, or JAXB rejects the class.
 */
package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RenameItemWithContextDAVServiceInterfaceRequestType", propOrder = {"objectPath", "newName", "destroyContext"})
public class RenameItemWithContextDAVServiceInterfaceRequestType
  implements Serializable
{
	private static final long serialVersionUID = 1L;
  // Both strings are required in the schema, but neither setter checks its argument.
  @XmlElement(required=true)
  protected String objectPath;
  @XmlElement(required=true)
  protected String newName;
  // Unannotated primitive, bound through field access and false until set.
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
