/*
 * Stand-in for the platform's session-lock failure (a locked session cannot be destroyed).
 */
package com.ralnoro.services.session;

public class LockingException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public LockingException(String message)
    {
        super(message);
    }
}
