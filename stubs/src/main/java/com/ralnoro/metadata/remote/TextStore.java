package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type TextStore (see {@link CMetadata}).
 */
public interface TextStore extends Root
{
    String getStoredText() throws RemoteException;

    void setStoredText(String text) throws RemoteException;
}
