/*
 * Stand-in for the metadata server client API: a login (credential) of an identity. Implemented by the in-memory repository's
 * smart-object views (com.ralnoro.stubs.metadata.SmartObjects).
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public interface LoginInterface extends MetadataInterface
{
    String getUserId() throws ServiceException, RemoteException;

    void setUserId(String userId) throws ServiceException, RemoteException;

    String getPassword() throws ServiceException, RemoteException;

    void setPassword(String password) throws ServiceException, RemoteException;

    /** Name of the authentication domain. */
    String getDomain() throws ServiceException, RemoteException;

    /** Joins the login to the authentication domain of that name. */
    void setDomain(String domainName) throws ServiceException, RemoteException;
}
