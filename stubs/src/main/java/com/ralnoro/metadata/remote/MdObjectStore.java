package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata client's object store as the screens use it.
 */
public interface MdObjectStore extends MdStore
{
    void setIsObjectCopiedFromParentOnCreation(boolean copied) throws RemoteException;
}
