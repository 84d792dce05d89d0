/*
 * Declares create, read, update, delete and existence checks on AccessControlLists, keyed by the
 * platform ObjectIdentity of the secured object, plus a query for one principal's effective
 * permissions on an object.
 */
package com.ralnoro.svcs.authorization.acl.client;

import com.ralnoro.svcs.authorization.client.AuthorizationPrincipal;
import com.ralnoro.svcs.commons.ObjectIdentity;

import java.util.List;

/**
 * Administers the access control lists of secured objects.
 */
public interface AclService
{
    AccessControlList getAcl(ObjectIdentity securedObject);

    AccessControlList createAcl(ObjectIdentity securedObject, AccessControlList acl);

    AccessControlList createAcl(AccessControlList acl);

    List<AccessControlList> createAcls(List<AccessControlList> acls);

    AccessControlList updateAcl(ObjectIdentity securedObject, AccessControlList acl);

    AccessControlList updateAcl(AccessControlList acl);

    /**
     * deleteChildren chooses whether child ACLs are removed along with this one.
     */
    void deleteAcl(ObjectIdentity securedObject, boolean deleteChildren);

    boolean aclExists(ObjectIdentity securedObject);

    /** The permissions the principal holds on the object. */
    AccessControlEntry getEffectivePermissions(AuthorizationPrincipal principal, ObjectIdentity securedObject);
}
