package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type PrimaryType (see {@link CMetadata}).
 */
public interface PrimaryType extends Root
{
}
