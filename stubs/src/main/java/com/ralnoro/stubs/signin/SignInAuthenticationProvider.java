/*
 * Sign-in stand-in on the Spring Security side: turns a user id and password (for example from HTTP
 * Basic in front of /remoting/) into a signed-in session of SignInServer and a CAS authentication token
 * whose assertion carries the session (attribute SAS_SESSION_IDENTIFIER) and gives proxy tickets.
 * A user id of the form "TGT-..." with a live session's ticket as password joins that session
 * (reconnect), and so does the session's own user id with that ticket (what a signed-in token passes
 * on as name and credentials, for example to peers over /remoting/). The user details come from the
 * configured UserDetailsService.
 */
package com.ralnoro.stubs.signin;

import com.ralnoro.svcs.security.authentication.web.RevokableAuthentication;

import java.util.HashMap;
import java.util.Map;

import org.jasig.cas.client.authentication.AttributePrincipalImpl;
import org.jasig.cas.client.proxy.ProxyRetriever;
import org.jasig.cas.client.validation.AssertionImpl;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.cas.authentication.CasAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.context.SecurityContextImpl;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;

public class SignInAuthenticationProvider implements AuthenticationProvider
{
    private static final String KEY = "sign-in-stand-in";

    private final SignInServer server = SignInServer.get();
    private UserDetailsService userDetailsService;

    public void setUserDetailsService(UserDetailsService userDetailsService)
    {
        this.userDetailsService = userDetailsService;
    }

    public boolean supports(Class<?> authentication)
    {
        return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
    }

    public Authentication authenticate(Authentication authentication) throws AuthenticationException
    {
        String userId = authentication.getName();
        String password = authentication.getCredentials() == null ? null : authentication.getCredentials().toString();
        StandInSession session = server.session(password);
        if (session == null || userId == null || !(userId.startsWith("TGT-") || userId.equals(session.getAccount().userId)))
            session = server.logon(userId, password);
        if (session == null)
            throw new BadCredentialsException("Sign-in refused for " + userId);
        return tokenFor(session);
    }

    /** The authentication of a signed-in session. */
    public Authentication tokenFor(StandInSession session)
    {
        String userId = session.getAccount().userId;
        UserDetails details = loadUserDetails(userId);
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put(SignInServer.SESSION_ATTRIBUTE, session.getKey());
        AttributePrincipalImpl principal = new AttributePrincipalImpl(userId, attributes, session.getKey(), new Proxies());
        return new SignInToken(KEY, details, session.getKey(), details, new AssertionImpl(principal));
    }

    /* The user details service may check its caller (post-authorization on the user): it is asked as the user itself. */
    private UserDetails loadUserDetails(String userId)
    {
        SecurityContext before = SecurityContextHolder.getContext();
        try
        {
            SecurityContext asUser = new SecurityContextImpl();
            asUser.setAuthentication(new UsernamePasswordAuthenticationToken(userId, null, null));
            SecurityContextHolder.setContext(asUser);
            return userDetailsService.loadUserByUsername(userId);
        }
        finally
        {
            SecurityContextHolder.setContext(before);
        }
    }

    /** Proxy tickets from the sign-in stand-in. */
    private static final class Proxies implements ProxyRetriever
    {
        private static final long serialVersionUID = 1L;

        public String getProxyTicketIdFor(String proxyGrantingTicketId, String targetService)
        {
            return SignInServer.get().proxyTicketFor(proxyGrantingTicketId, targetService);
        }

        public boolean isAcceptAnyProxy()
        {
            return false;
        }
    }

    /** CAS token of a stand-in session; revoking it ends the session. */
    public static class SignInToken extends CasAuthenticationToken implements RevokableAuthentication
    {
        private static final long serialVersionUID = 1L;

        SignInToken(String key, Object principal, String ticket, UserDetails details, AssertionImpl assertion)
        {
            super(key, principal, ticket, details.getAuthorities(), details, assertion);
        }

        public void revoke()
        {
            SignInServer.get().revoke((String) getCredentials());
        }
    }
}
