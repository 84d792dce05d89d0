/*
 * Stand-in for the platform's user service: signs a user in to the metadata server and rebuilds a
 * user context from its bytes.
 */
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public interface UserServiceInterface
{
    UserContextInterface newUser(String userId, String password, String domain)
        throws UserInitializationException, ServiceException, RemoteException;

    UserContextInterface fromByteArray(byte[] bytes) throws ServiceException, RemoteException;
}
