/*
 * Stand-in for the metadata server client API: a software component. Implemented by the in-memory repository's
 * smart-object views (com.ralnoro.stubs.metadata.SmartObjects).
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;
import java.util.List;

public interface SoftwareComponentInterface extends MetadataInterface
{
    String getClassIdentifier() throws ServiceException, RemoteException;

    /** The object id (as getId). */
    String getIdentifier() throws RemoteException;

    List<PropertySetInterface> getPropertySets() throws ServiceException, RemoteException;

    List<PropertyInterface> getProperties() throws ServiceException, RemoteException;
}
