/*
 * Stand-in for the principal the metadata server gives a signed-in user: its name, resolved user id,
 * authentication domain and user class ("Normal", "Unrestricted", "Trusted", comma separated).
 */
package com.ralnoro.services.security.login;

import java.io.Serializable;
import java.security.Principal;

public class OMIServerPrincipal implements Principal, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String userId;
    private final String domain;
    private final String userClass;

    public OMIServerPrincipal(String name, String userId, String domain, String userClass)
    {
        this.name = name;
        this.userId = userId;
        this.domain = domain;
        this.userClass = userClass;
    }

    public String getName()
    {
        return name;
    }

    public String getUserId()
    {
        return userId;
    }

    public String getDomain()
    {
        return domain;
    }

    public String getUserClass()
    {
        return userClass;
    }
}
