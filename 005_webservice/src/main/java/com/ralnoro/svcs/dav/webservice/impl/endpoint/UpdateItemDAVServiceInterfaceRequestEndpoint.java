package com.ralnoro.svcs.dav.webservice.impl.endpoint;

import com.ralnoro.svcs.commons.webservice.impl.AbstractMarshallingPayloadEndpoint;
import com.ralnoro.svcs.dav.webservice.client.DAVServiceInterface;
import com.ralnoro.svcs.dav.webservice.client.UpdateItemDAVServiceInterfaceRequestType;

import javax.xml.bind.JAXBElement;

/**
 * Endpoint that replaces the content of the item at the object path.
 */
public class UpdateItemDAVServiceInterfaceRequestEndpoint
		extends AbstractMarshallingPayloadEndpoint {

	/**
	 * Uses the webservice client's interface. Calls through this name reach the field, because a
	 * variable obscures a type of the same name.
	 */
	private DAVServiceInterface DAVServiceInterface;

	public void setDAVServiceInterface(
			DAVServiceInterface DAVServiceInterface) {
		this.DAVServiceInterface = DAVServiceInterface;
	}

	/**
	 * Service exceptions propagate out of invokeInternal unchanged.
	 */
	@Override
	public Object invokeInternal(Object obj) throws Exception {

		// The JAXBElement wrapper of the request
		@SuppressWarnings("unchecked")
		JAXBElement<UpdateItemDAVServiceInterfaceRequestType> schemaTypeElem = (JAXBElement<UpdateItemDAVServiceInterfaceRequestType>) obj;

		// The request type
		UpdateItemDAVServiceInterfaceRequestType schemaType = schemaTypeElem
				.getValue();

		// Then comes the argument values
		String objectPath = schemaType.getObjectPath();
		// Passed through as received, including null. What null means is up to the service.
		byte[] content = schemaType.getContent();

		// The service method call
		DAVServiceInterface.updateItem(objectPath, content);

		// No response payload
		return null;
	}
}
