package com.ralnoro.svcs.dav.webservice.impl.endpoint;

import com.ralnoro.svcs.commons.webservice.impl.AbstractMarshallingPayloadEndpoint;
import com.ralnoro.svcs.dav.webservice.client.DAVServiceInterface;
import com.ralnoro.svcs.dav.webservice.client.RenameItemWithContextDAVServiceInterfaceRequestType;

import javax.xml.bind.JAXBElement;

/**
 * Endpoint for item rename that also forwards the request's destroyContext flag.
 */
public class RenameItemWithContextDAVServiceInterfaceRequestEndpoint
		extends AbstractMarshallingPayloadEndpoint {

	/**
	 * This is the webservice client's DAVServiceInterface. A field with the type's name obscures
	 * the type, so calls through this name go to the field.
	 */
	private DAVServiceInterface DAVServiceInterface;

	public void setDAVServiceInterface(
			DAVServiceInterface DAVServiceInterface) {
		// Must be set before the first request, because invokeInternal calls it unchecked.
		this.DAVServiceInterface = DAVServiceInterface;
	}

	/**
	 * Exceptions from the service propagate unchanged, because invokeInternal declares Exception.
	 */
	@Override
	public Object invokeInternal(Object obj) throws Exception {

		// The JAXBElement wrapper of the request
		@SuppressWarnings("unchecked")
		JAXBElement<RenameItemWithContextDAVServiceInterfaceRequestType> schemaTypeElem = (JAXBElement<RenameItemWithContextDAVServiceInterfaceRequestType>) obj;

		// The request type
		RenameItemWithContextDAVServiceInterfaceRequestType schemaType = schemaTypeElem
				.getValue();

		// Then comes the argument values
		String objectPath = schemaType.getObjectPath();
		// The new name is a name within the same folder, not a full path.
		String newName = schemaType.getNewName();
		boolean destroyContext = schemaType.isDestroyContext();

		// The service method call
		DAVServiceInterface.renameItemWithContext(objectPath, newName, destroyContext);

		// No response payload
		return null;
	}
}
