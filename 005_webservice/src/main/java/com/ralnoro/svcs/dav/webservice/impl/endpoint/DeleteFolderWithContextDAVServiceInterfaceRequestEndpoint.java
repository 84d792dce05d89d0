package com.ralnoro.svcs.dav.webservice.impl.endpoint;

import com.ralnoro.svcs.commons.webservice.impl.AbstractMarshallingPayloadEndpoint;
import com.ralnoro.svcs.dav.webservice.client.DAVServiceInterface;
import com.ralnoro.svcs.dav.webservice.client.DeleteFolderWithContextDAVServiceInterfaceRequestType;

import javax.xml.bind.JAXBElement;

/**
 * This class is the DeleteFolderWithContext AbstractMarshallingPayloadEndpoint implementation class.
 *
 * The endpoint is used for Spring.
 *
 */
public class DeleteFolderWithContextDAVServiceInterfaceRequestEndpoint extends AbstractMarshallingPayloadEndpoint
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
   * This method performs the DeleteFolderWithContext function.
   * @param payload the XML based payload from a SOAP based invocation
   * @return null, as there is no response payload
   */
  public Object invokeInternal(Object payload) throws Exception{

    // The unwrap and cast rely on the mapping sending only DeleteFolderWithContext requests here.
    JAXBElement schemaTypeElem = (JAXBElement)payload;
    DeleteFolderWithContextDAVServiceInterfaceRequestType schemaType = (DeleteFolderWithContextDAVServiceInterfaceRequestType)schemaTypeElem.getValue();

    String objectPath = (java.lang.String)schemaType.getObjectPath();
    // An absent boolean element can fail here on unboxing.
    boolean destroyContext = (boolean)schemaType.isDestroyContext();


    // Both content errors and a missing delegate method arrive as DAVExceptionHolder.
    DAVServiceInterface.deleteFolderWithContext(objectPath, destroyContext);

    // No response payload is returned for a successful delete.
    return null;
  }


}
