/*
 * Runs the identity DAOs and IdentityInformationService from a Spring context over seeded
 * identities: lookups and filtered searches, expression parsing, user and group administration,
 * internal accounts, credentials and domains, refusals, and membership depth. Administrative calls
 * depend on who is signed in: signIn puts a name-only token into Spring Security's thread-local
 * context, and signOut clears it after every test, so no test inherits another's identity. Tests
 * that create identities or domains delete them again before they end on success, so later tests
 * and reruns find only the seeded data.
 */
package com.ralnoro.svcs.identity.dao.omr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.commons.expr.Function;
import com.ralnoro.commons.expr.Value;
import com.ralnoro.services.information.FilterComponent;
import com.ralnoro.svcs.identity.client.EmailAddress;
import com.ralnoro.svcs.identity.client.Group;
import com.ralnoro.svcs.identity.client.GroupMember;
import com.ralnoro.svcs.identity.client.GroupMembership;
import com.ralnoro.svcs.identity.client.Identity;
import com.ralnoro.svcs.identity.client.IdentityExistsException;
import com.ralnoro.svcs.identity.client.IdentityInformationService;
import com.ralnoro.svcs.identity.client.IdentityNotFoundException;
import com.ralnoro.svcs.identity.client.IdentityProperty;
import com.ralnoro.svcs.identity.client.IdentityQueryOptions;
import com.ralnoro.svcs.identity.client.IdentityType;
import com.ralnoro.svcs.identity.client.IllegalOperationException;
import com.ralnoro.svcs.identity.client.InternalAccount;
import com.ralnoro.svcs.identity.client.InvalidPermissionException;
import com.ralnoro.svcs.identity.client.InvalidRequestException;
import com.ralnoro.svcs.identity.client.MembershipOptions;
import com.ralnoro.svcs.identity.client.PhoneNumber;
import com.ralnoro.svcs.identity.client.User;
import com.ralnoro.svcs.identity.dao.CredentialDAO;
import com.ralnoro.svcs.identity.dao.IdentityAdminDAO;
import com.ralnoro.svcs.identity.dao.IdentityInformationDAO;
import com.ralnoro.svcs.identity.rest.model.DomainData;
import com.ralnoro.svcs.identity.rest.model.PasswordCredentialData;
import com.ralnoro.svcs.identity.rest.model.SecretRequestData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The identity jobs through the part's context, on the seeded metadata stand-in (administrator
 * sasadm, user sasdemo, groups PUBLIC, SASUSERS and SASAdministrators, domain DefaultAuth).
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:META-INF/backend/006-context.xml")
public class IdentityJobsTest {

    @Autowired
    private IdentityInformationDAO informationDAO;
    @Autowired
    private IdentityAdminDAO adminDAO;
    @Autowired
    private CredentialDAO credentialDAO;
    /**
     * The service interface that other parts call, checked alongside the DAOs it sits over.
     */
    @Autowired
    private IdentityInformationService identityInformationService;

    @After
    public void signOut() {
        // Runs after every test, so a test that never signs in, such as credentialsAndDomains,
        // runs with no authentication at all.
        SecurityContextHolder.clearContext();
    }

