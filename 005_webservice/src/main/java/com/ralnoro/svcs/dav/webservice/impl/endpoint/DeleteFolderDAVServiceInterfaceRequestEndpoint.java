package com.ralnoro.svcs.dav.webservice.impl.endpoint;

import com.ralnoro.svcs.commons.webservice.impl.AbstractMarshallingPayloadEndpoint;
import com.ralnoro.svcs.dav.webservice.client.DAVServiceInterface;
import com.ralnoro.svcs.dav.webservice.client.DeleteFolderDAVServiceInterfaceRequestType;

import javax.xml.bind.JAXBElement;

/**
 * This class is the DeleteFolder AbstractMarshallingPayloadEndpoint implementation class.
 *
 * The endpoint is used for Spring.
 *
 */
public class DeleteFolderDAVServiceInterfaceRequestEndpoint extends AbstractMarshallingPayloadEndpoint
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
   * This method performs the DeleteFolder function.
   * @param payload the XML based payload from a SOAP based invocation
   * @return null, as there is no response payload
   */
  public Object invokeInternal(Object payload) throws Exception{

    // A wrong payload type raises ClassCastException before any delete is attempted.
    JAXBElement schemaTypeElem = (JAXBElement)payload;
    DeleteFolderDAVServiceInterfaceRequestType schemaType = (DeleteFolderDAVServiceInterfaceRequestType)schemaTypeElem.getValue();

    String objectPath = (java.lang.String)schemaType.getObjectPath();


    // A DAVExceptionHolder thrown here propagates to DAVExceptionResolver, which turns it into a
    // SOAP fault detail.
    DAVServiceInterface.deleteFolder(objectPath);

    // A null return means no response element is marshalled.
    return null;
  }


}
