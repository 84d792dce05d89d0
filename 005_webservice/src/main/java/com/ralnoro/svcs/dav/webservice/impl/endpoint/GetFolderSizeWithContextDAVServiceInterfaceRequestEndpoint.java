/*
 * Handles the context-aware folder-size request: invokeInternal unwraps the JAXB request, reads
 * the object path and the destroyContext flag, calls getFolderSizeWithContext on the injected
 * service and returns the long result inside a new response element. Besides the flag, it follows
 * the same steps as the plain folder-size endpoint. The service must be injected before the first
 * request arrives.
 */
package com.ralnoro.svcs.dav.webservice.impl.endpoint;

import com.ralnoro.svcs.commons.webservice.impl.AbstractMarshallingPayloadEndpoint;
import com.ralnoro.svcs.dav.webservice.client.DAVServiceInterface;
import com.ralnoro.svcs.dav.webservice.client.GetFolderSizeWithContextDAVServiceInterfaceRequestType;
import com.ralnoro.svcs.dav.webservice.client.GetFolderSizeWithContextDAVServiceInterfaceResponseType;
import com.ralnoro.svcs.dav.webservice.client.ObjectFactory;

import javax.xml.bind.JAXBElement;

public class GetFolderSizeWithContextDAVServiceInterfaceRequestEndpoint
		extends AbstractMarshallingPayloadEndpoint {

	/**
	 * Injected service; it stays null until the setter is called, and a request before then fails
	 * at the service call.
	 */
	private DAVServiceInterface DAVServiceInterface;

	public void setDAVServiceInterface(
			DAVServiceInterface DAVServiceInterface) {
		this.DAVServiceInterface = DAVServiceInterface;
	}

	/**
	 * A payload that is not the expected JAXBElement ends in a ClassCastException before the
	 * service runs.
	 */
	@Override
	public Object invokeInternal(Object obj) throws Exception {

		// The JAXBElement wrapper of the request
		@SuppressWarnings("unchecked")
		JAXBElement<GetFolderSizeWithContextDAVServiceInterfaceRequestType> schemaTypeElem = (JAXBElement<GetFolderSizeWithContextDAVServiceInterfaceRequestType>) obj;

		// The request type
		GetFolderSizeWithContextDAVServiceInterfaceRequestType schemaType = schemaTypeElem
				.getValue();

		// Then comes the argument values
		String objectPath = schemaType.getObjectPath();
		// The flag is passed to the service untouched; this endpoint does not act on it.
		boolean destroyContext = schemaType.isDestroyContext();

		// The service method call
		long ret = DAVServiceInterface.getFolderSizeWithContext(objectPath,
				destroyContext);

		// Prepare the response
		GetFolderSizeWithContextDAVServiceInterfaceResponseType retArg = new ObjectFactory()
				.createGetFolderSizeWithContextDAVServiceInterfaceResponseType();
		// The size is stored in the response without any check, so whatever long the service
		// returns is what the caller sees.
		retArg.setFolderSize(ret);
		JAXBElement<GetFolderSizeWithContextDAVServiceInterfaceResponseType> retArgElem = new ObjectFactory().createGetFolderSizeWithContextDAVServiceInterfaceResponse(retArg);
		return retArgElem;
	}
}
