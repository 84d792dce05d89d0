package com.ralnoro.svcs.authorization.impl;

import com.ralnoro.services.security.ApplicationAuthorization;
import com.ralnoro.svcs.authentication.helper.UserSessionFactory;
import com.ralnoro.svcs.authorization.client.AuthorityType;
import com.ralnoro.svcs.authorization.client.TypedGrantedAuthority;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.GrantedAuthority;

/**
 * Finds the capabilities (application actions) of the current user in the application, as privileges.
 */
public class CapabilityResolver
{
    private static final Logger LOGGER = Logger.getLogger(CapabilityResolver.class);

    private UserSessionFactory userSessionFactory;
    private String application;

    @Autowired
    public void setUserSessionFactory(UserSessionFactory userSessionFactory)
    {
        this.userSessionFactory = userSessionFactory;
    }

    /** Name of the application whose capabilities are resolved. */
    public void setApplication(String application)
    {
        this.application = application;
    }

    /** The current user's capabilities in the application; none when the user has no signed-in session. */
    public Collection<GrantedAuthority> getCapabilitiesForCurrentUserAndApplication()
    {
        // A new mutable list on each call, so callers may change it without touching later
        // results.
        List<GrantedAuthority> ret = new ArrayList<GrantedAuthority>();
        try
        {
            // getLocalUser() or getActions() can throw when there is no signed-in session. Every
            // action identifier becomes one PRIVILEGE authority.
            for (ApplicationAuthorization action : userSessionFactory.getLocalUser().getActions(application))
                ret.add(new TypedGrantedAuthority(action.getActionIdentifier(), AuthorityType.PRIVILEGE));
        }
        catch (Exception e)
        {
            // Any failure, even part way through the loop, ends here. The caller then gets the
            // actions added so far, which is none when there is no session, and never null.
            LOGGER.debug("No capabilities for the current user", e);
        }
        return ret;
    }
}
