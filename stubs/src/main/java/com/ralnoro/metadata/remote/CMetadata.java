package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata client's base object type. Objects are made by
 * {@link MdFactoryImpl} as proxies over {@link MdObjectHandler}; every get/set pair is an
 * attribute or an association of that name.
 */
public interface CMetadata
{
    String getId() throws RemoteException;

    String getFQID() throws RemoteException;

    String getName() throws RemoteException;

    void setName(String name) throws RemoteException;

    void setName(String name, int state) throws RemoteException;

    String getCMetadataType() throws RemoteException;

    MdStore getObjectStore() throws RemoteException;

    String getRepositoryID() throws RemoteException;

    void updateMetadataAll() throws MdException, RemoteException;
}
