/*
 * Handles the context-aware folder-existence request: invokeInternal unwraps the JAXB request,
 * reads the object path and the destroyContext flag, calls folderExistsWithContext on the injected
 * service and returns its boolean inside a new response element. It differs from the plain
 * folder-exists endpoint only in that extra flag, which is passed through without being read here.
 * The service must be injected before requests arrive.
 */
package com.ralnoro.svcs.dav.webservice.impl.endpoint;

import com.ralnoro.svcs.commons.webservice.impl.AbstractMarshallingPayloadEndpoint;
import com.ralnoro.svcs.dav.webservice.client.DAVServiceInterface;
import com.ralnoro.svcs.dav.webservice.client.FolderExistsWithContextDAVServiceInterfaceRequestType;
import com.ralnoro.svcs.dav.webservice.client.FolderExistsWithContextDAVServiceInterfaceResponseType;
import com.ralnoro.svcs.dav.webservice.client.ObjectFactory;

import javax.xml.bind.JAXBElement;

public class FolderExistsWithContextDAVServiceInterfaceRequestEndpoint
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
	 * A payload of the wrong type surfaces as a ClassCastException, either at the cast or when
	 * getValue's result is assigned.
	 */
	@Override
	public Object invokeInternal(Object obj) throws Exception {

		// The JAXBElement wrapper of the request
		@SuppressWarnings("unchecked")
		JAXBElement<FolderExistsWithContextDAVServiceInterfaceRequestType> schemaTypeElem = (JAXBElement<FolderExistsWithContextDAVServiceInterfaceRequestType>) obj;

		// The request type
		FolderExistsWithContextDAVServiceInterfaceRequestType schemaType = schemaTypeElem
				.getValue();

		// Then comes the argument values
		String objectPath = schemaType.getObjectPath();
		// The flag is forwarded unchanged with the path; whatever it does to the context happens
		// inside the service.
		boolean destroyContext = schemaType.isDestroyContext();

		// The service method call
		boolean ret = DAVServiceInterface.folderExistsWithContext(objectPath,
				destroyContext);

		// Prepare the response
		FolderExistsWithContextDAVServiceInterfaceResponseType retArg = new ObjectFactory()
				.createFolderExistsWithContextDAVServiceInterfaceResponseType();
		retArg.setFolderExists(ret);
		// The boolean answer is wrapped in the response root element, which the base class
		// receives as the return value.
		JAXBElement<FolderExistsWithContextDAVServiceInterfaceResponseType> retArgElem = new ObjectFactory().createFolderExistsWithContextDAVServiceInterfaceResponse(retArg);
		return retArgElem;
	}
}