    private static void signIn(String user) {
        // The token has no credentials and no authorities, so the administrator rights the tests
        // see for sasadm come from the name alone.
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(user, null, Collections.emptyList()));
    }

    /**
     * Keeps the returned order, so list comparisons also check ordering.
     */
    private static List<String> ids(List<? extends Identity> identities) {
        List<String> ids = new ArrayList<String>();
        for (Identity identity : identities) {
            ids.add(identity.getId());
        }
        return ids;
    }

    @Test
    public void lookUpAndSearch() {
        User admin = informationDAO.findUser("sasadm", false);
        assertEquals("SAS Administrator", admin.getDisplayName());
        assertEquals(Collections.singletonList("sasadm"), admin.getExternalLoginIds());
        assertNotNull(admin.getCreatedDate());
        // An unknown id gives null here, not IdentityNotFoundException.
        assertNull(informationDAO.findUser("nobody", true));
        assertTrue(informationDAO.groupExists("SASUSERS"));
        // The existence checks are per type: a group id is not a user.
        assertFalse(informationDAO.userExists("SASUSERS"));

        // A null filter lists all users; containsAll allows more than the two seeded ones.
        assertTrue(ids(informationDAO.findAllUsers(new IdentityQueryOptions(true, null)).getItems())
                .containsAll(java.util.Arrays.asList("sasadm", "sasdemo")));
        assertTrue(ids(informationDAO.findAllIdentities(new IdentityQueryOptions()).getItems()).contains("PUBLIC"));

        // the filter is and'ed with the public type; name matches DisplayName or Name
        List<String> found = ids(informationDAO.searchUsers(new IdentityQueryOptions(true,
                new Function("and", new Function("startsWith", Value.field("name"), Value.literal("sas")),
                        new Function("ne", Value.field("id"), Value.literal("sasdemo"))))).getItems());
        // Both seeded users start with "sas"; the ne term drops sasdemo, so exactly sasadm is
        // left.
        assertEquals(Collections.singletonList("sasadm"), found);
        found = ids(informationDAO.searchIdentities(new IdentityQueryOptions(true,
                new Function("in", Value.field("id"), Value.literal("sasdemo"), Value.literal("PUBLIC")))).getItems());
        // One user and one group: the "in" test spans identity types.
        assertEquals(2, found.size());
        // The probe group has a null display name, so Group equality here must rest on the id.
        assertTrue(informationDAO.searchGroups(new IdentityQueryOptions(true,
                new Function("contains", Value.field("description"), Value.literal("administrators")))).getItems()
                .contains(new Group("SASAdministrators", null)));

        List<GroupMembership> memberships = informationDAO.getGroupMemberships("sasadm", IdentityType.USER,
                new MembershipOptions(1, true)).getItems();
        // Three memberships at depth 1, the first explicit and the last implicit.
        assertEquals(3, memberships.size());
        assertFalse(memberships.get(0).isImplicitMembership());
        assertTrue(memberships.get(2).isImplicitMembership());
        List<GroupMember> members = informationDAO.getGroupMembers("SASAdministrators", new MembershipOptions(1, false)).getItems();
        // The first member of SASAdministrators is sasadm.
        assertEquals("sasadm", members.get(0).getIdentity().getId());

        // what 003 and 008 call
        assertTrue(identityInformationService.userExists("sasdemo"));
        // Like the DAO, the service gives null for an unknown user.
        assertEquals("SAS Demo User", identityInformationService.getUser("sasdemo").getDisplayName());
        assertNull(identityInformationService.getUser("nobody"));
        Set<Group> groups = identityInformationService.getGroupsForUser("sasadm");
        // Three groups, the same count as the memberships found for sasadm through the DAO.
        assertEquals(3, groups.size());
        assertTrue(groups.contains(new Group("PUBLIC", null)));
    }

    @Test
    public void parserKeepsNoConditionOfAnEarlierParse() {
        // One parser serves both parses, so a condition kept from the first would show up in the
        // second.
        MetadataExpressionParser parser = new MetadataExpressionParser();
        parser.setBaseFilterComponent(new FilterComponent("PublicType", 0, "User"));
        String first = parser.parseExpressionAsString(new Function("eq", Value.field("Name"), Value.literal("sasadm")));
        String second = parser.parseExpressionAsString(new Function("eq", Value.field("Name"), Value.literal("sasdemo")));
        assertTrue(second.contains("PublicType = 'User'") && second.contains("sasdemo"));
        assertFalse(second, second.contains("sasadm"));
        // Swapping the literal makes the two strings equal, so the output depends only on the base
        // filter and the expression.
        assertEquals(first.replace("sasadm", "sasdemo"), second);
    }

    @Test
    public void administer() {
        // Creating identities needs an administrator; refusals shows sasdemo being turned away.
        signIn("sasadm");
        User user = new User("testuser", "Test User");
        user.setDescription("made by the test");
        user.addUserEmailAddress(new EmailAddress("testuser@example.com", EmailAddress.Type.WORK, null));
        user.addUserPhoneNumber(new PhoneNumber("555-0101", PhoneNumber.Type.HOME, null));
        user.addProperty(new IdentityProperty("Keywords", IdentityProperty.Type.STRING, "tester", "Keyword"));
        user.addProperty(new IdentityProperty("Shoe", IdentityProperty.Type.STRING, "42", "Extension"));
        user.setExternalLoginIds(Collections.singletonList("testlogin"));
        // The created user echoes the display name, the email and the external login id.
        User created = adminDAO.createUser(user);
        assertEquals("Test User", created.getDisplayName());
        assertEquals("testuser@example.com", created.getUserEmailAddresses().get(0).getValue());
        assertEquals(Collections.singletonList("testlogin"), created.getExternalLoginIds());

        User changed = new User("testuser", "Renamed");
        changed.addUserEmailAddress(new EmailAddress("new@example.com", EmailAddress.Type.WORK, null));
        // The change carries only a display name and one email; the emptied phone numbers and
        // properties show that update replaces these lists rather than merging them.
        User updated = adminDAO.updateUser(changed);
        assertEquals("Renamed", updated.getDisplayName());
        assertEquals("new@example.com", updated.getUserEmailAddresses().get(0).getValue());
        assertTrue(updated.getUserPhoneNumbers().isEmpty());
        assertTrue(updated.getProperties().isEmpty());

        Group group = adminDAO.createGroup(new Group("TestGroup", "Test Group"));
        // updated is passed rather than created; both carry the id testuser.
        adminDAO.addMembership(group, updated);
        assertEquals("testuser", informationDAO.getGroupMembers("TestGroup", new MembershipOptions(1, false))
                .getItems().get(0).getIdentity().getId());
        adminDAO.removeMembership(group, updated);
        assertTrue(informationDAO.getGroupMembers("TestGroup", new MembershipOptions(1, false)).getItems().isEmpty());

        // Added again so the user's deletion can be seen removing the membership too.
        adminDAO.addMembership(group, updated);
        adminDAO.deleteUser(updated);
        assertFalse(informationDAO.userExists("testuser"));
        assertTrue(informationDAO.getGroupMembers("TestGroup", new MembershipOptions(1, false)).getItems().isEmpty());
        adminDAO.deleteGroup(group);
        assertFalse(informationDAO.groupExists("TestGroup"));
        // True for the signed-in sasadm.
        assertTrue(adminDAO.isIdentityAdministrator());
    }

    @Test
    public void sameTypeEmailsAreEachKept() {
        signIn("sasadm");
        User user = new User("mailuser", "Mail User");
        user.addUserEmailAddress(new EmailAddress("a@example.com", EmailAddress.Type.WORK, null));
        // Two addresses of the same type; neither may replace the other.
        user.addUserEmailAddress(new EmailAddress("b@example.com", EmailAddress.Type.WORK, null));
        adminDAO.createUser(user);
        User changed = new User("mailuser", "Mail User");
        changed.addUserEmailAddress(new EmailAddress("c@example.com", EmailAddress.Type.WORK, null));
        changed.addUserEmailAddress(new EmailAddress("d@example.com", EmailAddress.Type.WORK, null));
        User updated = adminDAO.updateUser(changed);
        // Deleted before the check, so the user is cleaned up even when the assertion fails; the
        // returned object still holds its addresses.
        adminDAO.deleteUser(updated);
        List<String> emails = new ArrayList<String>();
        for (EmailAddress email : updated.getUserEmailAddresses()) {
            emails.add(email.getValue());
        }
        // Sorted because the order of the returned addresses is not part of the check.
        Collections.sort(emails);
        assertEquals(java.util.Arrays.asList("c@example.com", "d@example.com"), emails);
    }

    @Test
    public void internalAccounts() {
        signIn("sasadm");
        User user = adminDAO.createUser(new User("accountuser", "Account User"));
        // No account exists before createInternalAccount.
        assertFalse(adminDAO.internalAccountExists(user));
        InternalAccount account = new InternalAccount();
        account.setPassword("First123");
        account.setPasswordExpirationDays(30);
        adminDAO.createInternalAccount(user, account);
        assertEquals(30, adminDAO.getInternalAccount(user).getPasswordExpirationDays());
        account.setPasswordExpirationDays(0);
        // Zero expiration days is accepted and returned as 0.
        assertEquals(0, adminDAO.updateInternalAccount(user, account).getPasswordExpirationDays());
        adminDAO.unlockInternalAccount(user);
        // The administrator sets the password, so the user's own change below starts from a known
        // current password.
        adminDAO.setInternalAccountPassword(user, "Second123");

        // The account's owner changes their own password; no administrator is needed for that.
        signIn("accountuser");
        adminDAO.changeInternalAccountPassword(user, "Second123", "Third123");
        try {
            adminDAO.changeInternalAccountPassword(user, "Third123", "short");
            fail("a password against the rules is refused");
        } catch (InvalidRequestException e) {
            // A rule-breaking new password and a wrong current one both give code 1501, so the
            // code alone does not tell them apart.
            assertEquals(1501, e.getCode());
        }
        try {
            adminDAO.changeInternalAccountPassword(user, "Wrong123", "Fourth123");
            fail("a wrong current password is refused");
        } catch (InvalidRequestException e) {
            assertEquals(1501, e.getCode());
        }
        try {
            // Deleting an account needs an administrator; fail's AssertionError is not caught by
            // this catch.
            adminDAO.deleteInternalAccount(user);
            fail("only an administrator deletes an internal account");
        } catch (InvalidPermissionException e) {
            // refused
        }

        signIn("sasadm");
        // The account goes before the user, and sasadm does both.
        adminDAO.deleteInternalAccount(user);
        assertFalse(adminDAO.internalAccountExists(user));
        adminDAO.deleteUser(user);
    }

    @Test
    public void credentialsAndDomains() throws Exception {
        DomainData domain = new DomainData();
        domain.setId("TestAuth");
        domain.setDescription("test domain");
        // No one is signed in here; these credential calls run with an empty security context.
        credentialDAO.createDomain(domain);
        assertTrue(credentialDAO.domainExists("TestAuth"));
        assertEquals("test domain", credentialDAO.findDomain("TestAuth").getDescription());
        domain.setOutbound(true);
        assertTrue(credentialDAO.updateDomain(domain).isOutbound());
        CredentialDAO.DomainQueryOptions outboundOnly = new CredentialDAO.DomainQueryOptions();
        outboundOnly.setOutbound(Boolean.TRUE);
        // Exactly one outbound domain, the test domain, so the seeded DefaultAuth must not be
        // outbound.
        assertEquals(1, credentialDAO.findAllDomains(outboundOnly).size());

        PasswordCredentialData data = new PasswordCredentialData();
        data.setDomain("TestAuth");
        data.setUserName("dbuser");
        data.setPassword("secret1");
        // A credential of sasdemo in the test domain, later found by identity and by domain.
        credentialDAO.createCredential(CredentialDAO.Type.USER, "sasdemo", data);
        assertEquals("dbuser", credentialDAO.findCredential(CredentialDAO.Type.USER, "sasdemo", "TestAuth").getUserName());
        assertEquals(1, credentialDAO.findAllCredentials(CredentialDAO.Type.USER, "sasdemo",
                new CredentialDAO.CredentialQueryOptions()).size());
        List<PasswordCredentialData> inDomain = credentialDAO.findDomainCredentials("TestAuth",
                new CredentialDAO.DomainCredentialsQueryOptions());
        assertEquals("sasdemo", inDomain.get(0).getIdentityId());

        data.setPassword(null);
        data.setUserName("dbuser2");
        // A null password changes the user name only; the secret changes through
        // updateCredentialSecret.
        credentialDAO.updateCredential(CredentialDAO.Type.USER, "sasdemo", data);
        SecretRequestData secret = new SecretRequestData();
        secret.setNewSecret("secret2");
        credentialDAO.updateCredentialSecret(CredentialDAO.Type.USER, "sasdemo", "TestAuth", secret);
        assertEquals("dbuser2", credentialDAO.findCredential(CredentialDAO.Type.USER, "sasdemo", "TestAuth").getUserName());

        // a second credential of the identity in the domain, and a user name another identity has
        // in a domain that is not outbound-only, are refused
        try {
            // Same identity and domain as the existing credential, so creating it is refused with
            // type CREDENTIAL.
            data.setPassword("secret3");
            credentialDAO.createCredential(CredentialDAO.Type.USER, "sasdemo", data);
            fail("one credential per identity and domain");
        } catch (CredentialDAO.ItemExistsException e) {
            assertEquals(CredentialDAO.Type.CREDENTIAL, e.getType());
        }
        domain.setOutbound(false);
        // Outbound is turned off before the attempt, so the domain is one the second refusal
        // covers.
        credentialDAO.updateDomain(domain);
        data.setUserName("sasdemo");
        try {
            credentialDAO.createCredential(CredentialDAO.Type.USER, "sasadm", data);
            fail("user name of another identity");
        } catch (CredentialDAO.NonOutboundOnlyDomainCredentialExistsUnderADifferentIdentityException e) {
            // refused
        }

        credentialDAO.deleteCredential(CredentialDAO.Type.USER, "sasdemo", "TestAuth");
        try {
            // A deleted credential gives ItemNotFoundException rather than null, unlike findUser.
            credentialDAO.findCredential(CredentialDAO.Type.USER, "sasdemo", "TestAuth");
            fail("deleted");
        } catch (CredentialDAO.ItemNotFoundException e) {
            assertEquals(CredentialDAO.Type.CREDENTIAL, e.getType());
        }
        // The domain is removed last, after its only credential.
        credentialDAO.deleteDomain("TestAuth");
        assertFalse(credentialDAO.domainExists("TestAuth"));
    }

    @Test
    public void refusals() {
        signIn("sasadm");
        try {
            // PUBLIC takes no explicit members; the refusal carries code 2050.
            adminDAO.addMembership(new Group("PUBLIC", null), new User("sasdemo", null));
            fail("implicit group");
        } catch (IllegalOperationException e) {
            assertEquals(2050, e.getCode());
        }
        try {
            // sasdemo is seeded, so a second user with that id is refused as a USER.
            adminDAO.createUser(new User("sasdemo", "again"));
            fail("duplicate identity");
        } catch (IdentityExistsException e) {
            assertEquals(IdentityType.USER, e.getIdentityType());
        }
        try {
            // Updating a group that does not exist reports the missing id.
            adminDAO.updateGroup(new Group("NoSuchGroup", null));
            fail("missing identity");
        } catch (IdentityNotFoundException e) {
            assertEquals("NoSuchGroup", e.getIdentityId());
        }
        try {
            // Default options: the group is checked before any depth applies.
            informationDAO.getGroupMembers("NoSuchGroup", new MembershipOptions());
            fail("missing group");
        } catch (IdentityNotFoundException e) {
            assertEquals(IdentityType.GROUP, e.getIdentityType());
        }
        signIn("sasdemo");
        try {
            // sasdemo is not an administrator; the check in the catch confirms no group was made.
            adminDAO.createGroup(new Group("NotAllowed", null));
            fail("not an administrator");
        } catch (InvalidPermissionException e) {
            assertFalse(informationDAO.groupExists("NotAllowed"));
        }
    }

    @Test
    public void membershipDepth() {
        signIn("sasadm");
        Group outer = adminDAO.createGroup(new Group("DepthOuter", null));
        Group inner = adminDAO.createGroup(new Group("DepthInner", null));
        adminDAO.addMembership(outer, inner);
        // sasdemo sits in DepthInner, and DepthInner in DepthOuter.
        adminDAO.addMembership(inner, new User("sasdemo", null));

        // depth 1: the direct group only; depth 2: its groups too, and no further
        List<GroupMembership> direct = informationDAO.getGroupMemberships("sasdemo", IdentityType.USER,
                new MembershipOptions(1, false)).getItems();
        // Depth 1 returns only DepthInner, with its own nested memberships left empty.
        assertEquals(Collections.singletonList(new GroupMembership(inner)), direct);
        assertTrue(direct.get(0).getMemberships().isEmpty());
        List<GroupMembership> two = informationDAO.getGroupMemberships("sasdemo", IdentityType.USER,
                new MembershipOptions(2, false)).getItems();
        // At depth 2 DepthInner's entry carries DepthOuter and nothing beyond it.
        assertEquals(Collections.singletonList(new GroupMembership(outer)), two.get(0).getMemberships());
        List<GroupMember> members = informationDAO.getGroupMembers("DepthOuter", new MembershipOptions(-1, false)).getItems();
        // With -1, sasdemo appears two levels down, nested under DepthInner's entry among
        // DepthOuter's members.
        assertEquals("sasdemo", members.get(0).getMembers().get(0).getIdentity().getId());

        // The inner group is deleted first, then the outer one.
        adminDAO.deleteGroup(inner);
        adminDAO.deleteGroup(outer);
    }
}
