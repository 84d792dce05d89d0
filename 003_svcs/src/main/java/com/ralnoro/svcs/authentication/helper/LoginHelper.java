package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.svcs.authentication.client.LoginPreservingAuthenticationToken;

import org.springframework.security.cas.authentication.CasAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Finds the login id the current user signed in with.
 */
public final class LoginHelper
{
    private LoginHelper()
    {
    }

    /** The login id of the current authentication, or null when there is none. */
    public static String getCurrentLogin()
    {
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        return auth == null ? null : getLogin(auth);
    }

    /**
     * Package-private and also used by PasswordRecoveryUtil. auth must not be null.
     */
    static String getLogin(Authentication auth)
    {
        // For these two token types the login comes from the ticket assertion or the token, not
        // from getName().
        if (auth instanceof CasAuthenticationToken)
            return ((CasAuthenticationToken) auth).getAssertion().getPrincipal().getName();
        if (auth instanceof LoginPreservingAuthenticationToken)
            return ((LoginPreservingAuthenticationToken) auth).getLoginId();
        // Any other authentication: its name is taken as the login.
        return auth.getName();
    }
}
