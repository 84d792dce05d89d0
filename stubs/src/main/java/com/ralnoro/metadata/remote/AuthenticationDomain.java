package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type AuthenticationDomain (see {@link CMetadata}).
 */
public interface AuthenticationDomain extends Root
{
}
