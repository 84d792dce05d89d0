package com.ralnoro.svcs.dav.webservice.impl.endpoint;

import com.ralnoro.svcs.commons.webservice.impl.AbstractMarshallingPayloadEndpoint;
import com.ralnoro.svcs.dav.webservice.client.CreateItemDAVServiceInterfaceRequestType;
import com.ralnoro.svcs.dav.webservice.client.DAVServiceInterface;

import javax.xml.bind.JAXBElement;

/**
 * This class is the CreateItem AbstractMarshallingPayloadEndpoint implementation class.
 *
 * The endpoint is used for Spring.
 *
 */
public class CreateItemDAVServiceInterfaceRequestEndpoint extends AbstractMarshallingPayloadEndpoint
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
   * This method performs the CreateItem function.
   * @param payload the XML based payload from a SOAP based invocation
   * @return null, as there is no response payload
   */
  public Object invokeInternal(Object payload) throws Exception{

    // The JAXBElement wrapper is unwrapped to reach the generated request type.
    JAXBElement schemaTypeElem = (JAXBElement)payload;
    CreateItemDAVServiceInterfaceRequestType schemaType = (CreateItemDAVServiceInterfaceRequestType)schemaTypeElem.getValue();

    String objectPath = (java.lang.String)schemaType.getObjectPath();
    // The content bytes are forwarded as received; an empty or null array is not rejected here.
    byte[] content = (byte[])schemaType.getContent();


    // Exceptions from this call are not wrapped by the service, so they reach the framework
    // unchanged.
    DAVServiceInterface.createItem(objectPath, content);

    // A null return makes this a one-way operation with an empty reply.
    return null;
  }


}
