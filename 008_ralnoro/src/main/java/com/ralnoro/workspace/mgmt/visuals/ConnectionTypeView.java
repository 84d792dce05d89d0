/*
 * Wizard page that lists, by name, the prototypes whose metadata type ends in "Connection". They
 * are drawn from the wizard's "Server" context and "OBJECTSTORE" store. doDataExchange(false)
 * reloads the list and selects the first entry. doDataExchange(true), which onNext calls, puts the
 * selected prototype into the wizard. m_prototypes and the list entries share indices, which is
 * how a selection maps back to its prototype.
 */
package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDescriptionWizardTab;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Connection type page of the server wizards: the connection prototypes (prototypes of a
 * connection type); Next keeps the choice as the wizard data "ConnectionPrototype".
 */
public class ConnectionTypeView extends WsDescriptionWizardTab
{
    private static final long serialVersionUID = 1L;
    private static final WAdminResource bundle = WAdminResource.getBundle(ConnectionTypeView.class);

    protected List<Prototype> m_prototypes = new ArrayList<Prototype>();
    protected JList m_lstTypes = new JList();

    public ConnectionTypeView()
    {
        super(bundle.getString("ConnectionTypeView.Title.txt"));
        m_lstTypes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setLayout(new BorderLayout(0, 8));
        add(new JLabel(bundle.getString("ConnectionTypeView.Label.txt")), BorderLayout.NORTH);
        add(new JScrollPane(m_lstTypes), BorderLayout.CENTER);
    }

    /** Returns the prototypes whose metadata type is a connection type. */
    public static List<Prototype> getConnectionPrototypes(WAWizardDialog wizard)
    {
        // Any failure, including a missing or wrongly typed wizard entry, is logged. The method
        // then returns the prototypes collected so far, possibly none.
        List<Prototype> prototypes = new ArrayList<Prototype>();
        try
        {
            Server server = (Server) wizard.getWizardData("Server");
            for (Prototype p : ServerWizard.getPrototypes(server.getContext(), (MdObjectStore) wizard.getWizardData("OBJECTSTORE")))
                if (p.getMetadataType().endsWith("Connection"))
                    prototypes.add(p);
        }
        catch (Exception e)
        {
            Workspace.getDefaultLogger().error(e.getMessage(), e);
        }
        return prototypes;
    }

    public boolean doDataExchange(boolean bSaveToModel)
    {
        WAWizardDialog wizard = (WAWizardDialog) getTopLevelAncestor();
        // Without a wizard window there is nothing to read or write, and the exchange still
        // reports success.
        if (wizard == null)
            return true;
        if (!bSaveToModel)
        {
            m_prototypes = getConnectionPrototypes(wizard);
            List<String> names = new ArrayList<String>();
            for (Prototype p : m_prototypes)
            {
                try
                {
                    names.add(p.getName());
                }
                catch (java.rmi.RemoteException e)
                {
                    // An empty name keeps the entry, so list positions still match m_prototypes.
                    names.add("");
                }
            }
            m_lstTypes.setListData(names.toArray());
            // The first prototype is preselected on every load, replacing any earlier choice.
            if (!names.isEmpty())
                m_lstTypes.setSelectedIndex(0);
        }
        else if (m_lstTypes.getSelectedIndex() >= 0)
            wizard.replaceWizardData("ConnectionPrototype", m_prototypes.get(m_lstTypes.getSelectedIndex()));
        // Returns true in every branch, so this page never blocks the exchange.
        return true;
    }

    public void onNext()
    {
        doDataExchange(true);
    }

    public String createFinishString()
    {
        Object type = m_lstTypes.getSelectedValue();
        return bundle.getString("ConnectionTypeView.Label.txt") + "\n   " + (type == null ? "" : type) + "\n";
    }
}
