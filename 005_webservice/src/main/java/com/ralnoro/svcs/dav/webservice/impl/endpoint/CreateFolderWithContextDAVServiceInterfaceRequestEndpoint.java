package com.ralnoro.svcs.dav.webservice.impl.endpoint;

import com.ralnoro.svcs.commons.webservice.impl.AbstractMarshallingPayloadEndpoint;
import com.ralnoro.svcs.dav.webservice.client.CreateFolderWithContextDAVServiceInterfaceRequestType;
import com.ralnoro.svcs.dav.webservice.client.DAVServiceInterface;

import javax.xml.bind.JAXBElement;

/**
 * This class is the CreateFolderWithContext AbstractMarshallingPayloadEndpoint implementation class.
 *
 * The endpoint is used for Spring.
 *
 */
public class CreateFolderWithContextDAVServiceInterfaceRequestEndpoint extends AbstractMarshallingPayloadEndpoint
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
   * This method performs the CreateFolderWithContext function.
   * @param payload the XML based payload from a SOAP based invocation
   * @return null, as there is no response payload
   */
  public Object invokeInternal(Object payload) throws Exception{

    // Assumes the unmarshaller produced a JAXBElement of the WithContext request type, or a
    // ClassCastException is thrown.
    JAXBElement schemaTypeElem = (JAXBElement)payload;
    CreateFolderWithContextDAVServiceInterfaceRequestType schemaType = (CreateFolderWithContextDAVServiceInterfaceRequestType)schemaTypeElem.getValue();

    String objectPath = (java.lang.String)schemaType.getObjectPath();
    // If the generated getter returns a Boolean, a missing element unboxes to
    // NullPointerException.
    boolean destroyContext = (boolean)schemaType.isDestroyContext();


    // A missing delegate method surfaces as DAVExceptionHolder, which the resolver sends as a
    // fault.
    DAVServiceInterface.createFolderWithContext(objectPath, destroyContext);

    // A null return means no response payload, so success gives an empty SOAP body.
    return null;
  }


}
