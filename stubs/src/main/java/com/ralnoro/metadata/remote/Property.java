package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type Property (see {@link CMetadata}).
 */
public interface Property extends AbstractProperty
{
}
