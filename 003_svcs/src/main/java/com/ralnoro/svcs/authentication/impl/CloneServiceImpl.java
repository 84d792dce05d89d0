/*
 * Issues a new logon session for the already authenticated caller, and rebuilds a security context
 * from a session identifier. To clone, it first tries to recover the caller's name and password
 * from the Spring security context. If that fails, it asks the trusted user context's auth server
 * to generate a password for the current login. Either way it logs on through an
 * AuthenticationClient at a logon URL that is computed once and cached, and returns the client's
 * ticket-granting ticket. Reconnect builds a context through the factory, rejects a missing or
 * anonymous authentication, and only then installs it on the current thread.
 */
package com.ralnoro.svcs.authentication.impl;

import com.ralnoro.framework.annotation.services.Publishable;
import com.ralnoro.framework.annotation.services.ServerEnvironment;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.connection.PasswordCredential;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.svcs.authentication.client.CloneFailureException;
import com.ralnoro.svcs.authentication.client.CloneService;
import com.ralnoro.svcs.authentication.client.ReconnectService;
import com.ralnoro.svcs.authentication.helper.LoginHelper;
import com.ralnoro.svcs.authentication.helper.PasswordRecoveryUtil;
import com.ralnoro.svcs.authentication.helper.SpringSecurityContextFactory;
import com.ralnoro.svcs.config.client.UrlGeneratorInterface;
import com.ralnoro.svcs.security.authentication.client.AuthenticationClient;
import com.ralnoro.svcs.security.authentication.client.LogonFailureException;

import java.rmi.RemoteException;
import java.util.UUID;

import javax.annotation.Resource;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.AuthenticationTrustResolver;
import org.springframework.security.authentication.AuthenticationTrustResolverImpl;
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Publishable
@Service
@ServerEnvironment
public class CloneServiceImpl implements CloneService, ReconnectService {

    private static final Logger LOGGER = Logger.getLogger(CloneServiceImpl.class);
    private PasswordRecoveryUtil passwordRecoveryUtil;
    private UrlGeneratorInterface urlGenerator;
    private String casUrl;
    private SpringSecurityContextFactory ctxFactory;
    /**
     * This default stays in place when no AuthenticationTrustResolver bean exists, because the
     * setter's injection is optional.
     */
    private AuthenticationTrustResolver trustResolver = new AuthenticationTrustResolverImpl();
    /**
     * Injected by the "metadataUser" resource name; it is used only on the fallback path, to
     * generate a password when no credential can be recovered.
     */
    private UserContextInterface trustedUserContext;

