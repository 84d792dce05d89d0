/*
 * Stand-in for the metadata server client (owner: the metadata stand-in). Written here only with the
 * member the sign-in stand-in's callers need; the metadata stand-in adds its own.
 */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserIdentityInterface;

import java.rmi.RemoteException;

public interface ServerInterface
{
    /** A one-time password for the user, accepted once by the sign-in stand-in. */
    UserIdentityInterface generatePassword(String userId) throws ServiceException, RemoteException;
}
