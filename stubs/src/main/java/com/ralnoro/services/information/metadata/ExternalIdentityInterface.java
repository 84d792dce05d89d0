/*
 * Stand-in for the metadata server client API: an external identity of an identity. Implemented by the in-memory repository's
 * smart-object views (com.ralnoro.stubs.metadata.SmartObjects).
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public interface ExternalIdentityInterface extends MetadataInterface
{
    String getIdentifier() throws ServiceException, RemoteException;

    void setIdentifier(String identifier) throws ServiceException, RemoteException;

    String getContext() throws ServiceException, RemoteException;

    void setContext(String context) throws ServiceException, RemoteException;
}
