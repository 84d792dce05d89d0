/*
 * Holds one delegation in final fields as the serializable value the delegation service returns.
 * Equality and hashing rest on the id alone, so two instances with the same id but different names
 * or dates count as equal and collapse to one in a Set.
 */
package com.ralnoro.svcs.authentication.client;

import java.io.Serializable;
import java.util.Date;

/**
 * A delegation: the delegator lets the delegate act as him between the start and the expiration date
 * (either may be null: no limit).
 */
public class Delegation implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String id;
    private final String delegateName;
    private final String delegatorName;
    private final Date startDate;
    private final Date expirationDate;

    public Delegation(String id, String delegateName, String delegatorName, Date startDate, Date expirationDate)
    {
        this.id = id;
        this.delegateName = delegateName;
        this.delegatorName = delegatorName;
        this.startDate = startDate;
        this.expirationDate = expirationDate;
    }

    public String getId() { return id; }

    public String getDelegateName() { return delegateName; }

    public String getDelegatorName() { return delegatorName; }

    public Date getStartDate() { return startDate; }

    public Date getExpirationDate() { return expirationDate; }

    @Override
    public boolean equals(Object o)
    {
        // String.valueOf turns a null id into the text "null", so two delegations that both lack
        // an id are equal here instead of causing a NullPointerException.
        return o instanceof Delegation && String.valueOf(id).equals(String.valueOf(((Delegation) o).id));
    }

    @Override
    public int hashCode()
    {
        // Uses the same String.valueOf form as equals so that equal objects hash alike, including
        // when the id is null.
        return String.valueOf(id).hashCode();
    }

    @Override
    public String toString()
    {
        return "Delegation[" + id + ": " + delegatorName + " -> " + delegateName + ", " + startDate + " - " + expirationDate + "]";
    }
}
