/*
 * Stand-in for the metadata server client API: a property (name and value) of an object. Implemented by the in-memory repository's
 * smart-object views (com.ralnoro.stubs.metadata.SmartObjects).
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public interface PropertyInterface extends MetadataInterface
{
    /** The property name (PropertyName), which may differ from the object name. */
    String getKey() throws ServiceException, RemoteException;

    String getValue() throws ServiceException, RemoteException;

    void setValue(String value) throws ServiceException, RemoteException;
}
