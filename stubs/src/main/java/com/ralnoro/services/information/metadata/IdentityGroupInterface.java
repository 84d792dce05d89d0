/*
 * Stand-in for the metadata server client API: a user group. Implemented by the in-memory repository's
 * smart-object views (com.ralnoro.stubs.metadata.SmartObjects).
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public interface IdentityGroupInterface extends IdentityInterface
{
    void addIdentity(IdentityInterface identity) throws ServiceException, RemoteException;

    void removeIdentity(IdentityInterface identity) throws ServiceException, RemoteException;
}
