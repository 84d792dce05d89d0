package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type PropertyType (see {@link CMetadata}).
 */
public interface PropertyType extends Root
{
    Root getStoredConfiguration() throws MdException, RemoteException;

    void setStoredConfiguration(Root configuration) throws RemoteException;
}
