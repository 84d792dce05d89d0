/*
 * Empty request message with no fields, so JAXB marshals it as a bare element with no children.
 */
package com.ralnoro.svcs.dav.webservice.client;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GetServiceVersionDAVServiceInterfaceRequestType")
public class GetServiceVersionDAVServiceInterfaceRequestType
  implements Serializable
{
	/**
	 * Fixed so Java serialization stays compatible across recompiles.
	 */
	private static final long serialVersionUID = 1L;
}
