package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type CustomAssociation (see {@link CMetadata}).
 */
public interface CustomAssociation extends Root
{
    Root getOwningObject() throws MdException, RemoteException;

    void setOwningObject(Root owner) throws RemoteException;

    void setPartnerName(String name) throws RemoteException;

    void setisOwned(int owned) throws RemoteException;
}
