package com.ralnoro.workspace;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.metadata.remote.MdRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the console's view of one metadata repository, read from the metadata
 * stand-in's list of repositories.
 */
public class Repository
{
    private final String m_fqid;
    private final String m_name;
    private final String m_type;
    private final String m_path;

    public Repository(String fqid, String name, String type, String path)
    {
        m_fqid = fqid;
        m_name = name;
        m_type = type;
        m_path = path;
    }

    /** Returns the repositories of the server the handle connects to. */
    public static Repository[] getRepositories(IOMI omi)
    {
        List<Repository> list = new ArrayList<Repository>();
        for (Map.Entry<String, String[]> e : MdRepository.getInstance().getRepositories().entrySet())
            list.add(new Repository("A0000001." + e.getKey(), e.getValue()[0], e.getValue()[1], e.getValue()[2]));
        return list.toArray(new Repository[list.size()]);
    }

    /** Returns "A0000001." and the repository's id. */
    public String getFQID()
    {
        return m_fqid;
    }

    public String getName()
    {
        return m_name;
    }

    /** FOUNDATION, CUSTOM or PROJECT. */
    public String getType()
    {
        return m_type;
    }

    public String getPath()
    {
        return m_path;
    }

    public String toString()
    {
        return m_name;
    }
}
