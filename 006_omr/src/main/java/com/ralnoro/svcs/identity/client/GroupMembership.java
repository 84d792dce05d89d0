package com.ralnoro.svcs.identity.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Membership of an identity in a group, with the memberships of that group in turn. Memberships
 * are equal when their groups are.
 */
public class GroupMembership implements Serializable {

    private static final long serialVersionUID = 1L;

    private Group group;
    private boolean implicitMembership;
    /**
     * Starts empty, and getMemberships returns this live list. addMembership does not check for
     * duplicates.
     */
    private List<GroupMembership> memberships = new ArrayList<GroupMembership>();

    /**
     * The group must not be null, because equals and hashCode dereference it.
     */
    public GroupMembership(Group group) {
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }

    public boolean isImplicitMembership() {
        return implicitMembership;
    }

    public void setImplicitMembership(boolean implicitMembership) {
        this.implicitMembership = implicitMembership;
    }

    /** The memberships of this membership's group. */
    public List<GroupMembership> getMemberships() {
        return memberships;
    }

    public void addMembership(GroupMembership membership) {
        memberships.add(membership);
    }

    @Override
    public boolean equals(Object other) {
        // Only the group counts; the implicit flag and nested memberships are ignored. A set
        // therefore keeps one membership per group, with groups equal by class and id.
        return other instanceof GroupMembership && group.equals(((GroupMembership) other).group);
    }

    @Override
    public int hashCode() {
        return group.hashCode();
    }
}
