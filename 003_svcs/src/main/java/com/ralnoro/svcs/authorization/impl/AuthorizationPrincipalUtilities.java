package com.ralnoro.svcs.authorization.impl;

import com.ralnoro.svcs.authorization.client.AuthorizationPrincipal;
import com.ralnoro.svcs.authorization.client.GroupGrantedAuthority;
import com.ralnoro.svcs.identity.client.IdentityInformationService;

import java.security.Principal;

import org.springframework.security.acls.domain.GrantedAuthoritySid;
import org.springframework.security.acls.domain.PrincipalSid;
import org.springframework.security.acls.model.Sid;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Helpers on authorization principals: their ACL sids, their existence and the name of a principal
 * object.
 */
public final class AuthorizationPrincipalUtilities
{
    private AuthorizationPrincipalUtilities()
    {
    }

    /** A user's sid is its name; a group's sid is its group authority. */
    public static Sid sidForAuthorizationPrincipal(AuthorizationPrincipal principal)
    {
        // Group sids go through GroupGrantedAuthority, so they carry the "GROUP_" prefix and match
        // group authorities.
        if (principal.getType() == AuthorizationPrincipal.PrincipalType.Group)
            return new GrantedAuthoritySid(new GroupGrantedAuthority(principal));
        return new PrincipalSid(principal.getName());
    }

    /** Whether the identity service knows the user or group. */
    public static boolean principalExists(AuthorizationPrincipal principal, IdentityInformationService identityService)
    {
        // The type decides whether the group or the user lookup is asked.
        if (principal.getType() == AuthorizationPrincipal.PrincipalType.Group)
            return identityService.groupExists(principal.getName());
        return identityService.userExists(principal.getName());
    }

    /** The name of an authentication's principal object (user details, principal or name). */
    public static String getPrincipalName(Object principal)
    {
        // Order matters: an object that is both UserDetails and Principal gives its user name.
        if (principal instanceof UserDetails)
            return ((UserDetails) principal).getUsername();
        if (principal instanceof Principal)
            return ((Principal) principal).getName();
        // Null gives null; anything else gives its toString, e.g. a plain String name as is.
        return principal == null ? null : principal.toString();
    }
}
