/*
 * Sign-in (CAS) and session stand-in. It checks user ids and passwords against the accounts of the
 * metadata seed (see MetadataDirectory), refuses an unknown user or a wrong password, and keeps the signed-in
 * sessions in memory under their ticket-granting ticket ("TGT-..."), which is also the session key.
 * It issues one-time passwords (accepted once, within two minutes) and proxy tickets of live sessions
 * (sessions do not expire). It also serves as the platform's services facade (session by key) and user service.
 */
package com.ralnoro.stubs.signin;

import com.ralnoro.framework.services.SASServicesException;
import com.ralnoro.framework.services.ServicesFacadeInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.SimpleUserIdentity;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.services.user.UserInitializationException;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.stubs.Settings;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public final class SignInServer implements ServicesFacadeInterface, UserServiceInterface
{
    /** Attribute of the sign-in assertion that names the session. */
    public static final String SESSION_ATTRIBUTE = "SAS_SESSION_IDENTIFIER";

    private static final Logger LOGGER = Logger.getLogger(SignInServer.class);
    private static final long OTP_LIFETIME = 2 * 60 * 1000L;
    private static final SignInServer INSTANCE = new SignInServer();
    private static final MetadataDirectory DIRECTORY = new MetadataDirectory();

    /** An account of the metadata seed: login, password and what the metadata server knows of it. */
    public static final class Account
    {
        public String userId;
        public String domain;
        /** Person name; null for a public user. */
        public String personName;
        /** "Normal", "Unrestricted" or "Trusted" (comma separated). */
        public String userClass;
        public List<String> groups;
        public List<String> roles;
    }

    /**
     * Sessions stay in this map until revoked, so a ticket never expires here, unlike CAS, whose
     * ticket-granting tickets time out.
     */
    private final Map<String, StandInSession> sessions = new ConcurrentHashMap<String, StandInSession>();
    private final Map<String, Object[]> oneTimePasswords = new ConcurrentHashMap<String, Object[]>();

    private SignInServer()
    {
    }

    public static SignInServer get()
    {
        return INSTANCE;
    }

    static MetadataDirectory directory()
    {
        return DIRECTORY;
    }

    /** The account of a user, or null. */
    public Account account(String userId)
    {
        return userId == null ? null : directory().find(userId);
    }

    /**
     * Signs a user on. Returns the new session, or null for an unknown user or a wrong password.
     * A one-time password from generatePassword is accepted once.
     */
    public StandInSession logon(String userId, String password)
    {
        Account account = account(userId);
        if (account == null || password == null)
        {
            LOGGER.info("Sign-in refused for " + userId);
            return null;
        }
        Object[] otp = oneTimePasswords.remove(password);
        boolean otpValid = otp != null && account.userId.equals(otp[0]) && (Long) otp[1] > System.currentTimeMillis();
        if (!otpValid && !directory().checkPassword(userId, password))
        {
            LOGGER.info("Sign-in refused for " + userId);
            return null;
        }
        return newSession(account);
    }

    /** Opens a session for a user without a password (a trusted sign-in); null for an unknown user. */
    public StandInSession trustedLogon(String userId)
    {
        Account account = account(userId);
        return account == null ? null : newSession(account);
    }

    private StandInSession newSession(Account account)
    {
        String ticket = "TGT-" + UUID.randomUUID();
        StandInSession session = new StandInSession(ticket, account, this);
        sessions.put(ticket, session);
        LOGGER.debug("Signed in " + account.userId + " with " + ticket);
        return session;
    }

    /** The live session of a ticket-granting ticket, or null. */
    public StandInSession session(String ticket)
    {
        return ticket == null ? null : sessions.get(ticket);
    }

    void remove(String ticket)
    {
        sessions.remove(ticket);
    }

    /** Ends a session (revokes its ticket). */
    public void revoke(String ticket)
    {
        StandInSession session = sessions.remove(ticket);
        if (session != null)
            session.ended();
    }

    /** A proxy ticket of a session for a service. Null if the session is gone. */
    public String proxyTicketFor(String ticket, String service)
    {
        // This stub ignores the service and keeps no record of the proxy ticket it returns. CAS
        // instead ties each proxy ticket to the service it names.
        return session(ticket) == null ? null : "PT-" + UUID.randomUUID();
    }

    /** A one-time password for a user (accepted once by logon). */
    public UserIdentityInterface generatePassword(String userId) throws ServiceException
    {
        Account account = account(userId);
        if (account == null)
            throw new ServiceException("No such user: " + userId);
        String password = "OTP-" + UUID.randomUUID();
        oneTimePasswords.put(password, new Object[] {account.userId, System.currentTimeMillis() + OTP_LIFETIME});
        return new SimpleUserIdentity(account.userId, password, account.domain);
    }

    /** The user context of a trusted user named in the settings (key signin.trusted.user). */
    public UserContextInterface trustedUser()
    {
        StandInSession session = trustedLogon(Settings.get("signin.trusted.user"));
        if (session == null)
            throw new IllegalStateException("No account for the trusted user " + Settings.get("signin.trusted.user"));
        return session.getUserContext();
    }

    public SessionContextInterface getSessionContext(String key) throws SASServicesException
    {
        StandInSession session = session(key);
        if (session == null)
            throw new SASServicesException("No session with key " + key);
        return session;
    }

    public UserContextInterface newUser(String userId, String password, String domain) throws UserInitializationException
    {
        StandInSession session = password == null || password.isEmpty() ? null : logon(userId, password);
        if (session == null)
            throw new UserInitializationException("Cannot sign in " + userId, null);
        return session.getUserContext();
    }

    public UserContextInterface fromByteArray(byte[] bytes) throws ServiceException
    {
        StandInSession session = trustedLogon(new String(bytes, StandardCharsets.UTF_8));
        if (session == null)
            throw new ServiceException("No such user: " + new String(bytes, StandardCharsets.UTF_8));
        return session.getUserContext();
    }
}
