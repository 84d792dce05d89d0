package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type AuthenticationDomain (see {@link CMetadata}).
 */
public interface AuthenticationDomain extends Root
{
    /** 1 when the domain holds outbound logins only, else 0. */
    int getOutboundOnly() throws MdException, RemoteException;

    void setOutboundOnly(int outboundOnly) throws RemoteException;

    int getTrustedOnly() throws MdException, RemoteException;

    void setTrustedOnly(int trustedOnly) throws RemoteException;
}
