package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.svcs.metadata.mgmt.client.MetadataRepositoryService;
import com.ralnoro.workspace.ListDescriptionInterface;
import com.ralnoro.workspace.WAdminResource;

import javax.swing.JOptionPane;

/**
 * Project owner page of the repository wizards: the users to choose from, stored under the
 * wizard data "IdentityForProject".
 */
public class NewReposIdentityListPanel extends ListDescriptionPanel
{
    private static final long serialVersionUID = 1L;


    public NewReposIdentityListPanel(ListDescriptionInterface info, MetadataRepositoryService repositoryService)
    {
        super(info);
        // The title text also serves as the error message and the finish label.
        m_panelTitleText = WAdminResource.getBundle(NewReposIdentityListPanel.class).getString("NewReposWizard.IdentityTab.Title.txt");
    }

    /** A project repository needs an owner. */
    public boolean validateData()
    {
        if (getSelectedItem() == null)
        {
            // The base class checks run only once an owner is chosen.
            JOptionPane.showMessageDialog(getTopLevelAncestor(), m_panelTitleText, getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return super.validateData();
    }

    public String createFinishString()
    {
        return m_panelTitleText + "\n   " + getSelectedItem() + "\n";
    }
}
