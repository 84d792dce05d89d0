/*
 * Offers a single-choice list of the library prototypes whose Engine property matches the
 * requested engines. On Next it rebuilds the library's deployed data package for the chosen
 * prototype. The constructor filters ServerWizard.getPrototypes for the library's context and
 * fills m_prototypes and the list's names in the same order, so a list index maps straight to a
 * prototype. When nothing matches, or reading fails before any match, construction throws
 * PrototypeNotFoundException, so the page never shows an empty list. onNext swaps the old package
 * for a new one that keeps its name, description and trees, and records the prototype on the
 * library and in the wizard.
 */
package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.metadata.remote.DeployedDataPackage;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDescriptionWizardTab;

import java.awt.BorderLayout;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Type page of the library wizard: the library prototypes for the engines asked for (all when
 * none are given). Next makes the library's package from the chosen prototype.
 */
public class ServerTypePropertyView extends WsDescriptionWizardTab
{
    private static final long serialVersionUID = 1L;
    private static final WAdminResource bundle = WAdminResource.getBundle(ServerTypePropertyView.class);

    protected Library m_library;
    protected MdObjectStore m_store;
    protected JList m_lstTypes;
    /**
     * Parallel to the list: entry i of the list is m_prototypes.get(i).
     */
    private final List<Prototype> m_prototypes = new ArrayList<Prototype>();

    /**
     * @throws PrototypeNotFoundException when no library prototype has one of the engines
     */
    public ServerTypePropertyView(Library library, MdObjectStore store, String[] engines)
        throws PrototypeNotFoundException, RemoteException
    {
        super(bundle.getString("ServerTypePropertyView.Title.txt"));
        m_library = library;
        m_store = store;
        List<String> names = new ArrayList<String>();
        try
        {
            for (Prototype p : ServerWizard.getPrototypes(library.getContext(), store))
            {
                String engine = ServerWizard.getPrototypeValue(p, "Engine");
                // Prototypes without an Engine property are skipped. A null engines array accepts
                // every engine, and matching ignores case, so "base" matches "BASE".
                if (engine != null && (engines == null || containsIgnoreCase(engines, engine)))
                {
                    m_prototypes.add(p);
                    names.add(p.getName());
                }
            }
        }
        catch (MdException e)
        {
            // A read error is reported and any prototypes gathered so far are kept; if there are
            // none, the check below still throws.
            MessageUtil.displayMetadataExceptionMessage(e, "Reading");
        }
        if (m_prototypes.isEmpty())
            throw new PrototypeNotFoundException(engines == null ? "" : Arrays.toString(engines));
        m_lstTypes = new JList(names.toArray());
        m_lstTypes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The first entry starts selected; a selection the user clears is caught by validateData.
        m_lstTypes.setSelectedIndex(0);
        setLayout(new BorderLayout(0, 8));
        add(new JLabel(bundle.getString("ServerTypePropertyView.Label.txt")), BorderLayout.NORTH);
        add(new JScrollPane(m_lstTypes), BorderLayout.CENTER);
    }

    private static boolean containsIgnoreCase(String[] values, String value)
    {
        for (String v : values)
            if (v.equalsIgnoreCase(value))
                return true;
        return false;
    }

    public Prototype getSelectedPrototype()
    {
        int index = m_lstTypes.getSelectedIndex();
        // An index of -1 means nothing is selected.
        return index < 0 ? null : m_prototypes.get(index);
    }

    public boolean validateData()
    {
        if (getSelectedPrototype() == null)
        {
            JOptionPane.showMessageDialog(getTopLevelAncestor(), bundle.getString("ServerTypePropertyView.Label.txt"),
                bundle.getString("Common.RequiredField.txt"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /** Replaces the library's package by a new one of the prototype's type and engine. */
    public void onNext()
    {
        Prototype prototype = getSelectedPrototype();
        WAWizardDialog wizard = (WAWizardDialog) getTopLevelAncestor();
        try
        {
            // Compared by identity: choosing the very prototype the library already holds leaves
            // its package untouched, so going back and forward does not recreate it.
            if (prototype == m_library.getPrototype())
                return;
            DeployedDataPackage old = m_library.getDeployedDataPackage();
            // The new package takes the prototype's metadata type and the old package's name; the
            // context loses its nine-character "A0000001." prefix, as elsewhere.
            DeployedDataPackage ddp = (DeployedDataPackage) Workspace.getMdFactory().createComplexMetadataObject(m_store,
                null, old.getName(), prototype.getMetadataType(), m_library.getContext().substring(9));
            ddp.setDesc(old.getDesc());
            ddp.setEngine(ServerWizard.getPrototypeValue(prototype, "Engine"));
            // Trees are copied into the new package before the old one is removed from the store,
            // so the library keeps its trees.
            ddp.getTrees().addAll(old.getTrees());
            m_store.removeObjectsFromStore(new ArrayList<Object>(Arrays.asList(old)));
            // The library points at the new package only after that package is fully set up.
            m_library.setDeployedDataPackage(ddp);
            m_library.setPrototype(prototype);
            // Without an enclosing wizard the library is still updated; only the wizard data is
            // skipped.
            if (wizard != null)
                wizard.replaceWizardData("Prototype", prototype);
        }
        catch (MdException e)
        {
            MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
        }
        catch (RemoteException e)
        {
            Workspace.handleRemoteException(e);
        }
    }

    public String createFinishString()
    {
        Prototype p = getSelectedPrototype();
        try
        {
            return bundle.getString("ServerTypePropertyView.Label.txt") + "\n   " + (p == null ? "" : p.getName()) + "\n";
        }
        catch (RemoteException e)
        {
            // If reading the name fails remotely, the summary is empty.
            return "";
        }
    }
}
