/*
 * Request message with a path and a destroyContext flag, bound field by field by JAXB in the order
 * objectPath, destroyContext that propOrder sets.
 */
package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ItemExistsWithContextDAVServiceInterfaceRequestType", propOrder = { "objectPath", "destroyContext"})
public class ItemExistsWithContextDAVServiceInterfaceRequestType
  implements Serializable
{
	private static final long serialVersionUID = 1L;
  // Required in the schema, though setObjectPath accepts any value including null.
  @XmlElement(required=true)
  protected String objectPath;
  // Bound even without an annotation because of field access; as a primitive it defaults to false.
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
