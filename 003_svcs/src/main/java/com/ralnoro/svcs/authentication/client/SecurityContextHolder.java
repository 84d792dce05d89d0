package com.ralnoro.svcs.authentication.client;

import org.springframework.security.cas.authentication.CasAuthenticationToken;
import org.springframework.security.core.Authentication;

/**
 * Holds the platform's security context of the current thread. When none was set, the context of the
 * signed-in session of the current Spring authentication is given (the session named by its sign-in
 * assertion), or null.
 */
public final class SecurityContextHolder
{
    private static final ThreadLocal<SecurityContext> CONTEXT = new ThreadLocal<SecurityContext>();

    private SecurityContextHolder()
    {
    }

    public static SecurityContext get()
    {
        SecurityContext context = CONTEXT.get();
        if (context != null)
            return context;
        Authentication auth = org.springframework.security.core.context.SecurityContextHolder.getContext().getAuthentication();
        if (!(auth instanceof CasAuthenticationToken))
            return null;
        Object key = ((CasAuthenticationToken) auth).getAssertion().getPrincipal().getAttributes().get("SAS_SESSION_IDENTIFIER");
        return key == null ? null : new SecurityContext((String) key, auth.getName());
    }

    public static void set(SecurityContext context)
    {
        if (context == null)
            CONTEXT.remove();
        else
            CONTEXT.set(context);
    }
}
