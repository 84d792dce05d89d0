package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type ServerContext (see {@link CMetadata}).
 */
public interface ServerContext extends ServerComponent
{
}
