/*
 * Returns an item's content: invokeInternal unwraps the JAXB request, passes its object path to
 * the injected service's getItem and puts the returned byte array into a response element built by
 * ObjectFactory. The service must be injected through the setter before the first request.
 */
package com.ralnoro.svcs.dav.webservice.impl.endpoint;

import com.ralnoro.svcs.commons.webservice.impl.AbstractMarshallingPayloadEndpoint;
import com.ralnoro.svcs.dav.webservice.client.DAVServiceInterface;
import com.ralnoro.svcs.dav.webservice.client.GetItemDAVServiceInterfaceRequestType;
import com.ralnoro.svcs.dav.webservice.client.GetItemDAVServiceInterfaceResponseType;
import com.ralnoro.svcs.dav.webservice.client.ObjectFactory;

import javax.xml.bind.JAXBElement;

public class GetItemDAVServiceInterfaceRequestEndpoint extends
		AbstractMarshallingPayloadEndpoint {

	/**
	 * Service that fetches the content; while it is null, invokeInternal throws a
	 * NullPointerException at the call.
	 */
	private DAVServiceInterface DAVServiceInterface;

	public void setDAVServiceInterface(
			DAVServiceInterface DAVServiceInterface) {
		this.DAVServiceInterface = DAVServiceInterface;
	}

	/**
	 * The payload must be a JAXBElement of the get-item request type, or a ClassCastException is
	 * thrown.
	 */
	@Override
	public Object invokeInternal(Object obj) throws Exception {

		// The JAXBElement wrapper of the request
		@SuppressWarnings("unchecked")
		JAXBElement<GetItemDAVServiceInterfaceRequestType> schemaTypeElem = (JAXBElement<GetItemDAVServiceInterfaceRequestType>) obj;

		// The request type
		GetItemDAVServiceInterfaceRequestType schemaType = schemaTypeElem
				.getValue();

		// Then comes the argument values
		String objectPath = schemaType.getObjectPath();

		// The service method call
		byte[] ret = DAVServiceInterface.getItem(objectPath);

		// Prepare the response
		GetItemDAVServiceInterfaceResponseType retArg = new ObjectFactory()
				.createGetItemDAVServiceInterfaceResponseType();
		// The array from the service goes to setContent with no null or length check.
		retArg.setContent(ret);
		JAXBElement<GetItemDAVServiceInterfaceResponseType> retArgElem = new ObjectFactory().createGetItemDAVServiceInterfaceResponse(retArg);
		return retArgElem;
	}
}
