package com.ralnoro.svcs.dav.webservice.impl.endpoint;

import com.ralnoro.svcs.commons.webservice.impl.AbstractMarshallingPayloadEndpoint;
import com.ralnoro.svcs.dav.webservice.client.CreateItemWithContextDAVServiceInterfaceRequestType;
import com.ralnoro.svcs.dav.webservice.client.DAVServiceInterface;

import javax.xml.bind.JAXBElement;

/**
 * This class is the CreateItemWithContext AbstractMarshallingPayloadEndpoint implementation class.
 *
 * The endpoint is used for Spring.
 *
 */
public class CreateItemWithContextDAVServiceInterfaceRequestEndpoint extends AbstractMarshallingPayloadEndpoint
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
   * This method performs the CreateItemWithContext function.
   * @param payload the XML based payload from a SOAP based invocation
   * @return null, as there is no response payload
   */
  public Object invokeInternal(Object payload) throws Exception{

    // Payload casts assume the endpoint mapping routed only this request type here.
    JAXBElement schemaTypeElem = (JAXBElement)payload;
    CreateItemWithContextDAVServiceInterfaceRequestType schemaType = (CreateItemWithContextDAVServiceInterfaceRequestType)schemaTypeElem.getValue();

    String objectPath = (java.lang.String)schemaType.getObjectPath();
    byte[] content = (byte[])schemaType.getContent();
    // Unboxing the generated getter can throw NullPointerException if the element is absent.
    boolean destroyContext = (boolean)schemaType.isDestroyContext();


    // The flag is passed through unchanged; its meaning is decided by the delegate service.
    DAVServiceInterface.createItemWithContext(objectPath, content, destroyContext);

    // A null return sends back an empty response body; failures travel as SOAP faults.
    return null;
  }


}
