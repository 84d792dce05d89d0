package com.ralnoro.svcs.identity.client;

import java.util.Set;

/**
 * Look-up of users and groups for the other services.
 */
public interface IdentityInformationService {

    /**
     * Both checks take the ids that Identity.getId returns.
     */
    boolean userExists(String userId);

    boolean groupExists(String groupId);

    /**
     * @return the user with all its details, or null when there is no such user
     */
    User getUser(String userId);

    /**
     * @return every group the user belongs to, directly, through other groups, or implicitly
     */
    Set<Group> getGroupsForUser(String userId);
}
