package com.ralnoro.svcs.authentication.client;

import org.springframework.security.cas.authentication.CasAuthenticationToken;
import org.springframework.security.core.Authentication;

/**
 * Gives the platform's security context of the current thread: that of the signed-in session of the
 * current Spring authentication (the session its sign-in assertion names), or null.
 */
public final class SecurityContextHolder
{
    private SecurityContextHolder()
    {
    }

    public static SecurityContext get()
    {
        // Fully qualified because this class has the same simple name as Spring's holder.
        Authentication auth = org.springframework.security.core.context.SecurityContextHolder.getContext().getAuthentication();
        // Only a CAS sign-in carries the session key; any other authentication, or none, gives
        // null.
        if (!(auth instanceof CasAuthenticationToken))
            return null;
        Object key = ((CasAuthenticationToken) auth).getAssertion().getPrincipal().getAttributes().get("SAS_SESSION_IDENTIFIER");
        // The attribute is cast to String, so a value of another type throws ClassCastException.
        return key == null ? null : new SecurityContext((String) key, auth.getName());
    }
}
