/*
 * Keeps an edit action's enabled state in step with a table's selection and, when run, opens the
 * domain dialog on the selected row's domain. The constructor registers the action as a selection
 * listener and sets the first enabled state, and valueChanged recomputes it on each selection
 * change. actionPerformed maps the selected view row to a model row and reads the dialog's return
 * value once setVisible returns. Only an OK result makes it tell the table that row changed, and
 * remote failures go to Workspace.handleRemoteException.
 */
package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.metadata.remote.AuthenticationDomain;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsTable;
import com.ralnoro.workspace.mgmt.MnemonicModel;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Edit action of the authentication domains table: opens an {@link AuthenticationDomainDialog}
 * in edit mode on the selected domain; enabled when one row is selected.
 */
public class EditAuthDomainTableAction extends AbstractAction implements ListSelectionListener
{
    private static final long serialVersionUID = 1L;
    private static WAdminResource bundle = new WAdminResource(EditAuthDomainTableAction.class);

    protected String m_reposID;
    protected WsTable m_table;

    public EditAuthDomainTableAction(String reposID, WsTable table)
    {
        m_reposID = reposID;
        m_table = table;
        // Registering as a listener lets later selection changes update the state, and the
        // setEnabled call after it covers a selection made before this action existed.
        m_table.getSelectionModel().addListSelectionListener(this);
        setEnabled(m_table.getSelectedRowCount() == 1);
        MnemonicModel.setActionTextAndMnemonic(this, bundle.getString("EditAuthDomainTableAction.Name.txt"), null, null);
    }

    public void valueChanged(ListSelectionEvent e)
    {
        // getMinSelectionIndex is -1 when nothing is selected, and the count test rules out
        // multi-row selections: rows 2 and 5 selected give a count of 2 and disable the action.
        setEnabled(((ListSelectionModel) e.getSource()).getMinSelectionIndex() >= 0
            && m_table.getSelectedRowCount() == 1);
    }

    public void actionPerformed(ActionEvent e)
    {
        // The action can still be invoked by other means, so it returns silently unless exactly
        // one row is selected.
        if (m_table.getSelectedRowCount() != 1)
            return;
        AuthenticationDomainsTableModel model = (AuthenticationDomainsTableModel) m_table.getModel();
        // With a sorted or filtered table, view row 0 may be model row 3, so the model index is
        // used both for the lookup and for the update event.
        int row = m_table.convertRowIndexToModel(m_table.getSelectedRow());
        AuthenticationDomain domain = model.getObjectAt(row);
        try
        {
            AuthenticationDomainDialog dialog = new AuthenticationDomainDialog(JOptionPane.getFrameForComponent(m_table),
                (MdObjectStore) domain.getObjectStore(), m_reposID, domain, model.getDomainList());
            dialog.setVisible(true);
            // TableModel events are in model coordinates, so the same model index is refreshed.
            if (dialog.getReturnValue() == AuthenticationDomainDialog.OK)
                model.fireTableRowsUpdated(row, row);
        }
        catch (RemoteException exc)
        {
            Workspace.handleRemoteException(exc);
        }
    }
}
