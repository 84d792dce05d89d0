/*
 * Immutable value naming a user or a group, used as the principal of access control entries and as
 * the owner of an ACL.
 */
package com.ralnoro.svcs.authorization.client;

import java.io.Serializable;

/**
 * A user or a group that permissions are granted to.
 */
public class AuthorizationPrincipal implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** Whether a principal is a user or a group. */
    public enum PrincipalType
    {
        User, Group
    }

    private final String name;
    private final PrincipalType type;

    /** A user. */
    public AuthorizationPrincipal(String name)
    {
        this(name, PrincipalType.User);
    }

    public AuthorizationPrincipal(String name, PrincipalType type)
    {
        this.name = name;
        this.type = type;
    }

    public String getName() { return name; }

    public PrincipalType getType() { return type; }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof AuthorizationPrincipal))
            return false;
        AuthorizationPrincipal p = (AuthorizationPrincipal) o;
        // A user and a group with the same name are different principals, and a null name equals
        // another null name through String.valueOf.
        return String.valueOf(name).equals(String.valueOf(p.name)) && type == p.type;
    }

    @Override
    public int hashCode()
    {
        // Hashes the name only, so a user and a group with the same name share a hash code but
        // still differ under equals.
        return String.valueOf(name).hashCode();
    }

    @Override
    public String toString()
    {
        return type + ":" + name;
    }
}
