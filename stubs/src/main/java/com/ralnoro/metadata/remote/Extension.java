package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type Extension (see {@link CMetadata}).
 */
public interface Extension extends Root
{
}
