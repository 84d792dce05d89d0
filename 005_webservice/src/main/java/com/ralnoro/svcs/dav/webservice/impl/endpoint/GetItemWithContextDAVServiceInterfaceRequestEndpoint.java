/*
 * Returns an item's content through getItemWithContext: invokeInternal unwraps the JAXB request,
 * reads the object path and the destroyContext flag, calls the injected service and wraps the
 * returned byte array in a response element built by ObjectFactory. Apart from the forwarded flag,
 * it matches the plain get-item endpoint. The service must be injected before requests arrive.
 */
package com.ralnoro.svcs.dav.webservice.impl.endpoint;

import com.ralnoro.svcs.commons.webservice.impl.AbstractMarshallingPayloadEndpoint;
import com.ralnoro.svcs.dav.webservice.client.DAVServiceInterface;
import com.ralnoro.svcs.dav.webservice.client.GetItemWithContextDAVServiceInterfaceRequestType;
import com.ralnoro.svcs.dav.webservice.client.GetItemWithContextDAVServiceInterfaceResponseType;
import com.ralnoro.svcs.dav.webservice.client.ObjectFactory;

import javax.xml.bind.JAXBElement;

public class GetItemWithContextDAVServiceInterfaceRequestEndpoint
		extends AbstractMarshallingPayloadEndpoint {

	/**
	 * Injected service; it stays null until the setter runs, and a request handled before then
	 * fails at the service call.
	 */
	private DAVServiceInterface DAVServiceInterface;

	public void setDAVServiceInterface(
			DAVServiceInterface DAVServiceInterface) {
		this.DAVServiceInterface = DAVServiceInterface;
	}

	/**
	 * A wrongly typed payload surfaces as a ClassCastException before the service is reached.
	 */
	@Override
	public Object invokeInternal(Object obj) throws Exception {

		// The JAXBElement wrapper of the request
		@SuppressWarnings("unchecked")
		JAXBElement<GetItemWithContextDAVServiceInterfaceRequestType> schemaTypeElem = (JAXBElement<GetItemWithContextDAVServiceInterfaceRequestType>) obj;

		// The request type
		GetItemWithContextDAVServiceInterfaceRequestType schemaType = schemaTypeElem
				.getValue();

		// Then comes the argument values
		String objectPath = schemaType.getObjectPath();
		// The flag is handed to the service as is, and this endpoint does not interpret it.
		boolean destroyContext = schemaType.isDestroyContext();

		// The service method call
		byte[] ret = DAVServiceInterface.getItemWithContext(objectPath,
				destroyContext);

		// Prepare the response
		GetItemWithContextDAVServiceInterfaceResponseType retArg = new ObjectFactory()
				.createGetItemWithContextDAVServiceInterfaceResponseType();
		// The array from the service is placed in the response without a null check.
		retArg.setContent(ret);
		JAXBElement<GetItemWithContextDAVServiceInterfaceResponseType> retArgElem = new ObjectFactory().createGetItemWithContextDAVServiceInterfaceResponse(retArg);
		return retArgElem;
	}
}