    @Override
    @PreAuthorize("isAuthenticated()")
    public String cloneCurrentSession() throws CloneFailureException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Attempting to clone current session");
        }
        // A null result sends the call to the trusted-logon fallback instead of failing at once.
        PasswordCredential credential = this.passwordRecoveryUtil.recoverUserNameAndPassword(SecurityContextHolder.getContext());
        if (null == credential) {
            return handleNoCredentials();
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Recovered credential for user " + credential.getUserName());
        }
        return logonAndGetSessionId(credential.getUserName(), credential.getPassword());
    }

    private String handleNoCredentials() throws CloneFailureException {
        // Only cloneCurrentSession calls this, and its isAuthenticated() precondition is why an
        // authentication is assumed to be present here.
        String principal = SecurityContextHolder.getContext().getAuthentication().getName();
        // This quoted or placeholder form is used only in log and exception text; for example, bob
        // becomes 'bob'.
        principal = principal == null ? "unknown principal" : "'" + principal + "'";

        LOGGER.debug("Could not recover credential for current user, using trusted user resolution for " + principal);
        String login = LoginHelper.getCurrentLogin();

        // Without a login there is nothing to generate a password for, so no logon is attempted
        // and the reason is reported as Unknown.
        if (null == login) {
            throw new CloneFailureException("Could not get login for " + principal, CloneFailureException.CloneFailureReason.Unknown);
        }

        try {
            UserIdentityInterface otp = this.trustedUserContext.getAuthServer().generatePassword(login);
            // The generated identity's principal and credential are turned into the user name and
            // password by toString.
            return logonAndGetSessionId(otp.getPrincipal().toString(), otp.getCredential().toString());
        }
        catch (ServiceException e) {
            LOGGER.error("Error generating password for " + principal + " for use in clone", e);
            throw new CloneFailureException("Username and password not available from initial logon and could not use trusted logon because of service failure.",
                    CloneFailureException.CloneFailureReason.Unknown);
        }
        catch (RemoteException e) {
            LOGGER.error("Error generating password for " + principal + " for use in clone", e);
            throw new CloneFailureException("Username and password not available from initial logon and could not use trusted logon because of service failure.",
                    CloneFailureException.CloneFailureReason.Unknown);
        }
    }

    private String logonAndGetSessionId(String username, String password) throws CloneFailureException {
        // This local shadows the field; getCasUrl does the lazy caching.
        String casUrl = getCasUrl();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Attempting logon to " + casUrl + " while cloning session for user " + username);
        }
        AuthenticationClient client = new AuthenticationClient(casUrl);
        try {
            client.logon(username, password, false);
        }
        catch (LogonFailureException e) {
            String message = "Failed to log on user " + username + " while cloning current session";
            LOGGER.error(message, e);
            CloneFailureException.CloneFailureReason reason = null;
            // Maps the logon status to a failure reason. For example, BAD_REQUEST becomes
            // InvalidCredentials, and any status not listed becomes Unknown.
            switch (e.getStatus()) {
                case BAD_REQUEST:
                    reason = CloneFailureException.CloneFailureReason.InvalidCredentials;
                    break;
                case NOT_FOUND:
                    reason = CloneFailureException.CloneFailureReason.LogonManagerNotFound;
                    break;
                case SERVER_ERROR:
                    reason = CloneFailureException.CloneFailureReason.LogonServerError;
                    break;
                default:
                    reason = CloneFailureException.CloneFailureReason.Unknown;
                    break;
            }
            // Unlike the fallback path, this exception carries the LogonFailureException as its
            // cause.
            throw new CloneFailureException(message, e, reason);
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Successfully cloned session for user " + username);
        }
        // The ticket-granting ticket from the successful logon is what callers receive as the
        // cloned session's identifier.
        return client.getTicketGrantingTicket();
    }

    /**
     * Synchronized so that concurrent first calls compute and publish the URL only once. If the
     * generator returns null, the URL is computed again on the next call.
     */
    private synchronized String getCasUrl() {
        if (this.casUrl == null) {
            this.casUrl = this.urlGenerator.generateInternalUrl("Logon Manager 9.4", "", "");
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Computed CAS url for Clone Service: " + this.casUrl);
            }
        }
        return this.casUrl;
    }

    @Autowired
    public void setPasswordRecoveryUtil(PasswordRecoveryUtil passwordRecoveryUtil) {
        this.passwordRecoveryUtil = passwordRecoveryUtil;
    }

    @Autowired
    public void setUrlGenerator(UrlGeneratorInterface urlGenerator) {
        this.urlGenerator = urlGenerator;
    }

    @Autowired
    public void setSecurityContextFactory(SpringSecurityContextFactory ctxFactory) {
        this.ctxFactory = ctxFactory;
    }

    @Autowired(required = false)
    public void setTrustResolver(AuthenticationTrustResolver trustResolver) {
        this.trustResolver = trustResolver;
    }

    @Resource(name = "metadataUser")
    public void setTrustedUserContext(UserContextInterface trustedUserContext)
    {
        this.trustedUserContext = trustedUserContext;
    }

    @Override
    public SecurityContext reconnect(String sessionIdentifier) throws AuthenticationException {
        // The random UUID makes each reconnect's ticket value unique; for example, "TGT-" followed
        // by the 36-character UUID text.
        String uniqueId = UUID.randomUUID().toString();
        SecurityContext context = this.ctxFactory.newSecurityContext("TGT-" + uniqueId, sessionIdentifier, false);
        Authentication auth = context.getAuthentication();
        // Checked before isAnonymous so that the resolver is never handed a null authentication.
        if (null == auth) {
            throw new AuthenticationServiceException("No authentication available for reconnected session " + sessionIdentifier);
        }
        if (this.trustResolver.isAnonymous(auth)) {
            throw new InsufficientAuthenticationException("Reconnected session is anonymous");
        }
        // The thread's context is replaced only after both checks pass, so a rejected reconnect
        // leaves the caller's existing context unchanged.
        SecurityContextHolder.setContext(context);
        return context;
    }
}
