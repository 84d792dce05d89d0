/*
 * Renames a folder through renameFolderWithContext: invokeInternal unwraps the JAXB request, reads
 * the object path, the new name and the destroyContext flag, and passes all three to the injected
 * service. Nothing is built for a response, and the method returns null after the call completes.
 */
package com.ralnoro.svcs.dav.webservice.impl.endpoint;

import com.ralnoro.svcs.commons.webservice.impl.AbstractMarshallingPayloadEndpoint;
import com.ralnoro.svcs.dav.webservice.client.DAVServiceInterface;
import com.ralnoro.svcs.dav.webservice.client.RenameFolderWithContextDAVServiceInterfaceRequestType;

import javax.xml.bind.JAXBElement;

public class RenameFolderWithContextDAVServiceInterfaceRequestEndpoint
		extends AbstractMarshallingPayloadEndpoint {

	/**
	 * Injected service; it stays null until the setter runs, and a request handled before then
	 * fails at the call.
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
		JAXBElement<RenameFolderWithContextDAVServiceInterfaceRequestType> schemaTypeElem = (JAXBElement<RenameFolderWithContextDAVServiceInterfaceRequestType>) obj;

		// The request type
		RenameFolderWithContextDAVServiceInterfaceRequestType schemaType = schemaTypeElem
				.getValue();

		// Then comes the argument values
		String objectPath = schemaType.getObjectPath();
		String newName = schemaType.getNewName();
		// The flag is forwarded as is after the path and the new name, in the order the service
		// method expects.
		boolean destroyContext = schemaType.isDestroyContext();

		// The service method call
		DAVServiceInterface.renameFolderWithContext(objectPath, newName,
				destroyContext);

		// No response object is created, so the base class receives null and any exception from
		// the service propagates instead.
		return null;
	}
}
