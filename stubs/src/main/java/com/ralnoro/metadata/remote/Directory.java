package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type Directory, a file system path (see {@link CMetadata}).
 */
public interface Directory extends Root
{
    String getDirectoryName() throws RemoteException;

    void setDirectoryName(String name) throws RemoteException;
}
