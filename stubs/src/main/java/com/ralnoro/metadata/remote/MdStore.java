package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Stand-in for the metadata client's object store: the working set of metadata objects that a
 * screen reads and changes before it writes them to the repository.
 */
public interface MdStore
{
    CMetadata getObject(String id) throws RemoteException;

    List getChangedObjects() throws RemoteException;

    void deleteObject(CMetadata object) throws MdException, RemoteException;

    void removeObjectsFromStore(List objects) throws MdException, RemoteException;

    void dispose() throws RemoteException;
}
