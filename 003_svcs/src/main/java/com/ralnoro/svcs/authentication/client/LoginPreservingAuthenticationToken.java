package com.ralnoro.svcs.authentication.client;

import org.springframework.security.core.Authentication;

/**
 * An authentication that keeps the login id the user signed in with.
 */
public interface LoginPreservingAuthenticationToken extends Authentication
{
    /**
     * The id the user signed in with, kept apart from getName().
     */
    String getLoginId();
}
