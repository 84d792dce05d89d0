/*
 * Returns an item's content through getItemForceRefreshWithContext: invokeInternal unwraps the
 * JAXB request, reads the object path and the destroyContext flag, calls the injected service and
 * puts the returned byte array into a response element built by ObjectFactory. The flag is passed
 * through without being read, so this endpoint differs from the force-refresh one only in that
 * extra argument. The service must be injected before the first request.
 */
package com.ralnoro.svcs.dav.webservice.impl.endpoint;

import com.ralnoro.svcs.commons.webservice.impl.AbstractMarshallingPayloadEndpoint;
import com.ralnoro.svcs.dav.webservice.client.DAVServiceInterface;
import com.ralnoro.svcs.dav.webservice.client.GetItemForceRefreshWithContextDAVServiceInterfaceRequestType;
import com.ralnoro.svcs.dav.webservice.client.GetItemForceRefreshWithContextDAVServiceInterfaceResponseType;
import com.ralnoro.svcs.dav.webservice.client.ObjectFactory;

import javax.xml.bind.JAXBElement;

public class GetItemForceRefreshWithContextDAVServiceInterfaceRequestEndpoint
		extends AbstractMarshallingPayloadEndpoint {

	/**
	 * Injected service; while it is null, every request ends in a NullPointerException at the
	 * service call.
	 */
	private DAVServiceInterface DAVServiceInterface;

	public void setDAVServiceInterface(
			DAVServiceInterface DAVServiceInterface) {
		this.DAVServiceInterface = DAVServiceInterface;
	}

	/**
	 * The payload must be a JAXBElement of the matching request type, otherwise a
	 * ClassCastException is thrown.
	 */
	@Override
	public Object invokeInternal(Object obj) throws Exception {

		// The JAXBElement wrapper of the request
		@SuppressWarnings("unchecked")
		JAXBElement<GetItemForceRefreshWithContextDAVServiceInterfaceRequestType> schemaTypeElem = (JAXBElement<GetItemForceRefreshWithContextDAVServiceInterfaceRequestType>) obj;

		// The request type
		GetItemForceRefreshWithContextDAVServiceInterfaceRequestType schemaType = schemaTypeElem
				.getValue();

		// Then comes the argument values
		String objectPath = schemaType.getObjectPath();
		// The flag goes to the service unchanged, and any effect it has on the context is decided
		// there.
		boolean destroyContext = schemaType.isDestroyContext();

		// The service method call
		byte[] ret = DAVServiceInterface.getItemForceRefreshWithContext(
				objectPath, destroyContext);

		// Prepare the response
		GetItemForceRefreshWithContextDAVServiceInterfaceResponseType retArg = new ObjectFactory()
				.createGetItemForceRefreshWithContextDAVServiceInterfaceResponseType();
		// The content array is stored without a check, so a null or empty array from the service
		// is what the response carries.
		retArg.setContent(ret);
		JAXBElement<GetItemForceRefreshWithContextDAVServiceInterfaceResponseType> retArgElem = new ObjectFactory().createGetItemForceRefreshWithContextDAVServiceInterfaceResponse(retArg);
		return retArgElem;
	}
}
