/*
 * Walks group relationships in browse metadata using the injected mappers. getMemberships follows
 * "IdentityGroups" upward from an identity, and getGroupMembers follows "MemberIdentities"
 * downward from a group. MembershipOptions depth controls how far each walk goes: 0 returns an
 * empty list, 1 only direct links, n up to n levels, and -1 no limit. A set kept for the whole
 * walk stops repeated groups and cycles from being expanded again.
 */
package com.ralnoro.svcs.identity.dao.omr;

import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.svcs.common.client.dao.omr.BrowseMetadataMapper;
import com.ralnoro.svcs.identity.client.Group;
import com.ralnoro.svcs.identity.client.GroupMember;
import com.ralnoro.svcs.identity.client.GroupMembership;
import com.ralnoro.svcs.identity.client.MembershipOptions;
import com.ralnoro.svcs.identity.client.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class MembershipUtil {

    /**
     * Only used to turn browse entries into User and Group objects; the walking logic is
     * independent of how they map.
     */
    private BrowseMetadataMapper<User> userMapper;
    private BrowseMetadataMapper<Group> groupMapper;

    public MembershipUtil(BrowseMetadataMapper<User> userMapper, BrowseMetadataMapper<Group> groupMapper) {
        this.userMapper = userMapper;
        this.groupMapper = groupMapper;
    }

    /**
     * Returns a list of the group memberships held by the given browseIdentity, without any implicit memberships.
     */
    protected List<GroupMembership> getMemberships(BrowseMetadataInterface browseIdentity, MembershipOptions options) {
        // Passing null groups turns off the implicit memberships even if the options request them.
        return getMemberships(browseIdentity, options, null, null);
    }

    /**
     * Returns a list of the group memberships held by the given browseIdentity. If the options include implicit memberships and both
     * the public group and the SAS users group are given, then this method includes these groups in the list of group memberships
     * given to the caller. These memberships are flagged as implicit.
     */
    protected List<GroupMembership> getMemberships(BrowseMetadataInterface browseIdentity, MembershipOptions options,
            Group publicGroup, Group sasUsersGroup) {

        if (options.getDepth() == 0) {
            return Collections.emptyList();
        }

        // Shared by all recursive calls, so a group reachable along several paths is listed and
        // expanded once, judged by GroupMembership equality.
        Set<GroupMembership> membershipCache = new HashSet<GroupMembership>();
        List<GroupMembership> memberships = buildMemberships(browseIdentity, membershipCache, null, options, 1);
        // buildMemberships returns null when the identity has no groups, so the implicit
        // memberships still get a list to go into.
        if (memberships == null) {
            memberships = new ArrayList<GroupMembership>();
        }

        if (options.isIncludeImplicit()) {
            String thisId = browseIdentity.getName();
            // Exact, case-sensitive type check, whereas buildMemberships ignores case.
            boolean isGroup = "UserGroup".equals(browseIdentity.get("PublicType"));

            if (sasUsersGroup != null && publicGroup != null) {
                // Users always get both implicit groups. A group named like sasUsersGroup or
                // publicGroup (ignoring case) does not get sasUsersGroup, so a group whose name
                // matches publicGroup's id gets neither implicit membership.
                if (!isGroup || (!thisId.equalsIgnoreCase(sasUsersGroup.getId()) && !thisId.equalsIgnoreCase(publicGroup.getId()))) {
                    GroupMembership membership = new GroupMembership(sasUsersGroup);
                    membership.setImplicitMembership(true);
                    memberships.add(membership);
                }
                if (!isGroup || !thisId.equalsIgnoreCase(publicGroup.getId())) {
                    GroupMembership membership = new GroupMembership(publicGroup);
                    membership.setImplicitMembership(true);
                    memberships.add(membership);
                }
            }
        }

        return memberships;
    }

    private List<GroupMembership> buildMemberships(
            BrowseMetadataInterface browseIdentity,
            Set<GroupMembership> membershipCache,
            GroupMembership childMembership,
            MembershipOptions options,
            int currentLevel) {

        // Only the top-level call's list reaches the caller; deeper levels attach their results to
        // childMembership, and their returned lists are dropped.
        List<BrowseMetadataInterface> identityGroups = (List<BrowseMetadataInterface>) browseIdentity.get("IdentityGroups");
        if (identityGroups == null || identityGroups.size() == 0) {
            return null;
        }

        List<GroupMembership> memberships = new ArrayList<GroupMembership>();

        for (BrowseMetadataInterface identityGroup : identityGroups) {
            String publicType = (String) identityGroup.get("PublicType");
            // Entries whose PublicType is not "UserGroup" are ignored and not followed.
            if (!"UserGroup".equalsIgnoreCase(publicType)) {
                continue;
            }

            Group group = groupMapper.mapBrowseMetadata(identityGroup);
            GroupMembership membership = new GroupMembership(group);
            if (childMembership != null) {
                // Attached before the cache check, so a group reached a second time still appears
                // under this child but is not listed at top level or expanded again.
                childMembership.addMembership(membership);
            }

            if (!membershipCache.contains(membership)) {
                membershipCache.add(membership);
                memberships.add(membership);
                // With depth 2, level-1 groups recurse to level 2 (2 > 2 is false), and level 2
                // stops because 3 > 2. With depth 1, isRecursive is false and only direct groups
                // are returned.
                if (isRecursive(options) && !isDepthExceeded(options, currentLevel + 1)) {
                    buildMemberships(identityGroup, membershipCache, membership, options, (currentLevel + 1));
                }
            }
        }
        return memberships;
    }

    /**
     * Returns a list of the members of the given browseGroup. The caller must pass in a BrowseMetadata object that references a
     * UserGroup.
     */
    protected List<GroupMember> getGroupMembers(BrowseMetadataInterface browseGroup, MembershipOptions options) {
        if (options.getDepth() == 0) {
            return Collections.emptyList();
        }

        // Holds groups whose members were already expanded, which stops cycles such as A
        // containing B containing A.
        Set<Group> memberCache = new HashSet<Group>();
        List<GroupMember> result = populateGroupMembers(browseGroup, null, memberCache, 1, options);

        return result;
    }

    /**
     * Utility method used in getGroupMembers, recursively building the list of given browseGroup's members
     */
    private List<GroupMember> populateGroupMembers(
            BrowseMetadataInterface browseGroup,
            GroupMember parent,
            Set<Group> memberCache,
            int currentLevel,
            MembershipOptions options) {

        // At level 1 this never cuts off, because depth 0 returned earlier. With depth 2 a nested
        // group at level 2 is expanded, and one at level 3 returns empty.
        if (isRecursive(options) && isDepthExceeded(options, currentLevel)) {
            return Collections.emptyList();
        }

        String publicType = (String) browseGroup.get("PublicType");
        // Case-sensitive check, unlike the member type checks below.
        if (!"UserGroup".equals(publicType)) {
            return Collections.emptyList();
        }

        // browseGroup is of type User Group and we should populate its members to the given parent/group.
        List<BrowseMetadataInterface> browseMembers = (List<BrowseMetadataInterface>) browseGroup.get("MemberIdentities");

        if (browseMembers == null || browseMembers.isEmpty()) {
            return Collections.emptyList();
        }

        Group thisGroup = groupMapper.mapBrowseMetadata(browseGroup);
        // The group is mapped before the check, so the check relies on Group equality between
        // separately mapped instances.
        if (memberCache.contains(thisGroup)) {
            return Collections.emptyList();
        }

        memberCache.add(thisGroup);
        List<GroupMember> members = new ArrayList<GroupMember>();

        for (BrowseMetadataInterface browseMember : browseMembers) {
            GroupMember member = null;
            String type = (String) browseMember.get("PublicType");

            if ("UserGroup".equalsIgnoreCase(type)) {
                Group nestedGroup = groupMapper.mapBrowseMetadata(browseMember);
                member = new GroupMember(nestedGroup);
                // The nested call's return value is dropped; its members reach the tree through
                // parent.addMember, so the top-level result holds only direct members.
                if (isRecursive(options)) {
                    // Traverse into browseMember's members.
                    populateGroupMembers(browseMember, member, memberCache, (currentLevel + 1), options);
                }
            } else if ("User".equalsIgnoreCase(type)) {
                User user = userMapper.mapBrowseMetadata(browseMember);
                member = new GroupMember(user);
            } else {
                // Members that are neither users nor groups are skipped.
                continue;
            }

            members.add(member);
            // Nested members get the group object of the member entry that led here; top-level
            // members get this group.
            if (parent != null) {
                member.setParentGroup((Group) parent.getIdentity());
                parent.addMember(member);
            } else {
                member.setParentGroup(thisGroup);
            }
        }

        return members;
    }

    private boolean isRecursive(MembershipOptions options) {
        int depth = options.getDepth();
        // Depth 1 lists direct links only; -1 means no limit.
        return (depth == -1 || depth > 1);
    }

    private boolean isDepthExceeded(MembershipOptions options, int currentLevel) {
        int depth = options.getDepth();
        if (depth == -1) {
            // -1 means unlimited, so it is never exceeded.
            return false;
        }
        return (currentLevel > depth);
    }
}
