package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type PropertySet (see {@link CMetadata}).
 */
public interface PropertySet extends Root
{
    String getPropertySetName() throws RemoteException;

    void setPropertySetName(String name) throws RemoteException;

    AssociationList getSetProperties() throws MdException, RemoteException;
}
