/*
 * Builds the platform SecurityContext of a remote session from the session key and the resolved id
 * of the session's user. A null session, a session without a user and any RemoteException all come
 * out as ServiceException, so callers handle one checked type.
 */
package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.authentication.client.SecurityContext;

import java.rmi.RemoteException;

/**
 * Makes the platform's security context of a session.
 */
public final class SecurityContextFactory
{
    private SecurityContextFactory()
    {
    }

    /** The security context of the session's user. */
    public static SecurityContext newSecurityContext(SessionContextInterface session) throws ServiceException
    {
        if (session == null)
            throw new ServiceException("No session to make a security context of");
        try
        {
            UserContextInterface user = session.getUserContext();
            // A session without a user can't supply an id, so this fails here rather than building
            // a context whose id is null.
            if (user == null)
                throw new ServiceException("Session " + session.getKey() + " has no user");
            return new SecurityContext(session.getKey(), user.getResolvedUserId());
        }
        catch (RemoteException e)
        {
            throw new ServiceException(e);
        }
    }
}
