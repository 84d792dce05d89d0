package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata client's factory: it makes stores and objects and gives the
 * connection and the helpers. The one implementation is {@link MdFactoryImpl}.
 */
public interface MdFactory
{
    MdObjectStore createObjectStore() throws RemoteException;

    CMetadata createComplexMetadataObject(MdObjectStore store, CMetadata parent, String name, String type,
        String repos) throws RemoteException;

    /** As the five-argument form; an id of a saved object as the fifth argument brings that
     *  object into the store. */
    CMetadata createComplexMetadataObject(MdObjectStore store, CMetadata parent, String name, String type,
        String reposOrId, String association) throws RemoteException;

    void deleteMetadataObject(CMetadata object) throws MdException, RemoteException;

    MdOMRConnection getConnection() throws RemoteException;

    MdOMIUtil getOMIUtil() throws RemoteException;

    MdUtil getUtil() throws RemoteException;

    void setDebug(boolean debug) throws RemoteException;

    void addMdFactoryListener(MdFactoryListener listener) throws RemoteException;

    void removeMdFactoryListener(MdFactoryListener listener) throws RemoteException;
}
