/*
 * Stand-in for the platform's base class of marshalling web-service endpoints: Spring-WS's own class of
 * that name does the work (unmarshal the request payload, call invokeInternal, marshal the result).
 */
package com.ralnoro.svcs.commons.webservice.impl;

@SuppressWarnings("deprecation")
public abstract class AbstractMarshallingPayloadEndpoint
		extends org.springframework.ws.server.endpoint.AbstractMarshallingPayloadEndpoint
{
}
