package com.ralnoro.svcs.authentication.client;

/**
 * Opens a second sign-in session for the current user.
 */
public interface CloneService
{
    /** Signs the current user on again and returns the identifier (ticket) of the new session. */
    String cloneCurrentSession() throws CloneFailureException;
}
