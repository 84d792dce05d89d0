package com.ralnoro.svcs.dav.webservice.impl.endpoint;

import com.ralnoro.svcs.commons.webservice.impl.AbstractMarshallingPayloadEndpoint;
import com.ralnoro.svcs.dav.webservice.client.CreateFolderDAVServiceInterfaceRequestType;
import com.ralnoro.svcs.dav.webservice.client.DAVServiceInterface;

import javax.xml.bind.JAXBElement;

/**
 * This class is the CreateFolder AbstractMarshallingPayloadEndpoint implementation class.
 *
 * The endpoint is used for Spring.
 *
 */
public class CreateFolderDAVServiceInterfaceRequestEndpoint extends AbstractMarshallingPayloadEndpoint
{
  private DAVServiceInterface DAVServiceInterface;

  /**
   * Sets the DAVServiceInterface bean through dependency injection.
   * @param DAVServiceInterface The DAVServiceInterface.
  */
  public void setDAVServiceInterface(DAVServiceInterface DAVServiceInterface) {
    this.DAVServiceInterface = DAVServiceInterface;
  }

  /**
   * This method performs the CreateFolder function.
   * @param payload the XML based payload from a SOAP based invocation
   * @return null, as there is no response payload
   */
  public Object invokeInternal(Object payload) throws Exception{

    // The payload must be a JAXBElement wrapping the CreateFolder request type; anything else
    // fails with ClassCastException.
    JAXBElement schemaTypeElem = (JAXBElement)payload;
    CreateFolderDAVServiceInterfaceRequestType schemaType = (CreateFolderDAVServiceInterfaceRequestType)schemaTypeElem.getValue();

    String objectPath = (java.lang.String)schemaType.getObjectPath();


    // The request is passed straight to the injected service with no validation, so a null
    // objectPath is forwarded as is.
    DAVServiceInterface.createFolder(objectPath);

    // A null return tells Spring WS to send an empty response.
    return null;
  }


}
