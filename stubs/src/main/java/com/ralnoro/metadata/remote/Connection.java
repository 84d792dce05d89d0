package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type Connection (see {@link CMetadata}).
 */
public interface Connection extends Root
{
    DeployedComponent getSource() throws MdException, RemoteException;

    void setSource(DeployedComponent source) throws RemoteException;

    AuthenticationDomain getDomain() throws MdException, RemoteException;

    void setDomain(AuthenticationDomain domain) throws RemoteException;
}
