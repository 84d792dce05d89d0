package com.ralnoro.svcs.authorization.client;

import org.springframework.security.acls.domain.GrantedAuthoritySid;
import org.springframework.security.core.GrantedAuthority;

/**
 * Membership of a group; its authority (also its ACL sid) is {@value #PREFIX} and the group name.
 */
public class GroupGrantedAuthority implements GrantedAuthority
{
    private static final long serialVersionUID = 1L;

    /** Prefix of the authority of a group. */
    public static final String PREFIX = "GROUP_";

    /**
     * Must not be null, since equals and hashCode use it directly.
     */
    private final String groupName;

    public GroupGrantedAuthority(String groupName)
    {
        this.groupName = groupName;
    }

    public GroupGrantedAuthority(AuthorizationPrincipal group)
    {
        this(group.getName());
    }

    /** The group of an ACL sid made from a group authority. */
    public GroupGrantedAuthority(GrantedAuthoritySid sid)
    {
        String authority = sid.getGrantedAuthority();
        // Strips the prefix when present, otherwise the whole authority is the name. Both
        // "GROUP_staff" and "staff" give "staff".
        this.groupName = authority.startsWith(PREFIX) ? authority.substring(PREFIX.length()) : authority;
    }

    public String getGroupName() { return groupName; }

    public String getAuthority() { return PREFIX + groupName; }

    @Override
    public boolean equals(Object o)
    {
        // Equality by group name only.
        return o instanceof GroupGrantedAuthority && groupName.equals(((GroupGrantedAuthority) o).groupName);
    }

    @Override
    public int hashCode()
    {
        return groupName.hashCode();
    }

    @Override
    public String toString()
    {
        return getAuthority();
    }
}
