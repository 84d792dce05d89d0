/*
 * Stand-in for the metadata server client API: a property set. Implemented by the in-memory repository's
 * smart-object views (com.ralnoro.stubs.metadata.SmartObjects).
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;
import java.util.List;

public interface PropertySetInterface extends MetadataInterface
{
    List<PropertyInterface> getSetProperties() throws ServiceException, RemoteException;

    /** The objects the property set describes. */
    List<MetadataInterface> getImplementors() throws ServiceException, RemoteException;

    List<PropertySetInterface> getPropertySets() throws ServiceException, RemoteException;
}
