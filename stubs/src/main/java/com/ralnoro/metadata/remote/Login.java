package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type Login (see {@link CMetadata}).
 */
public interface Login extends Root
{
    void setUserID(String userId) throws RemoteException;

    String getPassword() throws RemoteException;

    void setPassword(String password) throws RemoteException;

    /** The login's authentication domain, or null. */
    AuthenticationDomain getDomain() throws MdException, RemoteException;

    void setDomain(AuthenticationDomain domain) throws RemoteException;

    void setAssociatedIdentity(Identity identity) throws RemoteException;
}
