/*
 * Builds a Spring Security UserDetails for a user id by opening a user context through the
 * TrustedUserFactory and collecting roles, groups and user-class privileges from it. Each group
 * becomes an ACL Sid. So do a fixed authenticated-users group and, for a user with a person
 * identity, the user itself. Those Sids are resolved through SidDao and AuthorityAssignmentDao to
 * add authorities assigned in the database. All three collaborators must be set before
 * loadUserByUsername is called, and failures reaching the user context are logged and rethrown as
 * unchecked exceptions.
 */
package com.ralnoro.svcs.authorization.impl;

import com.ralnoro.framework.annotation.services.Publishable;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.security.login.OMIServerPrincipal;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.authentication.helper.TrustedAuthenticationException;
import com.ralnoro.svcs.authentication.helper.TrustedUserFactory;
import com.ralnoro.svcs.authorization.client.AuthorityType;
import com.ralnoro.svcs.authorization.client.AuthorizationPrincipal;
import com.ralnoro.svcs.authorization.client.GroupGrantedAuthority;
import com.ralnoro.svcs.authorization.client.TypedGrantedAuthority;
import com.ralnoro.svcs.authorization.client.UserDetailsImpl;
import com.ralnoro.svcs.authorization.dao.AuthorityAssignmentDao;
import com.ralnoro.svcs.authorization.dao.SidDao;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PostAuthorize;
import org.springframework.security.acls.model.Sid;
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * This class loads user details from the metadata server and adds the
 * authorities needed for use with the ACL module.
 *
 */
@Publishable
public class MetadataUserDetailsServiceWrapper implements UserDetailsService
{
	static final Logger logger = Logger.getLogger(MetadataUserDetailsServiceWrapper.class);

	/**
	 * Matches "Unrestricted" only as a whole entry of a comma-separated user class, with optional
	 * spaces around it: "Normal, Unrestricted" matches, while "NotUnrestricted" and
	 * "Unrestricted2" do not.
	 */
	private static final Pattern UNRESTRICTED_PATTERN = Pattern.compile("(^|,)\\s*\\bUnrestricted\\b\\s*(,|$)");

	/**
	 * The same whole-entry rule, applied to "Trusted"; a single user class can match both
	 * patterns.
	 */
	private static final Pattern TRUSTED_PATTERN = Pattern.compile("(^|,)\\s*\\bTrusted\\b\\s*(,|$)");

	public static final String PUBLIC_USER_SUFFIX = " (Public User)";

	private TrustedUserFactory userFactory;

	private AuthorityAssignmentDao authorityAssignmentDao;
	private SidDao sidDao;

	@Autowired
	public void setSidDao(SidDao sidDao)
	{
		this.sidDao = sidDao;
	}

	@Autowired
	public void setAuthorityAssignmentDao(AuthorityAssignmentDao assignmentDao)
	{
		this.authorityAssignmentDao = assignmentDao;
	}

	public void setUserFactory(TrustedUserFactory userFactory)
	{
		this.userFactory = userFactory;
	}

	private Set<GrantedAuthority> getGrantedAuthoritiesForSids(Set<Sid> sids)
	{
		// Only the keys of the returned map are passed on, so a Sid the DAO leaves out of its map
		// contributes no authorities.
		Map<String, Sid> sidMap = sidDao.getSids(sids);
		return new LinkedHashSet<GrantedAuthority>(authorityAssignmentDao.getGrantedAuthoritiesForPrincipals(sidMap.keySet()));
	}

	private void addGroup(String name, Set<Sid> sids, Set<GrantedAuthority> authorities)
	{
		// The group is recorded twice in step: as a group Sid for the database lookup and as a
		// GroupGrantedAuthority on the user itself.
		sids.add(AuthorizationPrincipalUtilities.sidForAuthorizationPrincipal(new AuthorizationPrincipal(name,
				AuthorizationPrincipal.PrincipalType.Group)));
		authorities.add(new GroupGrantedAuthority(name));
	}

