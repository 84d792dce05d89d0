package com.ralnoro.svcs.authentication.dao;

/**
 * Stores impersonations, found by the session id of the impersonated user.
 */
public interface ImpersonationDao
{
    ImpersonationData createImpersonation(ImpersonationData impersonation);

    void deleteImpersonationById(String sessionId);

    /**
     * Removes every impersonation resting on that delegation, whatever its session.
     */
    void deleteImpersonationsByDelegationId(String delegationId);

    ImpersonationData getImpersonationById(String sessionId);
}
