/*
 * Stand-in for the platform's session context: the session of a signed-in user, with attributes,
 * named locks and a lifetime. Implemented by the sign-in stand-in (com.ralnoro.stubs.signin).
 */
package com.ralnoro.services.session;

import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

public interface SessionContextInterface
{
    /** Key of the session (the sign-in ticket). */
    String getKey();

    UserContextInterface getUserContext() throws RemoteException;

    Object getAttribute(String name);

    void setAttribute(String name, Object value);

    void removeAttribute(String name);

    /** Marks the session used now. */
    void touch() throws RemoteException;

    boolean isDestroyPending();

    /** Takes the named lock; the session is not destroyed while locked. Returns the lock token. */
    Object lock(String name) throws RemoteException;

    void unlock(Object lock) throws RemoteException;

    void destroy() throws RemoteException;
}
