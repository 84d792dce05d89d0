package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type TCPIPConnection (see {@link CMetadata}).
 */
public interface TCPIPConnection extends Connection
{
}
