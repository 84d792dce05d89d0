/*
 * Describes one secured object's ACL as a mutable serializable bean: the object it guards, its
 * owner, a list of AccessControlEntry rows, and a link to a parent ACL whose entries may be
 * inherited. AclService takes and returns it when creating, reading and updating ACLs.
 */
package com.ralnoro.svcs.authorization.acl.client;

import com.ralnoro.svcs.authorization.client.AuthorizationPrincipal;
import com.ralnoro.svcs.commons.ObjectIdentity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The access control list of a secured object: its owner, its entries, whether it inherits the
 * entries of its parent, and the parent.
 */
public class AccessControlList implements Serializable
{
    private static final long serialVersionUID = 1L;

    private ObjectIdentity securedObjectId;
    private AuthorizationPrincipal owner;
    /**
     * Starts as an empty list rather than null, so a new ACL can be filled through getAces().add.
     * setAces replaces it with the caller's own list, which may be null.
     */
    private List<AccessControlEntry> aces = new ArrayList<AccessControlEntry>();
    private boolean inheritable;
    private ObjectIdentity parentAclId;

    public ObjectIdentity getSecuredObjectId() { return securedObjectId; }

    public void setSecuredObjectId(ObjectIdentity securedObjectId) { this.securedObjectId = securedObjectId; }

    public AuthorizationPrincipal getOwner() { return owner; }

    public void setOwner(AuthorizationPrincipal owner) { this.owner = owner; }

    public List<AccessControlEntry> getAces() { return aces; }

    public void setAces(List<AccessControlEntry> aces) { this.aces = aces; }

    public boolean isInheritable() { return inheritable; }

    public void setInheritable(boolean inheritable) { this.inheritable = inheritable; }

    public ObjectIdentity getParentAclId() { return parentAclId; }

    public void setParentAclId(ObjectIdentity parentAclId) { this.parentAclId = parentAclId; }
}
