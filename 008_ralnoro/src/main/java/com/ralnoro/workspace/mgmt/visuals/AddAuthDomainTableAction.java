/*
 * Table action that opens the domain dialog with no existing domain, passing the table model's
 * current domain list. It appends the dialog's domain to the model only when the dialog reports
 * OK. The table's model must be an AuthenticationDomainsTableModel, because it is cast to that
 * type. The action's label and mnemonic come from the resource bundle.
 */
package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsTable;
import com.ralnoro.workspace.mgmt.MnemonicModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * New action of the authentication domains table: opens an {@link AuthenticationDomainDialog}
 * in new mode and adds the domain it creates to the table.
 */
public class AddAuthDomainTableAction extends AbstractAction
{
    private static final long serialVersionUID = 1L;
    private static WAdminResource bundle = new WAdminResource(AddAuthDomainTableAction.class);

    protected MdObjectStore m_objectStore;
    protected String m_reposID;
    protected WsTable m_table;

    public AddAuthDomainTableAction(MdObjectStore objectStore, String reposID, WsTable table)
    {
        m_objectStore = objectStore;
        m_reposID = reposID;
        m_table = table;
        MnemonicModel.setActionTextAndMnemonic(this, bundle.getString("AddAuthDomainTableAction.Name.txt"), null, null);
    }

    public void actionPerformed(ActionEvent e)
    {
        AuthenticationDomainsTableModel model = (AuthenticationDomainsTableModel) m_table.getModel();
        // null is passed where an existing domain would go, and the model's current domain list is
        // passed along with it.
        AuthenticationDomainDialog dialog = new AuthenticationDomainDialog(JOptionPane.getFrameForComponent(m_table),
            m_objectStore, m_reposID, null, model.getDomainList());
        dialog.setVisible(true);
        // Any return value other than OK leaves the table unchanged.
        if (dialog.getReturnValue() == AuthenticationDomainDialog.OK)
            model.addAuthenticationDomain(dialog.getAuthenticationDomain());
    }
}
