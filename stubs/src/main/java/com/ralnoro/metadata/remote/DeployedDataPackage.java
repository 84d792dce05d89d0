package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type DeployedDataPackage (see {@link CMetadata}).
 */
public interface DeployedDataPackage extends PrimaryType
{
    String getEngine() throws RemoteException;

    void setEngine(String engine) throws RemoteException;
}
