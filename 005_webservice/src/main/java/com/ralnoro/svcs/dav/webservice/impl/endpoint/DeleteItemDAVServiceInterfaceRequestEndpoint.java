package com.ralnoro.svcs.dav.webservice.impl.endpoint;

import com.ralnoro.svcs.commons.webservice.impl.AbstractMarshallingPayloadEndpoint;
import com.ralnoro.svcs.dav.webservice.client.DAVServiceInterface;
import com.ralnoro.svcs.dav.webservice.client.DeleteItemDAVServiceInterfaceRequestType;

import javax.xml.bind.JAXBElement;

/**
 * This class is the DeleteItem AbstractMarshallingPayloadEndpoint implementation class.
 *
 * The endpoint is used for Spring.
 *
 */
public class DeleteItemDAVServiceInterfaceRequestEndpoint extends AbstractMarshallingPayloadEndpoint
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
   * This method performs the DeleteItem function.
   * @param payload the XML based payload from a SOAP based invocation
   * @return null, as there is no response payload
   */
  public Object invokeInternal(Object payload) throws Exception{

    // The payload is cast without a check, so a mismatched request fails with ClassCastException.
    JAXBElement schemaTypeElem = (JAXBElement)payload;
    DeleteItemDAVServiceInterfaceRequestType schemaType = (DeleteItemDAVServiceInterfaceRequestType)schemaTypeElem.getValue();

    String objectPath = (java.lang.String)schemaType.getObjectPath();


    // Any DAVExceptionHolder thrown here becomes a SOAP fault through the resolver.
    DAVServiceInterface.deleteItem(objectPath);

    // A null return yields an empty response.
    return null;
  }


}
