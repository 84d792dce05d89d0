package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsDescriptionWizardTab;
import com.ralnoro.workspace.mgmt.MnemonicModel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Name and description page of the repository wizards. Next stores them as the wizard data
 * "Name" and "Description", and the default engine as "Engine".
 */
public class GeneralRepositoryPropertyView extends WsDescriptionWizardTab
{
    private static final long serialVersionUID = 1L;
    private static final WAdminResource bundle = WAdminResource.getBundle(GeneralRepositoryPropertyView.class);

    protected JTextField m_txtName;
    protected JTextArea m_txtDesc;

    /**
     * @param omi the metadata server connection
     * @param viewType 0 for a new repository
     */
    public GeneralRepositoryPropertyView(IOMI omi, int viewType)
    {
        super(bundle.getString("NewReposWizard.GeneralRepositoryPropertyView.Title.txt"));
        initialize();
        layoutWidgets();
    }

    protected void initialize()
    {
        m_txtName = new JTextField(30);
        m_txtDesc = new JTextArea(4, 30);
        m_txtDesc.setLineWrap(true);
        m_txtDesc.setWrapStyleWord(true);
    }

    protected void layoutWidgets()
    {
        setLayout(new GridBagLayout());
        JLabel lblName = new JLabel();
        MnemonicModel.setLabelTextAndMnemonic(lblName, bundle.getString("NewReposWizard.GeneralRepositoryPropertyView.Name.txt"));
        lblName.setLabelFor(m_txtName);
        JLabel lblDesc = new JLabel();
        MnemonicModel.setLabelTextAndMnemonic(lblDesc, bundle.getString("NewReposWizard.GeneralRepositoryPropertyView.Description.txt"));
        lblDesc.setLabelFor(m_txtDesc);
        add(lblName, GeneralPropertyView.cell(0, 0, false));
        add(m_txtName, GeneralPropertyView.cell(1, 0, true));
        add(lblDesc, GeneralPropertyView.cell(0, 1, false));
        add(new JScrollPane(m_txtDesc), GeneralPropertyView.cell(1, 1, true));
        GridBagConstraints filler = GeneralPropertyView.cell(0, 2, true);
        filler.weighty = 1.0;
        add(new JPanel(), filler);
    }

    public boolean doDataExchange(boolean bSaveToModel)
    {
        WAWizardDialog wizard = (WAWizardDialog) getTopLevelAncestor();
        if (wizard == null)
            return true;
        if (bSaveToModel)
            store(wizard);
        else
        {
            Object name = wizard.getWizardData("Name");
            Object desc = wizard.getWizardData("Description");
            if (name != null)
                m_txtName.setText(name.toString());
            if (desc != null)
                m_txtDesc.setText(desc.toString());
        }
        return true;
    }

    private void store(WAWizardDialog wizard)
    {
        wizard.replaceWizardData("Name", m_txtName.getText().trim());
        wizard.replaceWizardData("Description", m_txtDesc.getText().trim());
        if (wizard.getWizardData("Engine") == null)
            wizard.replaceWizardData("Engine", bundle.getString("NewReposWizard.GeneralRepositoryPropertyView.Default.txt"));
    }

    /** A name is required. */
    public boolean validateData()
    {
        if (m_txtName.getText().trim().length() == 0)
        {
            JOptionPane.showMessageDialog(getTopLevelAncestor(), bundle.getString("GeneralPropertyView.NameFieldRequired.txt"),
                bundle.getString("Common.RequiredField.txt"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    public void onNext()
    {
        WAWizardDialog wizard = (WAWizardDialog) getTopLevelAncestor();
        if (wizard != null)
            store(wizard);
    }

    public String createFinishString()
    {
        return MnemonicModel.getDisplayLabel(bundle.getString("NewReposWizard.GeneralRepositoryPropertyView.Name.txt"))
            + "\n   " + m_txtName.getText().trim() + "\n"
            + MnemonicModel.getDisplayLabel(bundle.getString("NewReposWizard.GeneralRepositoryPropertyView.Description.txt"))
            + "\n   " + m_txtDesc.getText().trim() + "\n";
    }

    public Component getDefaultFocusComponent()
    {
        return m_txtName;
    }
}
