package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;

/**
 * Name and description page of the repository wizards. Next stores them as the wizard data
 * "Name" and "Description", and the default engine as "Engine".
 */
public class GeneralRepositoryPropertyView extends GeneralPropertyView
{
    private static final long serialVersionUID = 1L;
    private static final WAdminResource bundle = WAdminResource.getBundle(GeneralRepositoryPropertyView.class);

    /**
     * @param omi the metadata server connection
     * @param viewType 0 for a new repository
     */
    public GeneralRepositoryPropertyView(IOMI omi, int viewType)
    {
        super(bundle.getString("NewReposWizard.GeneralRepositoryPropertyView.Title.txt"));
    }

    /**
     * Overridden because getObject has no library or server here. Fields keep their text when the
     * wizard has no "Name" or "Description" yet.
     */
    public void moveDataToView()
    {
        WAWizardDialog wizard = (WAWizardDialog) getTopLevelAncestor();
        if (wizard == null)
            return;
        Object name = wizard.getWizardData("Name");
        Object desc = wizard.getWizardData("Description");
        if (name != null)
            m_txtName.setText(name.toString());
        if (desc != null)
            m_txtDesc.setText(desc.toString());
    }

    public void moveDataToStore()
    {
        WAWizardDialog wizard = (WAWizardDialog) getTopLevelAncestor();
        if (wizard == null)
            return;
        // The values go to the wizard data, trimmed, rather than to a metadata object.
        wizard.replaceWizardData("Name", m_txtName.getText().trim());
        wizard.replaceWizardData("Description", m_txtDesc.getText().trim());
        // An engine already set elsewhere in the wizard is kept; only a missing one gets the
        // bundle default.
        if (wizard.getWizardData("Engine") == null)
            wizard.replaceWizardData("Engine", bundle.getString("NewReposWizard.GeneralRepositoryPropertyView.Default.txt"));
    }
}
