/*
 * Response message carrying one boolean answer, read and written by JAXB through the field.
 */
package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ItemExistsDAVServiceInterfaceResponseType", propOrder = {"itemExists"})
public class ItemExistsDAVServiceInterfaceResponseType
  implements Serializable
{
	private static final long serialVersionUID = 1L;
  // Bound without @XmlElement because field access covers every non-static, non-transient field;
  // it is false until set.
  protected boolean itemExists;
  
  public boolean isItemExists()
  {
    return itemExists;
  }


  public void setItemExists(boolean value)
  {
    itemExists = value;
  }
}
