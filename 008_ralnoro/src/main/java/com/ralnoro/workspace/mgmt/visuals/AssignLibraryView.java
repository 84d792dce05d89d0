/*
 * Wizard page that lists the path of each Tree object in the library's object store and context,
 * and lets the user pick one. m_trees and the list model are filled in the same order, so a list
 * index is also the index of its Tree. moveDataToView preselects the folder the deployed data
 * package already has. validateData refuses to go on without a selection. onNext stores the choice
 * and reports metadata and remote failures to the user instead of throwing them.
 */
package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.metadata.logical.UtilMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDescriptionWizardTab;

import java.awt.BorderLayout;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Folder page of the library wizard: the folder of the repository the library goes in. Next
 * puts the library in it and keeps the folder's path as the wizard data "FolderLocation".
 */
public class AssignLibraryView extends WsDescriptionWizardTab
{
    private static final long serialVersionUID = 1L;
    private static final WAdminResource bundle = WAdminResource.getBundle(AssignLibraryView.class);

    protected Library m_library;
    /**
     * Holds the path strings on display; m_trees holds the Tree behind each entry at the same
     * index.
     */
    protected DefaultListModel m_mdlFolders = new DefaultListModel();
    protected JList m_lstFolders = new JList(m_mdlFolders);
    private final List<Tree> m_trees = new ArrayList<Tree>();

    public AssignLibraryView(Library library, int viewType)
    {
        super(bundle.getString("AssignLibraryView.Title.txt"));
        m_library = library;
        m_lstFolders.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setLayout(new BorderLayout(0, 8));
        add(new JLabel(bundle.getString("AssignLibraryView.Label.txt")), BorderLayout.NORTH);
        add(new JScrollPane(m_lstFolders), BorderLayout.CENTER);
    }

    public void moveDataToView() throws MdException, RemoteException
    {
        // Both lists are cleared together so their indices stay aligned when the page is loaded
        // again.
        m_mdlFolders.clear();
        m_trees.clear();
        for (Object o : Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(m_library.getObjectStore(),
            m_library.getContext(), "Tree", 0, ""))
        {
            // Each object returned is cast to Tree, and its path is added at the same position in
            // the list model.
            m_trees.add((Tree) o);
            m_mdlFolders.addElement(UtilMetadata.getPath((Tree) o, true));
        }
        List current = m_library.getDeployedDataPackage().getTrees();
        // The package's first folder is selected; a folder that is not among the listed trees
        // gives indexOf a result of -1.
        if (!current.isEmpty())
            m_lstFolders.setSelectedIndex(m_trees.indexOf(current.get(0)));
    }

    public void moveDataToStore() throws MdException, RemoteException
    {
        int index = m_lstFolders.getSelectedIndex();
        // With no selection the package is left untouched; validateData reports that case to the
        // user.
        if (index < 0)
            return;
        Tree tree = m_trees.get(index);
        List trees = m_library.getDeployedDataPackage().getTrees();
        // Clearing first makes the chosen folder the package's only tree, replacing any earlier
        // choice.
        trees.clear();
        trees.add(tree);
        WAWizardDialog wizard = (WAWizardDialog) getTopLevelAncestor();
        // Outside a wizard window the folder is still stored, but no "FolderLocation" is recorded.
        if (wizard != null)
            wizard.replaceWizardData("FolderLocation", UtilMetadata.getPath(tree, true));
    }

    /** A folder is required. */
    public boolean validateData()
    {
        if (m_lstFolders.getSelectedIndex() < 0)
        {
            JOptionPane.showMessageDialog(getTopLevelAncestor(), bundle.getString("AssignLibraryView.FolderRequired.txt"),
                bundle.getString("Common.RequiredField.txt"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    public void onNext()
    {
        // onNext declares no exceptions, so failures from storing are reported here through the
        // message and remote handlers.
        try
        {
            moveDataToStore();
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
        Object folder = m_lstFolders.getSelectedValue();
        // For example, with path P selected the summary is the label, a newline, three spaces, P
        // and a newline. With nothing selected, the path part is empty.
        return bundle.getString("AssignLibraryView.Label.txt") + "\n   " + (folder == null ? "" : folder) + "\n";
    }
}
