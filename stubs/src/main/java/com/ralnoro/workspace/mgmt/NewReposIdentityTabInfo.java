package com.ralnoro.workspace.mgmt;

import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.MdRepository;
import com.ralnoro.workspace.ListDescriptionInterface;
import com.ralnoro.workspace.Workspace;

import java.util.List;
import java.util.Vector;

/**
 * Stand-in for the console's description of the project owner page: the users (Person
 * identities) of the foundation repository, stored under "IdentityForProject".
 */
public class NewReposIdentityTabInfo implements ListDescriptionInterface
{
    private final Vector m_data = new Vector();
    private final Vector m_descriptions = new Vector();

    public NewReposIdentityTabInfo()
    {
        try
        {
            List users = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(
                Workspace.getMdFactory().createObjectStore(), "A0000001." + MdRepository.FOUNDATION_ID, "Person", 0, "");
            for (Object o : users)
            {
                Identity user = (Identity) o;
                m_data.add(new IdentityReposPair(user, "A0000001." + MdRepository.FOUNDATION_ID));
                m_descriptions.add(user.getName() + ": " + ((com.ralnoro.metadata.remote.Root) user).getDesc());
            }
        }
        catch (Exception e)
        {
            Workspace.getDefaultLogger().error(e.getMessage(), e);
        }
    }

    public String getListTitle()
    {
        return "Choose the owner of the project repository:";
    }

    public Vector getDataList()
    {
        return m_data;
    }

    public Vector getDescriptionList()
    {
        return m_descriptions;
    }

    public String getWizardDataTag()
    {
        return "IdentityForProject";
    }
}
