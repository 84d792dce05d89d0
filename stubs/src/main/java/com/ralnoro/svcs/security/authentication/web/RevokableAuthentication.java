/*
 * Stand-in for an authentication whose sign-in session can be ended (its ticket revoked).
 */
package com.ralnoro.svcs.security.authentication.web;

public interface RevokableAuthentication
{
    void revoke();
}
