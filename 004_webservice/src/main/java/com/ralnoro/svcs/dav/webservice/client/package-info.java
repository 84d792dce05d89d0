/**
 * Sets one XML namespace for every JAXB type in this package, with qualified element names.
 */
@XmlSchema(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ralnoro.svcs.dav.webservice.client;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
