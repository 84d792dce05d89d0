package com.ralnoro.svcs.dav.webservice.impl.endpoint;

import com.ralnoro.svcs.commons.webservice.impl.AbstractMarshallingPayloadEndpoint;
import com.ralnoro.svcs.dav.webservice.client.DAVServiceInterface;
import com.ralnoro.svcs.dav.webservice.client.UpdateItemWithContextDAVServiceInterfaceRequestType;

import javax.xml.bind.JAXBElement;

/**
 * Endpoint that replaces the content of the item at the object path and forwards the request's destroyContext flag.
 */
public class UpdateItemWithContextDAVServiceInterfaceRequestEndpoint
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
		JAXBElement<UpdateItemWithContextDAVServiceInterfaceRequestType> schemaTypeElem = (JAXBElement<UpdateItemWithContextDAVServiceInterfaceRequestType>) obj;

		// The request type
		UpdateItemWithContextDAVServiceInterfaceRequestType schemaType = schemaTypeElem
				.getValue();

		// Then comes the argument values
		String objectPath = schemaType.getObjectPath();
		// Content is passed through as received, including null.
		byte[] content = schemaType.getContent();
		// The primitive flag goes to the service unchanged.
		boolean destroyContext = schemaType.isDestroyContext();

		// The service method call
		DAVServiceInterface.updateItemWithContext(objectPath, content, destroyContext);

		// No response payload
		return null;
	}
}
