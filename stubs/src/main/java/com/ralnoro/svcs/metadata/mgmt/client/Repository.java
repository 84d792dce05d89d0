package com.ralnoro.svcs.metadata.mgmt.client;

/**
 * Stand-in for the repository-management service's description of a metadata repository:
 * what the wizards send to create or register one, and what the service returns.
 */
public abstract class Repository
{
    /** Access of a repository. */
    public enum Access
    {
        ADMIN, ONLINE, OFFLINE, READONLY
    }

    private String m_id;
    private String m_name;
    private String m_description;
    private String m_engine;
    private String m_path;
    private String m_options;
    private Access m_registeredAccess = Access.ONLINE;
    private Access m_effectiveAccess = Access.ONLINE;
    private boolean m_createRepositoryPath;

    /** FOUNDATION, CUSTOM or PROJECT. */
    public abstract String getType();

    public boolean isFoundation()
    {
        return false;
    }

    public boolean isProject()
    {
        return false;
    }

    /** Returns "A0000001." and the repository's own id, or null before it is created. */
    public String getId()
    {
        return m_id;
    }

    public void setId(String id)
    {
        m_id = id;
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public String getDescription()
    {
        return m_description;
    }

    public void setDescription(String description)
    {
        m_description = description;
    }

    public String getEngine()
    {
        return m_engine;
    }

    public void setEngine(String engine)
    {
        m_engine = engine;
    }

    public String getPath()
    {
        return m_path;
    }

    public void setPath(String path)
    {
        m_path = path;
    }

    public String getOptions()
    {
        return m_options;
    }

    public void setOptions(String options)
    {
        m_options = options;
    }

    public Access getRegisteredAccess()
    {
        return m_registeredAccess;
    }

    public void setRegisteredAccess(Access access)
    {
        m_registeredAccess = access;
    }

    public Access getEffectiveAccess()
    {
        return m_effectiveAccess;
    }

    public void setEffectiveAccess(Access access)
    {
        m_effectiveAccess = access;
    }

    public boolean isCreateRepositoryPath()
    {
        return m_createRepositoryPath;
    }

    /** True makes the service create the repository's directory when it is missing. */
    public void setCreateRepositoryPath(boolean create)
    {
        m_createRepositoryPath = create;
    }

    public String toString()
    {
        return getType() + " repository " + m_name + " (" + m_id + ") path=" + m_path + " engine=" + m_engine
            + " access=" + m_registeredAccess;
    }
}
