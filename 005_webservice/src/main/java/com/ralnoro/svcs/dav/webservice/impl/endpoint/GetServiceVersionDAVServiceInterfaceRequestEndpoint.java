/*
 * Reports the service version: invokeInternal calls getServiceVersion on the injected service and
 * wraps the returned string in a response element built by ObjectFactory. The incoming payload is
 * never cast or read, so any request body reaches the service call.
 */
package com.ralnoro.svcs.dav.webservice.impl.endpoint;

import com.ralnoro.svcs.commons.webservice.impl.AbstractMarshallingPayloadEndpoint;
import com.ralnoro.svcs.dav.webservice.client.DAVServiceInterface;
import com.ralnoro.svcs.dav.webservice.client.GetServiceVersionDAVServiceInterfaceResponseType;
import com.ralnoro.svcs.dav.webservice.client.ObjectFactory;

import javax.xml.bind.JAXBElement;

public class GetServiceVersionDAVServiceInterfaceRequestEndpoint extends
		AbstractMarshallingPayloadEndpoint {

	/**
	 * Service that supplies the version string; it must be injected before the first request, or
	 * the call throws a NullPointerException.
	 */
	private DAVServiceInterface DAVServiceInterface;

	public void setDAVServiceInterface(
			DAVServiceInterface DAVServiceInterface) {
		this.DAVServiceInterface = DAVServiceInterface;
	}

	@Override
	public Object invokeInternal(Object obj) throws Exception {

		// The service method call
		String ret = DAVServiceInterface.getServiceVersion();

		// Prepare the response
		GetServiceVersionDAVServiceInterfaceResponseType retArg = new ObjectFactory()
				.createGetServiceVersionDAVServiceInterfaceResponseType();
		// The string is stored without a check, so a null version from the service is passed on to
		// the response as it is.
		retArg.setServiceVersion(ret);
		JAXBElement<GetServiceVersionDAVServiceInterfaceResponseType> retArgElem = new ObjectFactory().createGetServiceVersionDAVServiceInterfaceResponse(retArg);
		return retArgElem;
	}
}
