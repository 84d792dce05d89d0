/*
 * Answers a folder-size request: invokeInternal unwraps the JAXB request, hands its object path to
 * the injected service's getFolderSize and wraps the returned long in a response element built by
 * ObjectFactory. The service must be injected through the setter before the first request.
 */
package com.ralnoro.svcs.dav.webservice.impl.endpoint;

import com.ralnoro.svcs.commons.webservice.impl.AbstractMarshallingPayloadEndpoint;
import com.ralnoro.svcs.dav.webservice.client.DAVServiceInterface;
import com.ralnoro.svcs.dav.webservice.client.GetFolderSizeDAVServiceInterfaceRequestType;
import com.ralnoro.svcs.dav.webservice.client.GetFolderSizeDAVServiceInterfaceResponseType;
import com.ralnoro.svcs.dav.webservice.client.ObjectFactory;

import javax.xml.bind.JAXBElement;

public class GetFolderSizeDAVServiceInterfaceRequestEndpoint extends
		AbstractMarshallingPayloadEndpoint {

	/**
	 * Service that computes the size; while it is unset, the call in invokeInternal throws a
	 * NullPointerException.
	 */
	private DAVServiceInterface DAVServiceInterface;

	public void setDAVServiceInterface(
			DAVServiceInterface DAVServiceInterface) {
		this.DAVServiceInterface = DAVServiceInterface;
	}

	/**
	 * The payload must be a JAXBElement carrying the folder-size request type, otherwise a
	 * ClassCastException is thrown.
	 */
	@Override
	public Object invokeInternal(Object obj) throws Exception {

		// The JAXBElement wrapper of the request
		@SuppressWarnings("unchecked")
		JAXBElement<GetFolderSizeDAVServiceInterfaceRequestType> schemaTypeElem = (JAXBElement<GetFolderSizeDAVServiceInterfaceRequestType>) obj;

		// The request type
		GetFolderSizeDAVServiceInterfaceRequestType schemaType = schemaTypeElem
				.getValue();

		// Then comes the argument values
		String objectPath = schemaType.getObjectPath();

		// The service method call
		long ret = DAVServiceInterface.getFolderSize(objectPath);

		// Prepare the response
		GetFolderSizeDAVServiceInterfaceResponseType retArg = new ObjectFactory()
				.createGetFolderSizeDAVServiceInterfaceResponseType();
		// The long from the service is copied into the response as is, with no range or sign check
		// here.
		retArg.setFolderSize(ret);
		JAXBElement<GetFolderSizeDAVServiceInterfaceResponseType> retArgElem = new ObjectFactory().createGetFolderSizeDAVServiceInterfaceResponse(retArg);
		return retArgElem;
	}
}
