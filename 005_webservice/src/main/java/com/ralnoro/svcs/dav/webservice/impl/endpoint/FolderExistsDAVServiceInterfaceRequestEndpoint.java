/*
 * Answers a folder-existence request: invokeInternal unwraps the JAXB request element, passes its
 * object path to the injected DAV service's folderExists method, and wraps the boolean answer in a
 * response element made by ObjectFactory. The service has to be injected through
 * setDAVServiceInterface before the first request arrives.
 */
package com.ralnoro.svcs.dav.webservice.impl.endpoint;

import com.ralnoro.svcs.commons.webservice.impl.AbstractMarshallingPayloadEndpoint;
import com.ralnoro.svcs.dav.webservice.client.DAVServiceInterface;
import com.ralnoro.svcs.dav.webservice.client.FolderExistsDAVServiceInterfaceRequestType;
import com.ralnoro.svcs.dav.webservice.client.FolderExistsDAVServiceInterfaceResponseType;
import com.ralnoro.svcs.dav.webservice.client.ObjectFactory;

import javax.xml.bind.JAXBElement;

public class FolderExistsDAVServiceInterfaceRequestEndpoint extends
		AbstractMarshallingPayloadEndpoint {

	/**
	 * Service that does the real check; it stays null until the setter runs, and a request handled
	 * before then fails with a NullPointerException at the service call.
	 */
	private DAVServiceInterface DAVServiceInterface;

	public void setDAVServiceInterface(
			DAVServiceInterface DAVServiceInterface) {
		this.DAVServiceInterface = DAVServiceInterface;
	}

	/**
	 * Receives the already unmarshalled payload; anything that is not a JAXBElement fails the cast
	 * with a ClassCastException before the service is reached.
	 */
	@Override
	public Object invokeInternal(Object obj) throws Exception {

		// The JAXBElement wrapper of the request
		@SuppressWarnings("unchecked")
		JAXBElement<FolderExistsDAVServiceInterfaceRequestType> schemaTypeElem = (JAXBElement<FolderExistsDAVServiceInterfaceRequestType>) obj;

		// The request type
		FolderExistsDAVServiceInterfaceRequestType schemaType = schemaTypeElem
				.getValue();

		// Then comes the argument values
		String objectPath = schemaType.getObjectPath();

		// The service method call
		boolean ret = DAVServiceInterface.folderExists(objectPath);

		// Prepare the response
		FolderExistsDAVServiceInterfaceResponseType retArg = new ObjectFactory()
				.createFolderExistsDAVServiceInterfaceResponseType();
		retArg.setFolderExists(ret);
		// A second ObjectFactory builds the root element around the filled response type, and that
		// element is what the base class gets back.
		JAXBElement<FolderExistsDAVServiceInterfaceResponseType> retArgElem = new ObjectFactory().createFolderExistsDAVServiceInterfaceResponse(retArg);
		return retArgElem;
	}
}
