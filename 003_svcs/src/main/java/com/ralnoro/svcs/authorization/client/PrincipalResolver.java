package com.ralnoro.svcs.authorization.client;

import com.ralnoro.svcs.authorization.impl.AuthorizationPrincipalUtilities;

/**
 * Makes the authorization principal of an authentication's principal object.
 */
public final class PrincipalResolver
{
    private PrincipalResolver()
    {
    }

    /** The user principal named by the object (user details, principal or name). */
    public static AuthorizationPrincipal authorizationPrincipalForPrincipalObject(Object principal)
    {
        // Always a user principal, never a group. A null object gives a user with a null name.
        return new AuthorizationPrincipal(AuthorizationPrincipalUtilities.getPrincipalName(principal));
    }
}
