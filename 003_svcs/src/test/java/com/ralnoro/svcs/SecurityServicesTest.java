/*
 * Exercises the security services end to end through the Spring test context. Each test signs in
 * with signIn, which builds a context through the factory and installs it on the current thread,
 * and the @After hook clears it so no caller carries into the next test. The tests cover ticket
 * re-sign-in and refusals, the delegation lifecycle and impersonation, reconnecting to a session,
 * nonce replay and age checks, ACL creation, update, parenting and access decisions, authorities
 * joined from database rows, and session validation. Services take the caller from the thread
 * context, so the order of signIn calls inside a test decides who performs each step.
 */
package com.ralnoro.svcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.framework.services.ServicesFacadeInterface;
import com.ralnoro.svcs.authentication.client.Delegation;
import com.ralnoro.svcs.authentication.client.DelegationService;
import com.ralnoro.svcs.authentication.client.ImpersonationService;
import com.ralnoro.svcs.authentication.client.ReconnectService;
import com.ralnoro.svcs.authentication.helper.SpringSecurityContextFactory;
import com.ralnoro.svcs.authentication.impl.SimpleNonceStore;
import com.ralnoro.svcs.authorization.acl.client.AccessControlEntry;
import com.ralnoro.svcs.authorization.acl.client.AccessControlEntry.PermissionValue;
import com.ralnoro.svcs.authorization.acl.client.AccessControlList;
import com.ralnoro.svcs.authorization.acl.client.AclService;
import com.ralnoro.svcs.authorization.client.AuthorizationPrincipal;
import com.ralnoro.svcs.authorization.client.AuthorizationService;
import com.ralnoro.svcs.authorization.client.UserValidationFailedException;
import com.ralnoro.svcs.authorization.client.UserValidationInterface;
import com.ralnoro.svcs.commons.ObjectIdentity;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.datatype.DatatypeFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The security services' jobs through the part's context on MariaDB, signed in through the sign-in
 * stand-in as the seed's users (sasadm, an administrator, and sasdemo).
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:svcs-test-context.xml")
public class SecurityServicesTest
{
    /**
     * One hour in milliseconds, used to place delegation dates an hour before or after now.
     */
    private static final long HOUR = 3600 * 1000L;

    @Autowired
    private SpringSecurityContextFactory contexts;
    @Autowired
    private DelegationService delegations;
    @Autowired
    private ImpersonationService impersonation;
    @Autowired
    private ReconnectService reconnect;
    @Autowired
    private SimpleNonceStore nonces;
    @Autowired
    private AuthorizationService authorization;
    @Autowired
    private AclService acls;
    @Autowired
    private UserDetailsService userDetails;
    @Autowired
    private UserValidationInterface validation;
    @Autowired
    private ServicesFacadeInterface facade;
    @Autowired
    private javax.sql.DataSource dataSource;

    private SecurityContext signIn(String user, String password)
    {
        SecurityContext context = contexts.newSecurityContext(user, password, false);
        SecurityContextHolder.setContext(context);
        return context;
    }

    @After
    public void signOut()
    {
        SecurityContextHolder.clearContext();
    }

    @Test
    public void signInRefusesWrongPasswordAndUnknownUser()
    {
        // a signed-in token's name and credentials (what remoting passes on to peers) sign in again; its ticket no other user
        Authentication token = contexts.newSecurityContext("sasdemo", "Demo1234", false).getAuthentication();
        // The credentials of a signed-in token are a ticket string, not the password given; the
        // next assertion checks that signing in with that ticket yields the same ticket back.
        String ticket = (String) token.getCredentials();
        assertEquals(ticket, contexts.newSecurityContext(token.getName(), ticket, false).getAuthentication().getCredentials());
        // Three refusals: a wrong password, an unknown user, and another user's name with this
        // ticket. Each must throw BadCredentialsException; fail's AssertionError is not caught by
        // that clause, so an unexpected success still fails the test.
        for (String[] attempt : new String[][] {{"sasadm", "wrong"}, {"nobody", "Admin123"}, {"sasadm", ticket}})
        {
            try
            {
                contexts.newSecurityContext(attempt[0], attempt[1], false);
                fail("signed in " + attempt[0]);
            }
            catch (BadCredentialsException expected)
            {
            }
        }
    }

