/*
 * Stand-in for one capability (application action) granted to a user.
 */
package com.ralnoro.services.security;

import java.io.Serializable;

public class ApplicationAuthorization implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String actionIdentifier;

    public ApplicationAuthorization(String actionIdentifier)
    {
        this.actionIdentifier = actionIdentifier;
    }

    public String getActionIdentifier()
    {
        return actionIdentifier;
    }
}
