package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type SASClientConnection (see {@link CMetadata}).
 */
public interface SASClientConnection extends Connection
{
}
