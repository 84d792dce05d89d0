/*
 * Session of the sign-in stand-in (see SignInServer): attributes, named locks and end. It does not expire.
 */
package com.ralnoro.stubs.signin;

import com.ralnoro.services.session.LockingException;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one signed-in session under its ticket key, with attributes in a concurrent map and locks
 * as unique tokens in a set guarded by this object's monitor. destroy() refuses while any lock is
 * held, then drops the session from the server and clears its attributes.
 */
public class StandInSession implements SessionContextInterface
{
    private final String key;
    private final StandInUserContext user;
    private final SignInServer server;
    private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();
    private final Set<Object> locks = new HashSet<Object>();
    private volatile boolean ended;

    StandInSession(String key, SignInServer.Account account, SignInServer server)
    {
        this.key = key;
        this.server = server;
        this.user = new StandInUserContext(account, this);
    }

    public String getKey()
    {
        return key;
    }

    public SignInServer.Account getAccount()
    {
        return user.getAccount();
    }

    public UserContextInterface getUserContext()
    {
        return ended ? null : user;
    }

    public Object getAttribute(String name)
    {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value)
    {
        attributes.put(name, value);
    }

    public void removeAttribute(String name)
    {
        attributes.remove(name);
    }

    public void touch()
    {
    }

    public boolean isDestroyPending()
    {
        return ended;
    }

    public synchronized Object lock(String name)
    {
        if (ended)
            throw new IllegalStateException("Session " + key + " has ended");
        Object lock = name + ":" + UUID.randomUUID();
        locks.add(lock);
        return lock;
    }

    public synchronized void unlock(Object lock)
    {
        if (!locks.remove(lock))
            throw new IllegalStateException("Not a lock of session " + key + ": " + lock);
    }

    public synchronized void destroy()
    {
        if (!locks.isEmpty())
            throw new LockingException("Session " + key + " is locked");
        server.remove(key);
        ended();
    }

    synchronized void ended()
    {
        ended = true;
        attributes.clear();
    }
}
