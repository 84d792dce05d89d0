/*
 * Stand-in for the platform's user identity: a principal (login id) with its credential in a domain.
 */
package com.ralnoro.services.user;

public interface UserIdentityInterface
{
    Object getPrincipal();

    Object getCredential();

    String getDomain();
}
