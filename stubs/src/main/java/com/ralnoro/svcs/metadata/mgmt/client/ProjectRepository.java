package com.ralnoro.svcs.metadata.mgmt.client;

/**
 * Stand-in for the repository-management service's project repository (a user's work area).
 */
public class ProjectRepository extends Repository
{
    private String m_projectOwner;

    public String getType()
    {
        return "PROJECT";
    }

    public boolean isProject()
    {
        return true;
    }

    public String getProjectOwner()
    {
        return m_projectOwner;
    }

    public void setProjectOwner(String owner)
    {
        m_projectOwner = owner;
    }
}
