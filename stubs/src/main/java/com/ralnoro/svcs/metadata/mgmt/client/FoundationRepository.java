package com.ralnoro.svcs.metadata.mgmt.client;

/**
 * Stand-in for the repository-management service's foundation repository.
 */
public class FoundationRepository extends Repository
{
    private boolean m_changeManaged;

    public String getType()
    {
        return "FOUNDATION";
    }

    public boolean isFoundation()
    {
        return true;
    }
    public boolean isChangeManaged()
    {
        return m_changeManaged;
    }

    public void setChangeManaged(boolean changeManaged)
    {
        m_changeManaged = changeManaged;
    }
}
