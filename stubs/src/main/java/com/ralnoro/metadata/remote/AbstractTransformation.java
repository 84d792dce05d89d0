package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type AbstractTransformation (see {@link CMetadata}).
 */
public interface AbstractTransformation extends Root
{
}
