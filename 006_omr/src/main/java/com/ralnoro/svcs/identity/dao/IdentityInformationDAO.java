/*
 * Read-only contract for finding users and groups: single look-ups by id, existence checks, list
 * and search queries driven by IdentityQueryOptions, and membership queries in both directions.
 * Single look-ups and existence checks do not throw for an unknown id, while the membership
 * queries declare IdentityNotFoundException.
 */
package com.ralnoro.svcs.identity.dao;

import com.ralnoro.commons.restsupport.query.QueryResult;
import com.ralnoro.svcs.identity.client.Group;
import com.ralnoro.svcs.identity.client.GroupMember;
import com.ralnoro.svcs.identity.client.GroupMembership;
import com.ralnoro.svcs.identity.client.Identity;
import com.ralnoro.svcs.identity.client.IdentityNotFoundException;
import com.ralnoro.svcs.identity.client.IdentityQueryOptions;
import com.ralnoro.svcs.identity.client.IdentityType;
import com.ralnoro.svcs.identity.client.MembershipOptions;
import com.ralnoro.svcs.identity.client.User;

/**
 * Look-up and search of users and groups in the identity store.
 */
public interface IdentityInformationDAO {

    /**
     * Looks down from a group to its members; getGroupMemberships looks up from an identity, whose
     * kind the type gives, to its groups.
     */
    QueryResult<GroupMember> getGroupMembers(String groupId, MembershipOptions options) throws IdentityNotFoundException;

    QueryResult<GroupMembership> getGroupMemberships(String identityId, IdentityType type, MembershipOptions options)
            throws IdentityNotFoundException;

    /** @return the user, or null when there is none */
    User findUser(String userid, boolean descriptorBased);

    /** @return the group, or null when there is none */
    Group findGroup(String groupid, boolean descriptorBased);

    /**
     * The find methods and the search methods take the same options type but are separate
     * operations.
     */
    QueryResult<User> findAllUsers(IdentityQueryOptions options);

    QueryResult<Group> findAllGroups(IdentityQueryOptions options);

    QueryResult<Identity> findAllIdentities(IdentityQueryOptions options);

    QueryResult<Group> searchGroups(IdentityQueryOptions options);

    QueryResult<User> searchUsers(IdentityQueryOptions options);

    QueryResult<Identity> searchIdentities(IdentityQueryOptions options);

    /**
     * Answers with a boolean for an unknown id instead of throwing.
     */
    boolean userExists(String userid);

    boolean groupExists(String groupid);
}
