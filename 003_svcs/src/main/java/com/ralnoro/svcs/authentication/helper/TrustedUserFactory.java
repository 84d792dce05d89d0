package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.stubs.signin.SignInServer;
import com.ralnoro.stubs.signin.StandInSession;

import java.rmi.RemoteException;

/**
 * Makes user contexts by a trusted sign-in (without the user's password).
 */
public class TrustedUserFactory
{
    /** A user context of the user; the caller destroys it. */
    public UserContextInterface create(String userid) throws TrustedAuthenticationException, ServiceException, RemoteException
    {
        // A null session becomes TrustedAuthenticationException, never a null user context.
        StandInSession session = SignInServer.get().trustedLogon(userid);
        if (session == null)
            throw new TrustedAuthenticationException("Trusted sign-in refused for " + userid);
        // The user context of a fresh session; destroying it is the caller's job.
        return session.getUserContext();
    }
}
