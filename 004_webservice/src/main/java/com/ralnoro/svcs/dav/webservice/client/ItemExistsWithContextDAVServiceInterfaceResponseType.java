/*
 * Response message holding a single boolean answer that JAXB binds directly from the itemExists
 * field.
 */
package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ItemExistsWithContextDAVServiceInterfaceResponseType", propOrder = {"itemExists"})
public class ItemExistsWithContextDAVServiceInterfaceResponseType
  implements Serializable
{
	private static final long serialVersionUID = 1L;
  // Cannot be null, so an unset answer marshals as false rather than being left out.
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
