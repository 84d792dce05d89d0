package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.stubs.signin.SignInAuthenticationProvider;
import com.ralnoro.stubs.signin.SignInServer;
import com.ralnoro.stubs.signin.StandInSession;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextImpl;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * Makes Spring security contexts of signed-in users through the sign-in provider.
 */
public class SpringSecurityContextFactory
{
    /**
     * Must be set before either method is called, since both use it.
     */
    private SignInAuthenticationProvider signInProvider;

    public void setSignInProvider(SignInAuthenticationProvider signInProvider)
    {
        this.signInProvider = signInProvider;
    }

    /**
     * Signs the user on with the password; a login "TGT-..." with the identifier of a live session as
     * password joins that session.
     * @param remember not used by this factory
     * @throws AuthenticationException when the sign-in is refused
     */
    public SecurityContext newSecurityContext(String login, String password, boolean remember) throws AuthenticationException
    {
        SecurityContext context = new SecurityContextImpl();
        // The provider does the sign-in. The token it returns goes into the context, not the
        // request token.
        context.setAuthentication(signInProvider.authenticate(new UsernamePasswordAuthenticationToken(login, password)));
        return context;
    }

    /**
     * Signs the user on without a password (trusted sign-in).
     * @param remember not used by this factory
     * @throws AuthenticationException for an unknown user
     */
    public SecurityContext newSecurityContextWithLoginId(String loginId, boolean remember) throws AuthenticationException
    {
        // No password is checked here: the sign-in server signs on by login id alone. A null
        // session is reported as an unknown user.
        StandInSession session = SignInServer.get().trustedLogon(loginId);
        if (session == null)
            throw new UsernameNotFoundException("No such user: " + loginId);
        SecurityContext context = new SecurityContextImpl();
        // The provider makes the authentication token of the new session.
        context.setAuthentication(signInProvider.tokenFor(session));
        return context;
    }
}
