/*
 * Stand-in for the platform's helper of generated web-service proxies: sends one JAXB request element as
 * a SOAP message (with its SOAP action) through Spring-WS and keeps the reply or the fault. A fault with
 * a detail yields the unmarshalled detail object; any other failure yields a RuntimeException.
 * The security policy applies only with tokens from a SecurityTokenServiceClient; the stand-in one
 * issues none, so calls go without a security header.
 */
package com.ralnoro.svcs.commons.webservice.client;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.springframework.ws.client.WebServiceClientException;
import org.springframework.ws.client.core.WebServiceTemplate;
import org.springframework.ws.soap.SoapFaultDetail;
import org.springframework.ws.soap.SoapFaultDetailElement;
import org.springframework.ws.soap.client.SoapFaultClientException;
import org.springframework.ws.soap.client.core.SoapActionCallback;

public class ProxyHelper
{
	/** One marshaller (JAXB context) for each context path, shared by all helpers. */
	private static final Map<String, Jaxb2Marshaller> MARSHALLERS = new ConcurrentHashMap<String, Jaxb2Marshaller>();

	private final Jaxb2Marshaller marshaller;
	private Object fault;

	/**
	 * @param marshallerName name of the marshaller bean of the proxies
	 * @param contextPath the packages of the JAXB types of the requests, replies and fault details
	 */
	public ProxyHelper(String marshallerName, String contextPath)
	{
		Jaxb2Marshaller m = MARSHALLERS.get(contextPath);
		if (m == null)
		{
			m = new Jaxb2Marshaller();
			m.setContextPath(contextPath);
			try
			{
				m.afterPropertiesSet();
			}
			catch (Exception e)
			{
				throw new IllegalStateException("Cannot create the JAXB marshaller " + marshallerName + " for " + contextPath, e);
			}
			MARSHALLERS.put(contextPath, m);
		}
		marshaller = m;
	}

	public void setSecurityTokenServiceClient(SecurityTokenServiceClient securityTokenServiceClient)
	{
	}

	public void setSecurityPolicy(String securityPolicy)
	{
	}

	/**
	 * Sends the request to the URL with the SOAP action.
	 * @return the reply element, or null when the reply is empty or the call failed (see getFault)
	 */
	public Object call(String url, String action, Object request)
	{
		fault = null;
		WebServiceTemplate template = new WebServiceTemplate(marshaller);
		try
		{
			return template.marshalSendAndReceive(url, request, new SoapActionCallback(action));
		}
		catch (SoapFaultClientException e)
		{
			fault = faultDetail(e);
		}
		catch (WebServiceClientException e)
		{
			fault = e;
		}
		return null;
	}

	/** The fault of the last call: its detail object, a RuntimeException, or null when it succeeded. */
	public Object getFault()
	{
		return fault;
	}

	private Object faultDetail(SoapFaultClientException e)
	{
		SoapFaultDetail detail = e.getSoapFault().getFaultDetail();
		if (detail != null)
		{
			Iterator<SoapFaultDetailElement> entries = detail.getDetailEntries();
			if (entries.hasNext())
			{
				try
				{
					return marshaller.unmarshal(entries.next().getSource());
				}
				catch (RuntimeException ex)
				{
					return ex;
				}
			}
		}
		return new RuntimeException(e.getFaultStringOrReason());
	}
}
