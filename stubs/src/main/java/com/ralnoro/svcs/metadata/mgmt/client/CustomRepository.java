package com.ralnoro.svcs.metadata.mgmt.client;

/**
 * Stand-in for the repository-management service's custom repository.
 */
public class CustomRepository extends Repository
{
    private boolean m_changeManaged;

    public String getType()
    {
        return "CUSTOM";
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
