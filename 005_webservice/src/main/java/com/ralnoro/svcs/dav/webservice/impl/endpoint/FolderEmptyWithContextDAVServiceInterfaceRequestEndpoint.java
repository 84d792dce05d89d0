package com.ralnoro.svcs.dav.webservice.impl.endpoint;

import com.ralnoro.svcs.commons.webservice.impl.AbstractMarshallingPayloadEndpoint;
import com.ralnoro.svcs.dav.webservice.client.DAVServiceInterface;
import com.ralnoro.svcs.dav.webservice.client.FolderEmptyWithContextDAVServiceInterfaceRequestType;
import com.ralnoro.svcs.dav.webservice.client.FolderEmptyWithContextDAVServiceInterfaceResponseType;
import com.ralnoro.svcs.dav.webservice.client.ObjectFactory;

import javax.xml.bind.JAXBElement;

/**
 * This class is the FolderEmptyWithContext AbstractMarshallingPayloadEndpoint implementation class.
 *
 * The endpoint is used for Spring.
 *
 */
public class FolderEmptyWithContextDAVServiceInterfaceRequestEndpoint extends AbstractMarshallingPayloadEndpoint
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
   * This method performs the FolderEmptyWithContext function.
   * @param payload the XML based payload from a SOAP based invocation
   * @return a xml based payload suitable for sending back to a SOAP invocation
   */
  public Object invokeInternal(Object payload) throws Exception{

    // Casts assume the mapping delivers a FolderEmptyWithContext request wrapped in a JAXBElement.
    JAXBElement schemaTypeElem = (JAXBElement)payload;
    FolderEmptyWithContextDAVServiceInterfaceRequestType schemaType = (FolderEmptyWithContextDAVServiceInterfaceRequestType)schemaTypeElem.getValue();

    String objectPath = (java.lang.String)schemaType.getObjectPath();
    // An absent element unboxes to NullPointerException if the getter returns a Boolean.
    boolean destroyContext = (boolean)schemaType.isDestroyContext();


    // A NoSuchMethodError from an older delegate arrives here already converted into
    // DAVExceptionHolder.
    boolean ret = DAVServiceInterface.folderEmptyWithContext(objectPath, destroyContext);

    FolderEmptyWithContextDAVServiceInterfaceResponseType retArg = new ObjectFactory().createFolderEmptyWithContextDAVServiceInterfaceResponseType();
    // The response reuses the folderEmpty field name shared with the plain FolderEmpty response.
    retArg.setFolderEmpty(ret);
    // The JAXBElement wrapper carries the root element name that the marshaller needs to write the
    // reply.
    JAXBElement retArgElem = new ObjectFactory().createFolderEmptyWithContextDAVServiceInterfaceResponse(retArg);
    return retArgElem;
  }


}
