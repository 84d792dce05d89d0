package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type Connection (see {@link CMetadata}).
 */
public interface Connection extends Root
{
}
