/*
 * Stand-in for the platform's base of the endpoint exception resolvers that send an exception's data as
 * the detail of a SOAP fault: subclasses add the fault and marshal their data into its detail.
 */
package com.ralnoro.svcs.commons.webservice.impl.exception;

import java.util.Locale;

import org.springframework.oxm.Marshaller;
import org.springframework.ws.context.MessageContext;
import org.springframework.ws.server.endpoint.AbstractEndpointExceptionResolver;
import org.springframework.ws.soap.SoapFault;
import org.springframework.ws.soap.SoapMessage;

public abstract class SoapFaultDetailExceptionResolver
		extends AbstractEndpointExceptionResolver
{
	/** Marshals the fault detail. */
	protected Marshaller marshaller;

	public void setMarshaller(Marshaller marshaller)
	{
		this.marshaller = marshaller;
	}

	/**
	 * Adds a server (SOAP 1.1) or receiver (SOAP 1.2) fault to the response of the message.
	 */
	protected SoapFault addFault(MessageContext messageContext)
	{
		SoapMessage response = (SoapMessage) messageContext.getResponse();
		return response.getSoapBody().addServerOrReceiverFault("Server fault; see the fault detail", Locale.ENGLISH);
	}
}
