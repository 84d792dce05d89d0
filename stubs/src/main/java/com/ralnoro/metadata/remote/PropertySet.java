package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type PropertySet (see {@link CMetadata}).
 */
public interface PropertySet extends Root
{
}
