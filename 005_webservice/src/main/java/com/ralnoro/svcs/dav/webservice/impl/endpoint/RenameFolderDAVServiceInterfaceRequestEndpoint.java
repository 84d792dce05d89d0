/*
 * Renames a folder: invokeInternal unwraps the JAXB request, reads the object path and the new
 * name, and calls renameFolder on the injected service. Nothing is built for a response, and the
 * method returns null once the call finishes without throwing.
 */
package com.ralnoro.svcs.dav.webservice.impl.endpoint;

import com.ralnoro.svcs.commons.webservice.impl.AbstractMarshallingPayloadEndpoint;
import com.ralnoro.svcs.dav.webservice.client.DAVServiceInterface;
import com.ralnoro.svcs.dav.webservice.client.RenameFolderDAVServiceInterfaceRequestType;

import javax.xml.bind.JAXBElement;

public class RenameFolderDAVServiceInterfaceRequestEndpoint extends
		AbstractMarshallingPayloadEndpoint {

	/**
	 * Service that performs the rename; while it is null, every request fails with a
	 * NullPointerException.
	 */
	private DAVServiceInterface DAVServiceInterface;

	public void setDAVServiceInterface(
			DAVServiceInterface DAVServiceInterface) {
		this.DAVServiceInterface = DAVServiceInterface;
	}

	/**
	 * A payload of the wrong type raises a ClassCastException before any rename is attempted.
	 */
	@Override
	public Object invokeInternal(Object obj) throws Exception {

		// The JAXBElement wrapper of the request
		@SuppressWarnings("unchecked")
		JAXBElement<RenameFolderDAVServiceInterfaceRequestType> schemaTypeElem = (JAXBElement<RenameFolderDAVServiceInterfaceRequestType>) obj;

		// The request type
		RenameFolderDAVServiceInterfaceRequestType schemaType = schemaTypeElem
				.getValue();

		// Then comes the argument values
		String objectPath = schemaType.getObjectPath();
		String newName = schemaType.getNewName();

		// The service method call
		DAVServiceInterface.renameFolder(objectPath, newName);

		// No response object is created, so the base class gets null and any exception from the
		// rename propagates instead.
		return null;
	}
}
