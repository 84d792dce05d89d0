/*
 * Stand-in for the metadata client (CMetadata API): the base of the metadata model's types.
 */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Root extends CMetadata
{
    String getPublicType() throws RemoteException;

    void setPublicType(String publicType) throws RemoteException;
}
