package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type Prototype (see {@link CMetadata}).
 */
public interface Prototype extends Root
{
    String getMetadataType() throws RemoteException;

    void setMetadataType(String type) throws RemoteException;

    AssociationList getPrototypeProperties() throws MdException, RemoteException;
}
