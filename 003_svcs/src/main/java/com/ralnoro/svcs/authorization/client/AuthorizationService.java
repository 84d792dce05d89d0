package com.ralnoro.svcs.authorization.client;

import com.ralnoro.svcs.authorization.acl.client.AccessControlEntry;
import com.ralnoro.svcs.commons.ObjectIdentity;

import java.util.Collection;

import org.springframework.security.core.userdetails.UserDetails;

/**
 * Answers what the current user may do with secured objects.
 */
public interface AuthorizationService
{
    /** Whether the current user holds the permission ("read", "write", "administration", "delete", "create") on the object. */
    boolean hasPermission(ObjectIdentity objectIdentity, Object permission);

    /** The objects on which the current user holds the permission. */
    Collection<ObjectIdentity> filterOnPermission(Collection<ObjectIdentity> objectIdentities, Object permission);

    /** The current user's details with the capabilities of the application. */
    UserDetails getUserDetails();

    /** The permissions of the current user on the object. */
    AccessControlEntry getEffectivePermissions(ObjectIdentity securedObject);
}
