package com.ralnoro.svcs.authorization.client;

import com.ralnoro.svcs.authentication.client.SecurityContext;

import java.util.Map;

/**
 * Validates users and their sessions.
 */
public interface UserValidationInterface
{
    /** The user information the current session holds under the key; each key validates once. */
    Map validate(String key) throws UserValidationFailedException;

    /** A fresh security context of the context's session. */
    SecurityContext recreate(SecurityContext context);

    /** Marks the context's session used. */
    void touch(SecurityContext context);

    /** Whether the context's session is alive. */
    boolean isValid(SecurityContext context);
}
