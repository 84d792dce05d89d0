/*
 * Stand-in for the platform services facade: finds a session context by its key. Implemented by the
 * sign-in stand-in (com.ralnoro.stubs.signin.SignInServer).
 */
package com.ralnoro.framework.services;

import com.ralnoro.services.session.SessionContextInterface;

import java.rmi.RemoteException;

public interface ServicesFacadeInterface
{
    SessionContextInterface getSessionContext(String key) throws RemoteException, SASServicesException;
}
