/*
 * A wizard page that lists the logical-server prototypes the server's context can still add and
 * lets the user pick one. moveDataToView rebuilds m_prototypes and the list's names in the same
 * order, so a list index is also a prototype index. validateData requires a choice and sets the
 * condition state "BATCH" or "NEXT" from the prototype's ServerType. onNext then stores the chosen
 * prototype for later pages.
 */
package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDescriptionWizardTab;

import java.awt.BorderLayout;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * First page of the application-server component wizard: the kinds of logical server the
 * context does not have yet. Next keeps the chosen prototype as the wizard data
 * "ComponentPrototype"; a batch server (prototype property ServerType "Batch") skips the
 * configuration page.
 */
public class SASAppServerTypeView extends WsDescriptionWizardTab
{
    private static final long serialVersionUID = 1L;
    private static final WAdminResource bundle = WAdminResource.getBundle(SASAppServerTypeView.class);

    protected Server m_server;
    /**
     * This list stays parallel to the names shown in m_lstTypes and is replaced on every
     * moveDataToView.
     */
    protected List<Prototype> m_prototypes = new ArrayList<Prototype>();
    protected JList m_lstTypes = new JList();

    public SASAppServerTypeView(Server server, int viewType)
    {
        super(bundle.getString("SASAppServerTypeView.Title.txt"));
        m_server = server;
        // Single selection lets getSelectedIndex identify the one chosen prototype.
        m_lstTypes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setLayout(new BorderLayout(0, 8));
        add(new JLabel(bundle.getString("SASAppServerTypeView.Label.txt")), BorderLayout.NORTH);
        add(new JScrollPane(m_lstTypes), BorderLayout.CENTER);
    }

    public void moveDataToView() throws MdException, RemoteException
    {
        // Server returns only prototypes whose ClassIdentifier the context's logical servers lack.
        // After reporting a metadata or remote error it returns what it has so far, so the list
        // may be empty.
        m_prototypes = m_server.getLogicalServerComponentPrototypes(m_server.getParentComponent());
        List<String> names = new ArrayList<String>();
        for (Prototype p : m_prototypes)
            names.add(p.getName());
        m_lstTypes.setListData(names.toArray());
        // Selecting the first entry lets Next work without a click; an empty list leaves nothing
        // selected, and validateData then refuses the page.
        if (!names.isEmpty())
            m_lstTypes.setSelectedIndex(0);
    }

    public Prototype getSelectedPrototype()
    {
        int index = m_lstTypes.getSelectedIndex();
        // An index of -1 means no selection and yields null.
        return index < 0 ? null : m_prototypes.get(index);
    }

    public boolean validateData()
    {
        Prototype p = getSelectedPrototype();
        if (p == null)
        {
            JOptionPane.showMessageDialog(getTopLevelAncestor(), bundle.getString("SASAppServerTypeView.Label.txt"),
                bundle.getString("Common.RequiredField.txt"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        try
        {
            // "batch" in any case gives "BATCH"; any other value, including null, gives "NEXT",
            // because equalsIgnoreCase(null) is false.
            setConditionState("Batch".equalsIgnoreCase(ServerWizard.getPrototypeValue(p, "ServerType")) ? "BATCH" : "NEXT");
        }
        catch (Exception e)
        {
            // A failed lookup is logged and treated as a non-batch server, so the page still
            // validates.
            Workspace.getDefaultLogger().error(e.getMessage(), e);
            setConditionState("NEXT");
        }
        return true;
    }

    public void onNext()
    {
        WAWizardDialog wizard = (WAWizardDialog) getTopLevelAncestor();
        // Outside a wizard, nothing is stored.
        if (wizard != null)
            wizard.replaceWizardData("ComponentPrototype", getSelectedPrototype());
    }

    public String createFinishString()
    {
        Object type = m_lstTypes.getSelectedValue();
        // With no selection, the summary shows an empty value line.
        return bundle.getString("SASAppServerTypeView.Label.txt") + "\n   " + (type == null ? "" : type) + "\n";
    }
}
