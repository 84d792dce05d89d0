/*
 * Mutable record that ImpersonationDao stores, linking the impersonated user's session to the
 * DelegationData it rests on and to the impersonator's login id and credentials. The DAO finds and
 * deletes these records by session id or by delegation id rather than by the id field.
 */
package com.ralnoro.svcs.authentication.dao;

/**
 * A stored impersonation: the session of the impersonated user, the delegation it rests on and the
 * impersonator's login id and credentials.
 */
public class ImpersonationData
{
    private String id;
    /**
     * Holds the whole DelegationData rather than only its id, so code that reads an impersonation
     * gets the delegator's stored data with it.
     */
    private DelegationData delegationData;
    private String impersonatorLoginId;
    private Object impersonatorCredentials;
    private String sessionId;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public DelegationData getDelegationData() { return delegationData; }

    public void setDelegationData(DelegationData delegationData) { this.delegationData = delegationData; }

    public String getImpersonatorLoginId() { return impersonatorLoginId; }

    public void setImpersonatorLoginId(String impersonatorLoginId) { this.impersonatorLoginId = impersonatorLoginId; }

    public Object getImpersonatorCredentials() { return impersonatorCredentials; }

    public void setImpersonatorCredentials(Object impersonatorCredentials) { this.impersonatorCredentials = impersonatorCredentials; }

    public String getSessionId() { return sessionId; }

    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
}
