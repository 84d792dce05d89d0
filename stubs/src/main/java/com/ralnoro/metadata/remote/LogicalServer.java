package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type LogicalServer (see {@link CMetadata}).
 */
public interface LogicalServer extends ServerComponent
{}
