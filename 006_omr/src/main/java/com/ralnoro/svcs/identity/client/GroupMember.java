package com.ralnoro.svcs.identity.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A member (user or group) of a group, with the members of a member group in turn.
 */
public class GroupMember implements Serializable {

    private static final long serialVersionUID = 1L;

    private Identity identity;
    /**
     * Null until set; the constructor does not fill it.
     */
    private Group parentGroup;
    /**
     * Starts empty, and getMembers returns this live list.
     */
    private List<GroupMember> members = new ArrayList<GroupMember>();

    public GroupMember(Identity identity) {
        this.identity = identity;
    }

    public Identity getIdentity() {
        return identity;
    }

    public Group getParentGroup() {
        return parentGroup;
    }

    public void setParentGroup(Group parentGroup) {
        this.parentGroup = parentGroup;
    }

    public List<GroupMember> getMembers() {
        return members;
    }

    /**
     * No duplicate check; the same member can be added twice.
     */
    public void addMember(GroupMember member) {
        members.add(member);
    }
}
