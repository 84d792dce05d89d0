/*
 * Answers an item-existence request: invokeInternal unwraps the JAXB request, passes its object
 * path to the injected service's itemExists and wraps the boolean answer in a response element
 * built by ObjectFactory. The service must be injected through the setter before the first
 * request.
 */
package com.ralnoro.svcs.dav.webservice.impl.endpoint;

import com.ralnoro.svcs.commons.webservice.impl.AbstractMarshallingPayloadEndpoint;
import com.ralnoro.svcs.dav.webservice.client.DAVServiceInterface;
import com.ralnoro.svcs.dav.webservice.client.ItemExistsDAVServiceInterfaceRequestType;
import com.ralnoro.svcs.dav.webservice.client.ItemExistsDAVServiceInterfaceResponseType;
import com.ralnoro.svcs.dav.webservice.client.ObjectFactory;

import javax.xml.bind.JAXBElement;

public class ItemExistsDAVServiceInterfaceRequestEndpoint extends
		AbstractMarshallingPayloadEndpoint {

	/**
	 * Service that performs the check; while it is null, invokeInternal throws a
	 * NullPointerException at the call.
	 */
	private DAVServiceInterface DAVServiceInterface;

	public void setDAVServiceInterface(
			DAVServiceInterface DAVServiceInterface) {
		this.DAVServiceInterface = DAVServiceInterface;
	}

	/**
	 * The payload must be a JAXBElement of the item-exists request type, or a ClassCastException
	 * is thrown.
	 */
	@Override
	public Object invokeInternal(Object obj) throws Exception {

		// The JAXBElement wrapper of the request
		@SuppressWarnings("unchecked")
		JAXBElement<ItemExistsDAVServiceInterfaceRequestType> schemaTypeElem = (JAXBElement<ItemExistsDAVServiceInterfaceRequestType>) obj;

		// The request type
		ItemExistsDAVServiceInterfaceRequestType schemaType = schemaTypeElem
				.getValue();

		// Then comes the argument values
		String objectPath = schemaType.getObjectPath();

		// The service method call
		boolean ret = DAVServiceInterface.itemExists(objectPath);

		// Prepare the response
		ItemExistsDAVServiceInterfaceResponseType retArg = new ObjectFactory()
				.createItemExistsDAVServiceInterfaceResponseType();
		retArg.setItemExists(ret);
		// The response root element wraps the filled type and is what the base class receives
		// back.
		JAXBElement<ItemExistsDAVServiceInterfaceResponseType> retArgElem = new ObjectFactory().createItemExistsDAVServiceInterfaceResponse(retArg);
		return retArgElem;
	}
}
