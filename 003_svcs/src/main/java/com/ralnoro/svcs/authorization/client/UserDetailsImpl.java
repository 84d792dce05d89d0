/*
 * Presents a username, a copy of its authorities and two account flags as Spring Security
 * UserDetails. The flags are stored as expired and locked and inverted on read. Credentials always
 * count as unexpired, the account as enabled, and the password is always null.
 */
package com.ralnoro.svcs.authorization.client;

import java.util.ArrayList;
import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * A user with its authorities, as the security services see it. It holds no password.
 */
public class UserDetailsImpl implements UserDetails
{
    private static final long serialVersionUID = 1L;

    private final String username;
    private final Collection<GrantedAuthority> authorities;
    private final boolean accountExpired;
    private final boolean accountLocked;

    public UserDetailsImpl(String username, Collection<GrantedAuthority> authorities, boolean accountExpired, boolean accountLocked)
    {
        this.username = username;
        // Copying means later changes to the caller's collection leave this user's authorities as
        // they were; a null collection throws NullPointerException here.
        this.authorities = new ArrayList<GrantedAuthority>(authorities);
        this.accountExpired = accountExpired;
        this.accountLocked = accountLocked;
    }

    public Collection<GrantedAuthority> getAuthorities() { return authorities; }

    public String getPassword() { return null; }

    public String getUsername() { return username; }

    public boolean isAccountNonExpired() { return !accountExpired; }

    public boolean isAccountNonLocked() { return !accountLocked; }

    public boolean isCredentialsNonExpired() { return true; }

    public boolean isEnabled() { return true; }

    @Override
    public String toString()
    {
        return username + " " + authorities;
    }
}
