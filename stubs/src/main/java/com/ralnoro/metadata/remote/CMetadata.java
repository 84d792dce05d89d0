/*
 * Stand-in for the metadata client (CMetadata API): any metadata object. Implemented by the
 * in-memory repository's views (com.ralnoro.stubs.metadata.SmartObjects), which map each
 * getX/setX onto the attribute or association X.
 */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface CMetadata
{
    String getName() throws RemoteException;

    void setName(String name) throws RemoteException;

    /** Repository-qualified id; "$..." while the object is not saved. */
    String getId() throws RemoteException;

    String getDesc() throws RemoteException;

    void setDesc(String desc) throws RemoteException;

    /** Metadata type, e.g. Login. */
    String getCMetadataType() throws RemoteException;
}