    @Test
    public void delegationsAreCreatedFoundUpdatedAndDeleted()
    {
        signIn("sasadm", "Admin123");
        // The window runs from an hour ago to an hour ahead, so the delegation is in force while
        // the test runs.
        Date start = new Date(System.currentTimeMillis() - HOUR);
        Date end = new Date(System.currentTimeMillis() + HOUR);
        Delegation d = delegations.createDelegation("sasdemo", start, end);
        // The delegator is not passed in; it comes from the signed-in caller.
        assertEquals("sasadm", d.getDelegatorName());
        assertEquals(end, delegations.getDelegationById(d.getId()).getExpirationDate());
        assertTrue(delegations.getDelegationsByDelegate("sasdemo").contains(d));
        assertTrue(delegations.getDelegationsByDelegator("sasadm").contains(d));
        assertTrue(delegations.getAllDelegations().contains(d));
        // A null end date clears the expiry, which the next lookup confirms.
        Delegation u = delegations.updateDelegation(d.getId(), "sasdemo", start, null);
        assertEquals(null, delegations.getDelegationById(u.getId()).getExpirationDate());
        delegations.deleteDelegationById(d.getId());
        assertFalse(delegations.getAllDelegations().contains(d));
    }

    @Test
    public void delegateImpersonatesDelegatorUntilTheEnd()
    {
        signIn("sasadm", "Admin123");
        Delegation d = delegations.createDelegation("sasdemo", null, new Date(System.currentTimeMillis() + HOUR));
        // The delegate must be the signed-in caller, since the impersonator read back below is the
        // current user.
        signIn("sasdemo", "Demo1234");
        SecurityContext impersonated = impersonation.impersonate("sasadm");
        assertEquals("sasadm", impersonated.getAuthentication().getName());
        assertTrue(impersonation.isImpersonated(impersonated));
        assertEquals(d, impersonation.getDelegation(impersonated));
        // The impersonator's context is kept with the impersonated one and still names the
        // delegate.
        assertEquals("sasdemo", impersonation.getImpersonator(impersonated).getAuthentication().getName());
        impersonation.endImpersonation(impersonated);
        assertFalse(impersonation.isImpersonated(impersonated));
        // Signs back in as the delegator to delete the delegation, then as the delegate, so the
        // second impersonate has no delegation behind it and must throw IllegalArgumentException.
        signIn("sasadm", "Admin123");
        delegations.deleteDelegationById(d.getId());
        signIn("sasdemo", "Demo1234");
        try
        {
            impersonation.impersonate("sasadm");
            fail("impersonated without a delegation");
        }
        catch (IllegalArgumentException expected)
        {
        }
    }

    @Test
    public void reconnectJoinsAnExistingSession()
    {
        SecurityContext first = signIn("sasdemo", "Demo1234");
        // The session ticket held in the credentials is what reconnect takes.
        String session = (String) first.getAuthentication().getCredentials();
        // With the thread's context cleared, the following assertions show that reconnect rebuilds
        // the user from the ticket alone and installs the new context on the thread.
        SecurityContextHolder.clearContext();
        assertEquals("sasdemo", reconnect.reconnect(session).getAuthentication().getName());
        assertEquals("sasdemo", SecurityContextHolder.getContext().getAuthentication().getName());
    }

    @Test
    public void nonceIsAcceptedOnceAndOnlyWhileFresh() throws Exception
    {
        // The creation time is now, in XML Schema dateTime form, the same form as the stale time
        // below.
        String now = DatatypeFactory.newInstance().newXMLGregorianCalendar(new java.util.GregorianCalendar()).toXMLFormat();
        nonces.validateNonce("n-1", now);
        assertTrue(nonces.containsNonce("n-1"));
        // Two rejections: the same nonce again, and a new nonce created long ago. Catching
        // RuntimeException accepts any unchecked failure for either.
        for (String[] bad : new String[][] {{"n-1", now}, {"n-2", "2000-01-01T00:00:00Z"}})
        {
            try
            {
                nonces.validateNonce(bad[0], bad[1]);
                fail("accepted " + bad[0] + " created " + bad[1]);
            }
            catch (RuntimeException expected)
            {
            }
        }
        // Purging must leave no nonces, so it removes the still fresh n-1 too.
        nonces.purgeNonces();
        assertEquals(0, nonces.getNonceCount());
    }