	/**
	 * This implementation loads the granted authorities from the metadata server
	 * for the specified user, rather than looking them up from the database.
	 *
	 * In addition any authorities which have been assigned to the user
	 * directly in the database (or any group to which the user is a member),
	 * will be returned.
	 */
	@Override
	@PostAuthorize("hasAuthority('PRIV_READ_AUTHORITY_ASSIGNMENT') or (returnObject.username == authentication.name) or (#userid == authentication.name)")
	public UserDetails loadUserByUsername(String userid) throws UsernameNotFoundException
	{
		Set<GrantedAuthority> authorities = new HashSet<GrantedAuthority>();
		Set<Sid> mySids;
        try
        {
            UserContextInterface userContext = userFactory.create(userid);
            List<?> roles = userContext.getRoles();
            for (Object role : roles)
            {
                // Roles that are not strings are skipped.
                if (role instanceof String)
                   	authorities.add(new TypedGrantedAuthority((String)role, AuthorityType.ROLE));
            }
            List<?> groups = userContext.getGroups();
            // Sized for the groups plus the fixed authenticated-users group and the user's own
            // Sid.
            mySids = new HashSet<Sid>(2 + groups.size());
            // Every resolved user gets this group, so authorities assigned to it in the database
            // reach all users.
            addGroup("SAS_AUTHENTICATED_USERS", mySids, authorities);
            for (Object group : groups)
            {
                if (group instanceof String)
                   	addGroup((String)group, mySids, authorities);
            }

			IdentityInterface person = userContext.getPerson();
			// Without a person identity, the returned username becomes the context name followed
			// by the resolved id in parentheses, e.g. "guest(u42)". No user Sid is added, so only
			// group assignments apply, and ROLE_PUBLIC marks the user.
			if (null == person)
			{
				// Is this user public?
				userid = userContext.getName() + "(" + userContext.getResolvedUserId() + ")";
				authorities.add(new TypedGrantedAuthority("ROLE_PUBLIC", AuthorityType.ROLE));
			}
			else
			{
				// The returned username is the person's name rather than the id passed in, and
				// that same name keys the user's own Sid.
				userid = person.getName();
				mySids.add(AuthorizationPrincipalUtilities.sidForAuthorizationPrincipal(new AuthorizationPrincipal(userid)));
			}

			addUnrestrictedAndTrustedAuthorities(userContext, authorities);
			// The context is destroyed only after every value needed from it has been read.
			userContext.destroy();
        }
        catch (TrustedAuthenticationException e)
        {
        	logger.error("Unable to fetch metadata roles and capabilities for user '" + userid + "'", e);
            // An authentication failure surfaces as Spring's InsufficientAuthenticationException;
            // the two failures below instead become plain RuntimeExceptions carrying only the
            // message.
            throw new InsufficientAuthenticationException("Unable to create a user context for user: " + userid);
        }
        catch (ServiceException e)
        {
        	logger.error("Unable to fetch metadata roles and capabilities for user '" + userid + "'", e);
            throw new RuntimeException("Unable to create a user context for user: " + userid);
        }
        catch (RemoteException e)
        {
        		// The user-class lookup can throw after userid has been rewritten above, so this
        		// message may show the resolved name rather than the argument.
        		logger.error("Unable to fetch metadata roles and capabilities for user '" + userid + "'", e);
            throw new RuntimeException("Unable to create a user context for user: " + userid);
        }

        // Add authorities assigned directly to the user or its groups
		authorities.addAll(getGrantedAuthoritiesForSids(mySids));

		// The constructor takes (expired, locked): a resolved user is neither.
		UserDetails ret = new UserDetailsImpl(userid, authorities, false, false);
		return ret;
	}

	/**
	 * Adds the two privilege authorities from the user class of each server principal in the
	 * context; principals of other types are ignored.
	 */
	private void addUnrestrictedAndTrustedAuthorities(UserContextInterface userContext,
			Set<GrantedAuthority> authorities) throws RemoteException
	{
		// For trusted and unrestricted user
		for (Object obj : userContext.getPrincipals())
		{
			if (obj instanceof OMIServerPrincipal)
			{
				OMIServerPrincipal omiPrincipal = (OMIServerPrincipal)obj;
				String userClass = omiPrincipal.getUserClass();
				if (UNRESTRICTED_PATTERN.matcher(userClass).find())
					authorities.add(new TypedGrantedAuthority("PRIV_OMR_UNRESTRICTED", AuthorityType.PRIVILEGE));
				if (TRUSTED_PATTERN.matcher(userClass).find())
					authorities.add(new TypedGrantedAuthority("PRIV_OMR_TRUSTED", AuthorityType.PRIVILEGE));
			}
		}
	}
}
