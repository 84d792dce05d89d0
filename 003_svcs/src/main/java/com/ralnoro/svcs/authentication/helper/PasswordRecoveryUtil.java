package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.connection.PasswordCredential;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;

/**
 * Recovers the user name and password a user signed in with, where the authentication still holds them.
 */
public class PasswordRecoveryUtil
{
    /**
     * @return the user name and password of the context's authentication, or null when it holds none
     *         (for example a ticket-based sign-in)
     */
    public PasswordCredential recoverUserNameAndPassword(SecurityContext context)
    {
        Authentication auth = context == null ? null : context.getAuthentication();
        // Only a user name and password token with String credentials holds a password. Anything
        // else, or a null context, gives null.
        if (!(auth instanceof UsernamePasswordAuthenticationToken) || !(auth.getCredentials() instanceof String))
            return null;
        String password = (String) auth.getCredentials();
        // An empty password counts as no password.
        return password.isEmpty() ? null : new PasswordCredential(LoginHelper.getLogin(auth), password);
    }
}