    @Test
    public void aclsGovernPermissions()
    {
        signIn("sasadm", "Admin123");
        ObjectIdentity folder = new ObjectIdentity(7, "100");
        AccessControlList acl = new AccessControlList();
        acl.setSecuredObjectId(folder);
        acl.setOwner(new AuthorizationPrincipal("sasadm"));
        // As the later read and write checks show, the first two values of an entry are read and
        // write. sasdemo is granted read and denied write, and sasadm gets only the fourth value.
        acl.setAces(Arrays.asList(new AccessControlEntry(new AuthorizationPrincipal("sasdemo"), PermissionValue.GRANTED,
            PermissionValue.DENIED, PermissionValue.UNSET, PermissionValue.UNSET, PermissionValue.UNSET),
            new AccessControlEntry(new AuthorizationPrincipal("sasadm"), PermissionValue.UNSET, PermissionValue.UNSET,
            PermissionValue.UNSET, PermissionValue.GRANTED, PermissionValue.UNSET)));
        acls.createAcl(acl);
        assertTrue(acls.aclExists(folder));
        // Two entries are set but three come back, so createAcl adds an entry of its own.
        assertEquals(3, acls.getAcl(folder).getAces().size());
        assertEquals(PermissionValue.GRANTED,
            acls.getEffectivePermissions(new AuthorizationPrincipal("sasdemo"), folder).getReadPermission());

        signIn("sasdemo", "Demo1234");
        assertTrue(authorization.hasPermission(folder, "read"));
        assertFalse(authorization.hasPermission(folder, "write"));
        ObjectIdentity other = new ObjectIdentity(7, "101");
        // The object with id 101 has no ACL and is filtered out; both sides are sets, so order
        // does not matter.
        assertEquals(Collections.singleton(folder), new HashSet<ObjectIdentity>(authorization.filterOnPermission(Arrays.asList(folder, other), "read")));
        assertEquals(PermissionValue.DENIED, authorization.getEffectivePermissions(folder).getWritePermission());
        try
        {
            // sasdemo, who is not the owner and is granted only read by these entries, must be
            // refused with AccessDeniedException.
            acls.updateAcl(acl);
            fail("sasdemo administered the ACL");
        }
        catch (AccessDeniedException expected)
        {
        }

        signIn("sasadm", "Admin123");
        // The test keeps its own AccessControlList object, so changing its first entry and
        // updating again sends write as granted. The loop matches entries by principal name rather
        // than relying on the order of the returned entries.
        acl.getAces().get(0).setWritePermission(PermissionValue.GRANTED);
        for (AccessControlEntry ace : acls.updateAcl(acl).getAces())
            if (ace.getPrincipal().getName().equals("sasdemo"))
                assertEquals(PermissionValue.GRANTED, ace.getWritePermission());
        AccessControlList parent = new AccessControlList();
        parent.setSecuredObjectId(new ObjectIdentity(7, "99"));
        parent.setOwner(new AuthorizationPrincipal("sasadm"));
        parent.setAces(new java.util.ArrayList<AccessControlEntry>());
        acls.createAcl(parent);
        // The parent is linked by its secured object id, which updateAcl returns as the parent id.
        acl.setParentAclId(parent.getSecuredObjectId());
        assertEquals(parent.getSecuredObjectId(), acls.updateAcl(acl).getParentAclId());
        AccessControlList unknown = new AccessControlList();
        unknown.setSecuredObjectId(other);
        unknown.setOwner(new AuthorizationPrincipal("sasadm"));
        // The entry names a principal that does not exist, which createAcl must refuse with
        // IllegalArgumentException.
        unknown.setAces(Arrays.asList(new AccessControlEntry(new AuthorizationPrincipal("nobody"))));
        try
        {
            acls.createAcl(unknown);
            fail("ACE for an unknown principal");
        }
        catch (IllegalArgumentException expected)
        {
        }
        acls.deleteAcl(folder, true);
        assertFalse(acls.aclExists(folder));
    }

