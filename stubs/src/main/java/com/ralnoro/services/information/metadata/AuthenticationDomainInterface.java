/*
 * Stand-in for the metadata server client API: an authentication domain. Implemented by the in-memory repository's
 * smart-object views (com.ralnoro.stubs.metadata.SmartObjects).
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;
import java.util.List;

public interface AuthenticationDomainInterface extends MetadataInterface
{
    boolean isOutboundOnly() throws ServiceException, RemoteException;

    void setOutboundOnly(boolean outboundOnly) throws ServiceException, RemoteException;

    boolean isTrustedOnly() throws ServiceException, RemoteException;

    void setTrustedOnly(boolean trustedOnly) throws ServiceException, RemoteException;

    List<LoginInterface> getLogins() throws ServiceException, RemoteException;
}
