package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type Machine (see {@link CMetadata}).
 */
public interface Machine extends Root
{
    AssociationList getImplementors() throws MdException, RemoteException;
}
