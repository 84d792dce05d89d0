/*
 * Response message carrying one version string, bound by JAXB straight from the serviceVersion
 * field.
 */
package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GetServiceVersionDAVServiceInterfaceResponseType", propOrder = { "serviceVersion"})
public class GetServiceVersionDAVServiceInterfaceResponseType
  implements Serializable
{
	private static final long serialVersionUID = 1L;
  // Required in the generated schema only; the setter takes null, and JAXB then omits the element
  // when marshalling.
  @XmlElement(required=true)
  protected String serviceVersion;
  
  public String getServiceVersion()
  {
    return serviceVersion;
  }


  public void setServiceVersion(String value)
  {
    serviceVersion = value;
  }
}
