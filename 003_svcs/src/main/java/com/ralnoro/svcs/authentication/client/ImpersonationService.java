package com.ralnoro.svcs.authentication.client;

import org.springframework.security.core.context.SecurityContext;

/**
 * Lets the current user act as a user who has delegated to him.
 */
public interface ImpersonationService
{
    /** A security context of the named delegator, for the current user (the delegate). */
    SecurityContext impersonate(String impersonatedName);

    /** The security context of the user who impersonates in the given context. */
    SecurityContext getImpersonator(SecurityContext impersonated);

    /** The delegation the impersonation in the given context rests on. */
    Delegation getDelegation(SecurityContext impersonated);

    /**
     * These contexts are Spring Security's SecurityContext, per the import, not this package's
     * SecurityContext class.
     */
    boolean isImpersonated(SecurityContext securityContext);

    void endImpersonation(SecurityContext impersonated);
}
