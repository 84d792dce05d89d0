package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type AuthenticationDomain (see {@link CMetadata}).
 */
public interface AuthenticationDomain extends Root
{
    AssociationList getLogins() throws MdException, RemoteException;

    AssociationList getLogins(boolean read) throws MdException, RemoteException;

    int getOutboundOnly() throws RemoteException;

    void setOutboundOnly(int flag) throws RemoteException;

    int getTrustedOnly() throws RemoteException;

    void setTrustedOnly(int flag) throws RemoteException;
}
