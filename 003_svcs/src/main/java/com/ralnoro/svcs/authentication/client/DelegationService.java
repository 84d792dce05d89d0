package com.ralnoro.svcs.authentication.client;

import java.util.Date;
import java.util.Set;

/**
 * Manages the delegations of the current user (the delegator) to other users (the delegates).
 */
public interface DelegationService
{
    Delegation createDelegation(String delegateName, Date startDate, Date expirationDate);

    Delegation createDelegation(String delegateName, Date startDate, Date expirationDate, boolean useTrustedLogin);

    Delegation updateDelegation(String id, String delegateName, Date startDate, Date expirationDate);

    /** Deletes the delegation and its impersonations. */
    void deleteDelegationById(String id);

    /**
     * A set holds one delegation per id, since equality rests on the id alone.
     */
    Set<Delegation> getAllDelegations();

    Delegation getDelegationById(String id);

    /**
     * Looks up by the user allowed to act; getDelegationsByDelegator looks up by the user who
     * granted it.
     */
    Set<Delegation> getDelegationsByDelegate(String delegateName);

    Set<Delegation> getDelegationsByDelegator(String delegatorName);
}
