package com.ralnoro.svcs.authentication.client;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContext;

/**
 * Joins a sign-in session (for example one made by {@link CloneService}).
 */
public interface ReconnectService
{
    /** Installs and returns the security context of the session with that identifier. */
    SecurityContext reconnect(String sessionIdentifier) throws AuthenticationException;
}
