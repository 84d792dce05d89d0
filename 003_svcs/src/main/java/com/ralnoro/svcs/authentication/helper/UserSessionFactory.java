package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.stubs.signin.SignInServer;
import com.ralnoro.stubs.signin.StandInSession;
import com.ralnoro.svcs.authentication.client.SecurityContext;
import com.ralnoro.svcs.authentication.client.SecurityContextHolder;

import java.rmi.RemoteException;

/**
 * Gives the user context of the current user's signed-in session.
 */
public class UserSessionFactory
{
    /** The user context of the current user's session. */
    public UserContextInterface getLocalUser() throws ServiceException
    {
        SecurityContext context = SecurityContextHolder.get();
        // A missing context and no live session under its key end in the same ServiceException.
        StandInSession session = context == null ? null : SignInServer.get().session(context.getKey());
        if (session == null)
            throw new ServiceException("The current user has no signed-in session");
        return session.getUserContext();
    }

    /** Hands a session got through {@link #getLocalUser()} back; it stays the user's and is marked used. */
    public void releaseLocalSession(SessionContextInterface session) throws RemoteException
    {
        // Only marks the session used. It is not ended, because it still belongs to the user.
        session.touch();
    }
}
