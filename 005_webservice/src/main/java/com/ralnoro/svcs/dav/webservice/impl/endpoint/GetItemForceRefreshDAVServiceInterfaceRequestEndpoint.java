/*
 * Returns an item's content through the service's getItemForceRefresh method: invokeInternal
 * unwraps the JAXB request, passes on the object path and puts the returned byte array into a
 * response element built by ObjectFactory. Its request and response handling is the same as in the
 * plain get-item endpoint, and only the service method differs. The service must be injected
 * before requests arrive.
 */
package com.ralnoro.svcs.dav.webservice.impl.endpoint;

import com.ralnoro.svcs.commons.webservice.impl.AbstractMarshallingPayloadEndpoint;
import com.ralnoro.svcs.dav.webservice.client.DAVServiceInterface;
import com.ralnoro.svcs.dav.webservice.client.GetItemForceRefreshDAVServiceInterfaceRequestType;
import com.ralnoro.svcs.dav.webservice.client.GetItemForceRefreshDAVServiceInterfaceResponseType;
import com.ralnoro.svcs.dav.webservice.client.ObjectFactory;

import javax.xml.bind.JAXBElement;

public class GetItemForceRefreshDAVServiceInterfaceRequestEndpoint
		extends AbstractMarshallingPayloadEndpoint {

	/**
	 * Injected service; it is null until setDAVServiceInterface runs, and a request handled
	 * earlier fails with a NullPointerException.
	 */
	private DAVServiceInterface DAVServiceInterface;

	public void setDAVServiceInterface(
			DAVServiceInterface DAVServiceInterface) {
		this.DAVServiceInterface = DAVServiceInterface;
	}

	/**
	 * A payload that is not the expected JAXBElement fails the cast with a ClassCastException.
	 */
	@Override
	public Object invokeInternal(Object obj) throws Exception {

		// The JAXBElement wrapper of the request
		@SuppressWarnings("unchecked")
		JAXBElement<GetItemForceRefreshDAVServiceInterfaceRequestType> schemaTypeElem = (JAXBElement<GetItemForceRefreshDAVServiceInterfaceRequestType>) obj;

		// The request type
		GetItemForceRefreshDAVServiceInterfaceRequestType schemaType = schemaTypeElem
				.getValue();

		// Then comes the argument values
		String objectPath = schemaType.getObjectPath();

		// The service method call
		byte[] ret = DAVServiceInterface.getItemForceRefresh(objectPath);

		// Prepare the response
		GetItemForceRefreshDAVServiceInterfaceResponseType retArg = new ObjectFactory()
				.createGetItemForceRefreshDAVServiceInterfaceResponseType();
		// The returned bytes are placed in the response without a null or length check.
		retArg.setContent(ret);
		JAXBElement<GetItemForceRefreshDAVServiceInterfaceResponseType> retArgElem = new ObjectFactory().createGetItemForceRefreshDAVServiceInterfaceResponse(retArg);
		return retArgElem;
	}
}
