package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type AbstractProperty (see {@link CMetadata}).
 */
public interface AbstractProperty extends Root
{
    String getPropertyRole() throws RemoteException;

    void setPropertyRole(String role) throws RemoteException;

    String getPropertyName() throws RemoteException;

    void setPropertyName(String name) throws RemoteException;

    void setPropertyName(String name, int state) throws RemoteException;
}
