/*
 * Stand-in for the platform's user context: a signed-in (or trusted) user of the metadata server, with
 * roles, groups, person, identities and the session that holds it. Implemented by the sign-in stand-in
 * (com.ralnoro.stubs.signin).
 */
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.security.ApplicationAuthorization;
import com.ralnoro.services.session.SessionContextInterface;

import java.rmi.RemoteException;
import java.util.List;

public interface UserContextInterface
{
    /** User name given at sign-in. */
    String getName() throws RemoteException;

    /** Login id the metadata server resolved the user to. */
    String getResolvedUserId() throws RemoteException;

    /** Names of the metadata roles of the user. */
    List<?> getRoles() throws ServiceException, RemoteException;

    /** Names of the metadata groups of the user (direct and inherited). */
    List<?> getGroups() throws ServiceException, RemoteException;

    /** The metadata person of the user, or null for a public user. */
    IdentityInterface getPerson() throws RemoteException;

    List<UserIdentityInterface> getIdentities() throws RemoteException;

    /** The principals of the user (an OMIServerPrincipal among them). */
    List<?> getPrincipals() throws RemoteException;

    /** Capabilities of the user in the named application. */
    List<ApplicationAuthorization> getActions(String application) throws ServiceException, RemoteException;

    /** The metadata server the user is signed in to. */
    ServerInterface getAuthServer() throws ServiceException, RemoteException;

    SessionContextInterface getSessionContext() throws RemoteException;

    byte[] toByteArray() throws ServiceException, RemoteException;

    void destroy() throws RemoteException;
}
