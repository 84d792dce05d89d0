/*
 * Answers the context-aware item-existence request: invokeInternal unwraps the JAXB request, reads
 * the object path and the destroyContext flag, calls itemExistsWithContext on the injected service
 * and returns the boolean inside a new response element. The flag is forwarded without being read,
 * and everything else matches the plain item-exists endpoint. The service must be injected before
 * requests arrive.
 */
package com.ralnoro.svcs.dav.webservice.impl.endpoint;

import com.ralnoro.svcs.commons.webservice.impl.AbstractMarshallingPayloadEndpoint;
import com.ralnoro.svcs.dav.webservice.client.DAVServiceInterface;
import com.ralnoro.svcs.dav.webservice.client.ItemExistsWithContextDAVServiceInterfaceRequestType;
import com.ralnoro.svcs.dav.webservice.client.ItemExistsWithContextDAVServiceInterfaceResponseType;
import com.ralnoro.svcs.dav.webservice.client.ObjectFactory;

import javax.xml.bind.JAXBElement;

public class ItemExistsWithContextDAVServiceInterfaceRequestEndpoint
		extends AbstractMarshallingPayloadEndpoint {

	/**
	 * Injected service; a request handled before the setter runs fails with a
	 * NullPointerException.
	 */
	private DAVServiceInterface DAVServiceInterface;

	public void setDAVServiceInterface(
			DAVServiceInterface DAVServiceInterface) {
		this.DAVServiceInterface = DAVServiceInterface;
	}

	/**
	 * A payload that is not the expected JAXBElement ends in a ClassCastException at the cast or
	 * at the getValue assignment.
	 */
	@Override
	public Object invokeInternal(Object obj) throws Exception {

		// The JAXBElement wrapper of the request
		@SuppressWarnings("unchecked")
		JAXBElement<ItemExistsWithContextDAVServiceInterfaceRequestType> schemaTypeElem = (JAXBElement<ItemExistsWithContextDAVServiceInterfaceRequestType>) obj;

		// The request type
		ItemExistsWithContextDAVServiceInterfaceRequestType schemaType = schemaTypeElem
				.getValue();

		// Then comes the argument values
		String objectPath = schemaType.getObjectPath();
		// The flag goes to the service unchanged, and its effect on the context is decided there.
		boolean destroyContext = schemaType.isDestroyContext();

		// The service method call
		boolean ret = DAVServiceInterface.itemExistsWithContext(objectPath,
				destroyContext);

		// Prepare the response
		ItemExistsWithContextDAVServiceInterfaceResponseType retArg = new ObjectFactory()
				.createItemExistsWithContextDAVServiceInterfaceResponseType();
		// The answer goes into the response's itemExists field, the same field the plain variant
		// fills.
		retArg.setItemExists(ret);
		JAXBElement<ItemExistsWithContextDAVServiceInterfaceResponseType> retArgElem = new ObjectFactory().createItemExistsWithContextDAVServiceInterfaceResponse(retArg);
		return retArgElem;
	}
}
