package com.ralnoro.workspace.mgmt;

import com.ralnoro.metadata.remote.Identity;

import java.rmi.RemoteException;

/**
 * Stand-in for the console's pairing of an identity with the repository it is listed from
 * (the project owner choice of the repository wizards).
 */
public class IdentityReposPair
{
    private final Identity m_owner;
    private final String m_reposId;

    public IdentityReposPair(Identity owner, String reposId)
    {
        m_owner = owner;
        m_reposId = reposId;
    }

    public Identity getOwner()
    {
        return m_owner;
    }

    public String getReposId()
    {
        return m_reposId;
    }

    public String toString()
    {
        try
        {
            String display = m_owner.getDisplayName();
            return display.trim().length() > 0 ? display : m_owner.getName();
        }
        catch (RemoteException e)
        {
            return String.valueOf(m_owner);
        }
    }
}
