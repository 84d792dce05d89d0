package com.ralnoro.svcs.authentication.dao;

import java.util.Set;

/**
 * Stores delegations. Ids are the decimal text of the stored key; an unknown id gives an
 * IllegalArgumentException.
 */
public interface DelegationDao
{
    DelegationData createDelegation(DelegationData delegation);

    void updateDelegation(DelegationData delegation);

    /**
     * Deleting an unknown id throws IllegalArgumentException, as lookups do.
     */
    void deleteDelegationById(String id);

    Set<DelegationData> getAllDelegations();

    DelegationData getDelegationById(String id);

    Set<DelegationData> getDelegationsByDelegate(String delegateName);

    Set<DelegationData> getDelegationsByDelegator(String delegatorName);

    /**
     * Both names must match. The result is a set, so delegations equal by id appear once.
     */
    Set<DelegationData> getDelegationsByPair(String delegateName, String delegatorName);
}
