package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type SASLibrary (see {@link CMetadata}).
 */
public interface SASLibrary extends DeployedDataPackage
{
    Login getDefaultLogin() throws MdException, RemoteException;

    AssociationList getTargetTransformations() throws MdException, RemoteException;
}
