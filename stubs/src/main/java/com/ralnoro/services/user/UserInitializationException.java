/*
 * Stand-in for the platform's failure to initialize a user context; carries the partly built user.
 */
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;

public class UserInitializationException extends ServiceException
{
    private static final long serialVersionUID = 1L;

    private final transient UserContextInterface user;

    public UserInitializationException(String message, UserContextInterface user)
    {
        super(message);
        this.user = user;
    }

    public UserContextInterface getUser()
    {
        return user;
    }
}
