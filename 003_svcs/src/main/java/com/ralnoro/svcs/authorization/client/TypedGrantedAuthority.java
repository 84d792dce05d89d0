/*
 * Pairs an authority name with an AuthorityType: Spring Security sees only the name, while callers
 * can read the type to tell roles from privileges. Equality, hashing and toString use only the
 * name, so two authorities with one name but different types are equal and a set keeps just one of
 * them.
 */
package com.ralnoro.svcs.authorization.client;

import org.springframework.security.core.GrantedAuthority;

/**
 * A role or privilege; its authority is its name.
 */
public class TypedGrantedAuthority implements GrantedAuthority
{
    private static final long serialVersionUID = 1L;

    private final String name;
    private final AuthorityType type;

    public TypedGrantedAuthority(String name, AuthorityType type)
    {
        this.name = name;
        this.type = type;
    }

    public String getAuthority() { return name; }

    public AuthorityType getType() { return type; }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof TypedGrantedAuthority && name.equals(((TypedGrantedAuthority) o).name);
    }

    @Override
    public int hashCode()
    {
        return name.hashCode();
    }

    @Override
    public String toString()
    {
        return name;
    }
}
