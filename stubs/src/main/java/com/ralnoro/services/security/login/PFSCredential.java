/*
 * Stand-in for the private credential (user id, password, authentication domain) kept in a sign-in
 * Subject.
 */
package com.ralnoro.services.security.login;

import java.io.Serializable;

public class PFSCredential implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String userId;
    private final String password;
    private final String domain;

    public PFSCredential(String userId, String password, String domain)
    {
        this.userId = userId;
        this.password = password;
        this.domain = domain;
    }

    public String getUserId()
    {
        return userId;
    }

    public String getPassword()
    {
        return password;
    }

    public String getDomain()
    {
        return domain;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof PFSCredential))
            return false;
        PFSCredential c = (PFSCredential) o;
        return String.valueOf(userId).equals(String.valueOf(c.userId)) && String.valueOf(domain).equals(String.valueOf(c.domain));
    }

    @Override
    public int hashCode()
    {
        return String.valueOf(userId).hashCode();
    }
}
