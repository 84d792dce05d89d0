package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type SASLibrary (see {@link CMetadata}).
 */
public interface SASLibrary extends DeployedDataPackage
{
}
