package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type Identity (see {@link CMetadata}).
 */
public interface Identity extends Root
{
    String getDisplayName() throws RemoteException;

    void setDisplayName(String name) throws RemoteException;

    AssociationList getLogins() throws MdException, RemoteException;
}
