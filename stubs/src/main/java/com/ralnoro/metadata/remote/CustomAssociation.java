package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type CustomAssociation (see {@link CMetadata}).
 */
public interface CustomAssociation extends Root
{
}
