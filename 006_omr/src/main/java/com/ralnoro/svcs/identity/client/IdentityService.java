package com.ralnoro.svcs.identity.client;

/**
 * Identity of the signed-in user.
 */
public interface IdentityService {

    /**
     * @return the user signed in on this thread, or null when there is none or it is unknown
     */
    User getCurrentUser();
}
