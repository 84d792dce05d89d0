package com.ralnoro.svcs.dav.webservice.impl.endpoint;

import com.ralnoro.svcs.commons.webservice.impl.AbstractMarshallingPayloadEndpoint;
import com.ralnoro.svcs.dav.webservice.client.DAVServiceInterface;
import com.ralnoro.svcs.dav.webservice.client.DeleteItemWithContextDAVServiceInterfaceRequestType;

import javax.xml.bind.JAXBElement;

/**
 * This class is the DeleteItemWithContext AbstractMarshallingPayloadEndpoint implementation class.
 *
 * The endpoint is used for Spring.
 *
 */
public class DeleteItemWithContextDAVServiceInterfaceRequestEndpoint extends AbstractMarshallingPayloadEndpoint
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
   * This method performs the DeleteItemWithContext function.
   * @param payload the XML based payload from a SOAP based invocation
   * @return null, as there is no response payload
   */
  public Object invokeInternal(Object payload) throws Exception{

    // Assumes a JAXBElement holding the DeleteItemWithContext request type.
    JAXBElement schemaTypeElem = (JAXBElement)payload;
    DeleteItemWithContextDAVServiceInterfaceRequestType schemaType = (DeleteItemWithContextDAVServiceInterfaceRequestType)schemaTypeElem.getValue();

    String objectPath = (java.lang.String)schemaType.getObjectPath();
    // If the getter returns a Boolean, a missing element fails here on unboxing.
    boolean destroyContext = (boolean)schemaType.isDestroyContext();


    // Content errors and a missing delegate method both come back as DAVExceptionHolder.
    DAVServiceInterface.deleteItemWithContext(objectPath, destroyContext);

    // An empty reply means the delete succeeded.
    return null;
  }


}
