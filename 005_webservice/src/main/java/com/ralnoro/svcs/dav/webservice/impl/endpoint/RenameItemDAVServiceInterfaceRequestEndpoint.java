/*
 * Renames an item: invokeInternal unwraps the JAXB request, reads the object path and the new
 * name, and calls renameItem on the injected service. Nothing is built for a response, and the
 * method returns null once the call finishes.
 */
package com.ralnoro.svcs.dav.webservice.impl.endpoint;

import com.ralnoro.svcs.commons.webservice.impl.AbstractMarshallingPayloadEndpoint;
import com.ralnoro.svcs.dav.webservice.client.DAVServiceInterface;
import com.ralnoro.svcs.dav.webservice.client.RenameItemDAVServiceInterfaceRequestType;

import javax.xml.bind.JAXBElement;

public class RenameItemDAVServiceInterfaceRequestEndpoint extends
		AbstractMarshallingPayloadEndpoint {

	/**
	 * Service that performs the rename; it must be injected before the first request, or the call
	 * throws a NullPointerException.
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
		JAXBElement<RenameItemDAVServiceInterfaceRequestType> schemaTypeElem = (JAXBElement<RenameItemDAVServiceInterfaceRequestType>) obj;

		// The request type
		RenameItemDAVServiceInterfaceRequestType schemaType = schemaTypeElem
				.getValue();

		// Then comes the argument values
		String objectPath = schemaType.getObjectPath();
		String newName = schemaType.getNewName();

		// The service method call
		DAVServiceInterface.renameItem(objectPath, newName);

		// No response object is created, so the base class gets null and any exception from
		// renameItem propagates instead.
		return null;
	}
}
