package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type Login (see {@link CMetadata}).
 */
public interface Login extends Root
{
}
