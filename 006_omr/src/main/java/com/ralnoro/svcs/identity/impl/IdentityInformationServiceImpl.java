/*
 * Answers other services' identity questions by handing each one to the injected information DAO,
 * which must be set before any call. getGroupsForUser asks the DAO for the user's memberships at
 * unlimited depth with implicit groups included, then flattens the tree of memberships into one
 * set.
 */
package com.ralnoro.svcs.identity.impl;

import com.ralnoro.svcs.identity.client.Group;
import com.ralnoro.svcs.identity.client.GroupMembership;
import com.ralnoro.svcs.identity.client.IdentityInformationService;
import com.ralnoro.svcs.identity.client.IdentityNotFoundException;
import com.ralnoro.svcs.identity.client.IdentityType;
import com.ralnoro.svcs.identity.client.MembershipOptions;
import com.ralnoro.svcs.identity.client.User;
import com.ralnoro.svcs.identity.dao.IdentityInformationDAO;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Identity look-up for the other services, over the identity information DAO.
 */
public class IdentityInformationServiceImpl implements IdentityInformationService {

    private IdentityInformationDAO identityInformationDAO;

    public void setIdentityInformationDAO(IdentityInformationDAO identityInformationDAO) {
        this.identityInformationDAO = identityInformationDAO;
    }

    @Override
    public boolean userExists(String userId) {
        return identityInformationDAO.userExists(userId);
    }

    @Override
    public boolean groupExists(String groupId) {
        return identityInformationDAO.groupExists(groupId);
    }

    @Override
    public User getUser(String userId) {
        // Passes false for descriptorBased, whereas IdentityServiceImpl.getCurrentUser passes
        // true. The result is null for an unknown user.
        return identityInformationDAO.findUser(userId, false);
    }

    /**
     * The groups of every level of the user's memberships, the implicit ones included; an unknown
     * user has none.
     */
    @Override
    public Set<Group> getGroupsForUser(String userId) {
        // A LinkedHashSet keeps the groups in the order they are first met and drops repeats that
        // Group's equality treats as the same.
        Set<Group> groups = new LinkedHashSet<Group>();
        try {
            addGroups(identityInformationDAO.getGroupMemberships(userId, IdentityType.USER,
                    new MembershipOptions(-1, true)).getItems(), groups);
        } catch (IdentityNotFoundException e) {
            // An unknown user gets an empty set instead of the failure. This empty set cannot be
            // changed, while the normal result can.
            return Collections.emptySet();
        }
        return groups;
    }

    /**
     * Depth first: adds each group, then recurses into that membership's own memberships. E.g. a
     * user in A, with A inside B, gives {A, B}.
     */
    private static void addGroups(List<GroupMembership> memberships, Set<Group> groups) {
        for (GroupMembership membership : memberships) {
            groups.add(membership.getGroup());
            addGroups(membership.getMemberships(), groups);
        }
    }
}
