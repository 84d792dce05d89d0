/*
 * Stand-in for the metadata server client API: an extension (named value) of an object. Implemented by the in-memory repository's
 * smart-object views (com.ralnoro.stubs.metadata.SmartObjects).
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public interface ExtensionInterface extends MetadataInterface
{
    String getValue() throws ServiceException, RemoteException;

    void setValue(String value) throws ServiceException, RemoteException;

    void setValueType(String valueType) throws ServiceException, RemoteException;
}
