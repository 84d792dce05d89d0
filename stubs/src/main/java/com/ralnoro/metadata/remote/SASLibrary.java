package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type SASLibrary (see {@link CMetadata}).
 */
public interface SASLibrary extends DeployedDataPackage
{
    Login getDefaultLogin() throws MdException, RemoteException;

    AssociationList getTargetTransformations() throws MdException, RemoteException;

    String getLibref() throws RemoteException;

    void setLibref(String libref) throws RemoteException;

    void setIsDBMSLibname(int dbms) throws RemoteException;

    AssociationList getUsingPackages() throws MdException, RemoteException;
}
