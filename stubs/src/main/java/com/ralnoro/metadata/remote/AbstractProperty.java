package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type AbstractProperty (see {@link CMetadata}).
 */
public interface AbstractProperty extends Root
{
}
