/*
 * Holds one principal's row in an AccessControlList as five independent tri-state permissions, so
 * an explicit denial is a different value from an unset permission. It is a plain serializable
 * bean with a no-argument constructor and setters, and it is also the shape AclService and
 * AuthorizationService use to return effective permissions.
 */
package com.ralnoro.svcs.authorization.acl.client;

import com.ralnoro.svcs.authorization.client.AuthorizationPrincipal;

import java.io.Serializable;

/**
 * The permissions of one principal: read, write, administration, delete and create, each granted,
 * denied or unset.
 */
public class AccessControlEntry implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** State of one permission. */
    public enum PermissionValue
    {
        GRANTED, DENIED, UNSET
    }

    private AuthorizationPrincipal principal;
    /**
     * All five permissions start as UNSET, so the no-argument and principal-only constructors give
     * an entry that neither grants nor denies anything until the setters run.
     */
    private PermissionValue readPermission = PermissionValue.UNSET;
    private PermissionValue writePermission = PermissionValue.UNSET;
    private PermissionValue administrationPermission = PermissionValue.UNSET;
    private PermissionValue deletePermission = PermissionValue.UNSET;
    private PermissionValue createPermission = PermissionValue.UNSET;

    public AccessControlEntry()
    {
    }

    public AccessControlEntry(AuthorizationPrincipal principal)
    {
        this.principal = principal;
    }

    /**
     * Takes the values in the order read, write, administration, delete, create; all five have the
     * same type, so swapping two still compiles. Passing null stores null and replaces the UNSET
     * default.
     */
    public AccessControlEntry(AuthorizationPrincipal principal, PermissionValue read, PermissionValue write,
                              PermissionValue administration, PermissionValue delete, PermissionValue create)
    {
        this.principal = principal;
        this.readPermission = read;
        this.writePermission = write;
        this.administrationPermission = administration;
        this.deletePermission = delete;
        this.createPermission = create;
    }

    public AuthorizationPrincipal getPrincipal() { return principal; }

    public void setPrincipal(AuthorizationPrincipal principal) { this.principal = principal; }

    public PermissionValue getReadPermission() { return readPermission; }

    public void setReadPermission(PermissionValue value) { this.readPermission = value; }

    public PermissionValue getWritePermission() { return writePermission; }

    public void setWritePermission(PermissionValue value) { this.writePermission = value; }

    public PermissionValue getAdministrationPermission() { return administrationPermission; }

    public void setAdministrationPermission(PermissionValue value) { this.administrationPermission = value; }

    public PermissionValue getDeletePermission() { return deletePermission; }

    public void setDeletePermission(PermissionValue value) { this.deletePermission = value; }

    public PermissionValue getCreatePermission() { return createPermission; }

    public void setCreatePermission(PermissionValue value) { this.createPermission = value; }

    @Override
    public String toString()
    {
        // For a user principal named u1 with only read granted, this gives "User:u1 read=GRANTED
        // write=UNSET administration=UNSET delete=UNSET create=UNSET", using
        // AuthorizationPrincipal's type:name form.
        return principal + " read=" + readPermission + " write=" + writePermission + " administration=" + administrationPermission
            + " delete=" + deletePermission + " create=" + createPermission;
    }
}
