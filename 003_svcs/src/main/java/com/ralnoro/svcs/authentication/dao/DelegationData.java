/*
 * Mutable record that DelegationDao stores and returns, and that ImpersonationData points to for
 * the delegation an impersonation rests on. Beyond what the client-side Delegation carries, it
 * keeps the delegator in one of two forms: a SubjectMatter copied from his sign-in, or his login
 * id and credentials.
 */
package com.ralnoro.svcs.authentication.dao;

import com.ralnoro.svcs.authentication.client.SubjectMatter;

import java.util.Date;

/**
 * A stored delegation: the delegator's name and either his sign-in Subject or his login id and
 * credentials.
 */
public class DelegationData
{
    /**
     * The only field equals and hashCode read, so a record's hash changes when its id is set; set
     * the id before putting the record in a hash-based set or map.
     */
    private String id;
    private String delegateName;
    private String delegatorName;
    private Date startDate;
    private Date expirationDate;
    /**
     * Nothing in the class checks which of the two delegator forms is filled, so code reading a
     * record must handle this, or the login id and credentials, being null.
     */
    private SubjectMatter delegatorSubject;
    private String delegatorLoginId;
    private Object delegatorCredentials;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getDelegateName() { return delegateName; }

    public void setDelegateName(String delegateName) { this.delegateName = delegateName; }

    public String getDelegatorName() { return delegatorName; }

    public void setDelegatorName(String delegatorName) { this.delegatorName = delegatorName; }

    public Date getStartDate() { return startDate; }

    public void setStartDate(Date startDate) { this.startDate = startDate; }

    public Date getExpirationDate() { return expirationDate; }

    public void setExpirationDate(Date expirationDate) { this.expirationDate = expirationDate; }

    public SubjectMatter getDelegatorSubject() { return delegatorSubject; }

    public void setDelegatorSubject(SubjectMatter delegatorSubject) { this.delegatorSubject = delegatorSubject; }

    public String getDelegatorLoginId() { return delegatorLoginId; }

    public void setDelegatorLoginId(String delegatorLoginId) { this.delegatorLoginId = delegatorLoginId; }

    public Object getDelegatorCredentials() { return delegatorCredentials; }

    public void setDelegatorCredentials(Object delegatorCredentials) { this.delegatorCredentials = delegatorCredentials; }

    @Override
    public boolean equals(Object o)
    {
        // Same null-tolerant id comparison as Delegation: two unsaved records with null ids
        // compare equal.
        return o instanceof DelegationData && String.valueOf(id).equals(String.valueOf(((DelegationData) o).id));
    }

    @Override
    public int hashCode()
    {
        return String.valueOf(id).hashCode();
    }
}
