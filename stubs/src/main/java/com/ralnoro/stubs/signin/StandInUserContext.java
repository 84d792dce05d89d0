/*
 * User context of the sign-in stand-in (see SignInServer): the account of the metadata seed behind a
 * session, with its roles, groups, person and identities.
 */
package com.ralnoro.stubs.signin;

import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.security.ApplicationAuthorization;
import com.ralnoro.services.security.login.OMIServerPrincipal;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.SimpleUserIdentity;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Exposes the account behind one session: roles and groups as fresh copies of the account's lists,
 * one identity and one principal built from its user id, domain and user class, and the person and
 * server looked up through the shared directory.
 */
public class StandInUserContext implements UserContextInterface
{
    private final SignInServer.Account account;
    private final StandInSession session;

    StandInUserContext(SignInServer.Account account, StandInSession session)
    {
        this.account = account;
        this.session = session;
    }

    public SignInServer.Account getAccount()
    {
        return account;
    }

    public String getName()
    {
        return account.personName != null ? account.personName : account.userId;
    }

    public String getResolvedUserId()
    {
        return account.userId;
    }

    public List<?> getRoles()
    {
        return new ArrayList<String>(account.roles);
    }

    public List<?> getGroups()
    {
        return new ArrayList<String>(account.groups);
    }

    public IdentityInterface getPerson()
    {
        return account.personName == null ? null : SignInServer.directory().personFor(this);
    }

    public List<UserIdentityInterface> getIdentities()
    {
        return Collections.<UserIdentityInterface>singletonList(new SimpleUserIdentity(account.userId, null, account.domain));
    }

    public List<?> getPrincipals()
    {
        return Collections.singletonList(new OMIServerPrincipal(getName(), account.userId, account.domain, account.userClass));
    }

    /** None: the metadata stand-in holds no capabilities (application actions). */
    public List<ApplicationAuthorization> getActions(String application)
    {
        return new ArrayList<ApplicationAuthorization>();
    }

    public ServerInterface getAuthServer()
    {
        return SignInServer.directory().serverFor(this);
    }

    public SessionContextInterface getSessionContext()
    {
        return session;
    }

    public byte[] toByteArray()
    {
        return account.userId.getBytes(StandardCharsets.UTF_8);
    }

    public void destroy()
    {
        session.destroy();
    }
}