    @Test
    public void parentOwnerGetsNoReadOnInheritingChild()
    {
        signIn("sasadm", "Admin123");
        AccessControlList parent = new AccessControlList();
        parent.setSecuredObjectId(new ObjectIdentity(7, "200"));
        parent.setOwner(new AuthorizationPrincipal("sasdemo"));
        parent.setAces(new java.util.ArrayList<AccessControlEntry>());
        acls.createAcl(parent);
        AccessControlList child = new AccessControlList();
        child.setSecuredObjectId(new ObjectIdentity(7, "201"));
        child.setOwner(new AuthorizationPrincipal("sasadm"));
        child.setAces(new java.util.ArrayList<AccessControlEntry>());
        child.setInheritable(true);
        child.setParentAclId(parent.getSecuredObjectId());
        acls.createAcl(child);

        signIn("sasdemo", "Demo1234");
        // Owning the parent gives sasdemo read there, but that read does not carry to the
        // inheritable child, which has no entries and is owned by sasadm.
        assertTrue(authorization.hasPermission(parent.getSecuredObjectId(), "read"));
        assertFalse(authorization.hasPermission(child.getSecuredObjectId(), "read"));
    }

    @Test
    public void userDetailsJoinMetadataAndDatabaseAuthorities()
    {
        // Seeds a sid for sasadm, a parent privilege granted to it and a child privilege contained
        // in the parent, so the child is reached through the parent-to-child link rather than
        // granted directly. MariaDB's insert ignore leaves an existing sid row in place.
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        jdbc.update("insert ignore into acl_sid (principal, sid) values (?, ?)", 1, "sasadm");
        jdbc.update("insert into SAS_AUTHORITIES (NAME) values (?)", "PRIV_PARENT");
        jdbc.update("insert into SAS_AUTHORITIES (NAME) values (?)", "PRIV_CHILD");
        // insert ... select looks ids up by name, so the test needs no generated keys.
        jdbc.update("insert into SAS_GRANTED_AUTHS (AUTH_ID, PRINCIPAL_ID) select a.ID, s.id from SAS_AUTHORITIES a, acl_sid s where a.NAME = ? and s.sid = ?", "PRIV_PARENT", "sasadm");
        jdbc.update("insert into SAS_AUTHORITY_ASSIGN (PARENT_ID, CHILD_ID) select p.ID, c.ID from SAS_AUTHORITIES p, SAS_AUTHORITIES c where p.NAME = ? and c.NAME = ?", "PRIV_PARENT", "PRIV_CHILD");
        signIn("sasadm", "Admin123");
        UserDetails details = userDetails.loadUserByUsername("sasadm");
        Set<String> names = new HashSet<String>();
        for (GrantedAuthority a : details.getAuthorities())
            names.add(a.getAuthority());
        // The check uses containsAll rather than equality: the group names and
        // PRIV_OMR_UNRESTRICTED are not among the seeded rows and come from another source, and
        // more names may be present.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("GROUP_SASAdministrators", "GROUP_SAS_AUTHENTICATED_USERS",
            "PRIV_OMR_UNRESTRICTED", "PRIV_PARENT", "PRIV_CHILD")));
        assertTrue(details.isAccountNonExpired() && details.isAccountNonLocked());
        assertEquals("sasadm", authorization.getUserDetails().getUsername());
    }

    @Test
    public void sessionIsValidatedOnceTouchedAndRecreated() throws Exception
    {
        signIn("sasdemo", "Demo1234");
        // This is the platform's own context type, not Spring's imported one; its key addresses
        // the session that the facade writes to and the validator reads.
        com.ralnoro.svcs.authentication.client.SecurityContext context = com.ralnoro.svcs.authentication.client.SecurityContextHolder.get();
        facade.getSessionContext(context.getKey()).setAttribute("k", Collections.singletonMap("user", "sasdemo"));
        Map<?, ?> info = validation.validate("k");
        assertEquals("sasdemo", info.get("user"));
        try
        {
            validation.validate("k");
            fail("validated twice");
        }
        catch (UserValidationFailedException expected)
        {
        }
        validation.touch(context);
        // Recreating keeps the same session key.
        assertEquals(context.getKey(), validation.recreate(context).getKey());
        assertTrue(validation.isValid(context));
        ((com.ralnoro.svcs.security.authentication.web.RevokableAuthentication) SecurityContextHolder.getContext().getAuthentication()).revoke();
        // Revoking the Spring authentication just above makes isValid false, so session validity
        // follows that authentication.
        assertFalse(validation.isValid(context));
        assertNotNull(context.getId());
    }
}
