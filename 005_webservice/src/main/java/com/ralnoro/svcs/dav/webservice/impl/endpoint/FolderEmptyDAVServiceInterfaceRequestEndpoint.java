package com.ralnoro.svcs.dav.webservice.impl.endpoint;

import com.ralnoro.svcs.commons.webservice.impl.AbstractMarshallingPayloadEndpoint;
import com.ralnoro.svcs.dav.webservice.client.DAVServiceInterface;
import com.ralnoro.svcs.dav.webservice.client.FolderEmptyDAVServiceInterfaceRequestType;
import com.ralnoro.svcs.dav.webservice.client.FolderEmptyDAVServiceInterfaceResponseType;
import com.ralnoro.svcs.dav.webservice.client.ObjectFactory;

import javax.xml.bind.JAXBElement;

/**
 * This class is the FolderEmpty AbstractMarshallingPayloadEndpoint implementation class.
 *
 * The endpoint is used for Spring.
 *
 */
public class FolderEmptyDAVServiceInterfaceRequestEndpoint extends AbstractMarshallingPayloadEndpoint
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
   * This method performs the FolderEmpty function.
   * @param payload the XML based payload from a SOAP based invocation
   * @return a xml based payload suitable for sending back to a SOAP invocation
   */
  public Object invokeInternal(Object payload) throws Exception{

    // The request is unwrapped from its JAXBElement before the path is read; a wrong type fails on
    // the cast.
    JAXBElement schemaTypeElem = (JAXBElement)payload;
    FolderEmptyDAVServiceInterfaceRequestType schemaType = (FolderEmptyDAVServiceInterfaceRequestType)schemaTypeElem.getValue();

    String objectPath = (java.lang.String)schemaType.getObjectPath();


    // If the service throws, no response is built and the resolver writes a fault instead.
    boolean ret = DAVServiceInterface.folderEmpty(objectPath);

    // A new ObjectFactory is made on each use; both instances build elements of the same schema.
    FolderEmptyDAVServiceInterfaceResponseType retArg = new ObjectFactory().createFolderEmptyDAVServiceInterfaceResponseType();
    retArg.setFolderEmpty(ret);
    // The result must be wrapped in the response JAXBElement, because the bare response type may
    // have no root element annotation for the marshaller.
    JAXBElement retArgElem = new ObjectFactory().createFolderEmptyDAVServiceInterfaceResponse(retArg);
    return retArgElem;
  }


}
