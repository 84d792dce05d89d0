/*
 * Stand-in for the platform's plain user identity (login id, password, authentication domain).
 */
package com.ralnoro.services.user;

import java.io.Serializable;

public class SimpleUserIdentity implements UserIdentityInterface, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String principal;
    private final String credential;
    private final String domain;

    public SimpleUserIdentity(String principal, String credential, String domain)
    {
        this.principal = principal;
        this.credential = credential;
        this.domain = domain;
    }

    public Object getPrincipal()
    {
        return principal;
    }

    public Object getCredential()
    {
        return credential;
    }

    public String getDomain()
    {
        return domain;
    }
}
