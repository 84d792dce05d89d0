package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type Extension (see {@link CMetadata}).
 */
public interface Extension extends Root
{
    String getValue() throws RemoteException;

    void setValue(String value) throws RemoteException;

    void setValue(String value, int state) throws RemoteException;
}
