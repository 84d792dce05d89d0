/*
 * Drives the authentication-domain screens in code and checks each result in the saved metadata
 * through find. A dialog creates a domain, and a second dialog must reject the same name in lower
 * case. An edit dialog clears the outbound-only flag, the removal action's association check is
 * tried on two domains, and the editor tab deletes the domain by removing its row. The steps build
 * on each other, because each one works on what the one before it saved. A second test checks that
 * a non-editable tab keeps add and remove disabled after a row is selected.
 */
package com.ralnoro.workspace.mgmt.visuals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoro.metadata.remote.AuthenticationDomain;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsTable;

import org.junit.Test;

/**
 * Authentication domains of a repository: new, edit, the duplicate-name check, the removal
 * prompt's association count and the removal itself.
 */
public class AuthenticationDomainsTest extends ScreenTestSupport
{
    @Test
    public void newEditAndRemoveDomain() throws Exception
    {
        String name = unique("Partner");
        AuthenticationDomainDialog dialog = new AuthenticationDomainDialog(Workspace.getWorkspace(), m_store, REPOS);
        // The false direction loads the dialog's widgets first; the fields are filled after that,
        // and the true direction writes them to the store.
        assertTrue(dialog.doDataExchange(false));
        dialog.m_nameText.setText(name);
        dialog.m_descText.setText("Partner systems");
        dialog.m_outBoundOnlyBox.setSelected(true);
        assertTrue(dialog.validateData());
        assertTrue(dialog.doDataExchange(true));
        AuthenticationDomain domain = (AuthenticationDomain) find("AuthenticationDomain", name).get(0);
        assertEquals("Partner systems", domain.getDesc());
        // With outbound-only checked the flag is 1 and the usage version is 1010000; the edit
        // below clears the box and expects 0 and 1000000, so the version follows the flag.
        assertEquals(1, domain.getOutboundOnly());
        assertEquals(1010000.0, domain.getUsageVersion(), 0.0);

        AuthenticationDomainDialog duplicate = new AuthenticationDomainDialog(Workspace.getWorkspace(), m_store, REPOS);
        duplicate.doDataExchange(false);
        // Lower-casing the existing name checks that the duplicate test ignores case.
        duplicate.m_nameText.setText(name.toLowerCase());
        assertFalse(duplicate.validateData());

        AuthenticationDomainDialog edit = new AuthenticationDomainDialog(Workspace.getWorkspace(), m_store, REPOS, domain, null);
        edit.doDataExchange(false);
        edit.m_outBoundOnlyBox.setSelected(false);
        assertTrue(edit.doDataExchange(true));
        assertEquals(0, domain.getOutboundOnly());
        assertEquals(1000000.0, domain.getUsageVersion(), 0.0);

        AuthenticationDomainsTableModel model = new AuthenticationDomainsTableModel(REPOS, m_store);
        RmvAuthDomainTableAction remove = new RmvAuthDomainTableAction(new WsTable(model), m_omr);
        AuthenticationDomain defaultAuth = (AuthenticationDomain) find("AuthenticationDomain", "DefaultAuth").get(0);
        // DefaultAuth is expected to have Logins associated with it, while the new domain has
        // none.
        assertTrue(remove.haveAssociationsInDomain(defaultAuth, "Logins"));
        assertFalse(remove.haveAssociationsInDomain(domain, "Logins"));

        AuthenticationDomainsEditorTab tab = new AuthenticationDomainsEditorTab(m_store, REPOS);
        tab.doDataExchange(false);
        AuthenticationDomainsTableModel tabModel = tab.m_tableModel;
        // Rows are matched by identity with the saved domain object, and removing the row changes
        // only the model until doDataExchange(true) writes the tab back.
        for (int row = 0; row < tabModel.getRowCount(); row++)
            if (tabModel.getObjectAt(row) == domain)
                tabModel.removeTableItem(row);
        tab.doDataExchange(true);
        assertTrue(find("AuthenticationDomain", name).isEmpty());
    }

    @Test
    public void readOnlyTabKeepsItsActionsOffOnSelection() throws Exception
    {
        AuthenticationDomainsEditorTab tab = new AuthenticationDomainsEditorTab(m_store, REPOS);
        tab.doDataExchange(false);
        tab.setEditable(false);
        tab.m_authenticationDomainsTable.setRowSelectionInterval(0, 0);
        assertFalse(tab.m_addAction.isEnabled());
        assertFalse(tab.m_removeAction.isEnabled());
    }
}
