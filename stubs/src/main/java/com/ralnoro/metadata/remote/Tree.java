package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type Tree (see {@link CMetadata}).
 */
public interface Tree extends Root
{
}
