/*
 * A wizard tab that links a SAS library being edited to one other BASE-style library acting as its
 * data provider, through a Transformation with the DataProviderLibrary role. moveDataToView fills
 * a combo box with the "None" entry followed by name-sorted libraries from the repository, then
 * selects the one already linked. moveDataToStore writes the choice back by reusing, creating or
 * deleting that transformation, and may attach extension attributes read from a software
 * component's configuration. The New button opens a library wizard on a separate object store, and
 * a ViewListener registered on the metadata factory selects the library once it is created.
 */
package com.ralnoro.workspace.mgmt.visuals.customizers.lasr;

import com.ralnoro.metadata.remote.AbstractTransformation;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Extension;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactoryEvent;
import com.ralnoro.metadata.remote.MdFactoryListener;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAComboBox;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDescriptionWizardTab;
import com.ralnoro.workspace.mgmt.MnemonicModel;
import com.ralnoro.workspace.mgmt.visuals.LibraryWizard;
import com.ralnoro.workspace.mgmt.visuals.MetadataObjectCellRenderer;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DataProviderLibraryPanel extends WsDescriptionWizardTab {

    /**
     * Library being edited; every metadata read and write in this panel goes through its target
     * transformations, extensions and object store.
     */
    private SASLibrary m_library;
    /**
     * Repository ID passed to every query; object creation passes it with its first nine
     * characters removed.
     */
    private String m_strReposID;
    private JLabel m_lblDataProvider;
    private WAComboBox m_choDataProvider;
    private JButton m_btnDataProvider;

    /**
     * Transform role compared case-insensitively to find the link between the edited library and
     * its data provider.
     */
    protected static final String DATAPROVIDERLIBRARY = "DataProviderLibrary";
    /**
     * Combo box entry for no data provider; the selection is compared to this constant by
     * reference, which works because the same constant object is the one added to the combo.
     */
    protected static final String NONE = "None";

    protected static final WAdminResource m_bundle =
            new WAdminResource(DataProviderLibraryPanel.class);

    private static final long serialVersionUID = 1L;

    public DataProviderLibraryPanel(SASLibrary library, String reposID) {
        m_library = library;
        m_strReposID = reposID;
        // initialize must run first because layoutWidgets adds the widgets it creates.
        initialize();
        layoutWidgets();
    }

    //----- Model interface
    public void moveDataToStore() {
        try {
            // Any selection other than the NONE entry is a SortableSASLibrary wrapper added by
            // moveDataToView or ViewListener.
            if (m_choDataProvider.getSelectedItem() != NONE) {
                SortableSASLibrary libSortable =
                        (SortableSASLibrary)m_choDataProvider.getSelectedItem();
                SASLibrary library = libSortable.getLibrary();
                List<AbstractTransformation> lstTargetTransformations =
                    m_library.getTargetTransformations();
                boolean bFound = false;
                // Only the first Transformation with the DataProviderLibrary role is handled; the
                // break after the inner loop stops the search there.
                for (AbstractTransformation transform :
                        lstTargetTransformations) {
                    if (transform instanceof Transformation &&
                            transform.getTransformRole().
                                equalsIgnoreCase(DATAPROVIDERLIBRARY)) {
                        bFound = true;
                        List<Root> lstTransformationSources =
                            transform.getTransformationSources();
                        for (Root source : lstTransformationSources) {
                            if (source instanceof SASLibrary) {
                                SASLibrary libSource = (SASLibrary)source;
                                // Libraries are compared by object identity; if the current source
                                // is already the chosen library nothing needs writing and the
                                // method returns, which also skips the extension step below.
                                if (libSource == library) {
                                    return;
                                } else {
                                    // Only the first SASLibrary source is looked at; it is
                                    // replaced by the chosen library, and if the transformation
                                    // has no SASLibrary source its sources stay unchanged.
                                    lstTransformationSources.clear();
                                    lstTransformationSources.add(library);
                                } // endif
                                // Leaves the source loop right after the list is changed, so
                                // iteration does not go on over the replaced contents.
                                break;
                            } // endif
                        } // endfor
                        break;
                    } // endif
                } // endfor
                // A new transformation is created only when the library has no target
                // transformation with the DataProviderLibrary role.
                if (!bFound) {
                    Transformation transform =
                            (Transformation)
                            Workspace.getMdFactory().
                            createComplexMetadataObject(
                                    (MdObjectStore)m_library.getObjectStore(),
                                    null, "DataProviderLibraryTransformation",
                                    "Transformation",
                                    m_strReposID.substring(9));
                    // The new transformation gets the role, the chosen library as source and the
                    // edited library as target, so the next moveDataToView finds it.
                    transform.setTransformRole(DATAPROVIDERLIBRARY, 1);
                    transform.getTransformationSources().add(library);
                    m_library.getTargetTransformations().add(transform);
                } // endif
            } else {
                // With NONE selected, the first DataProviderLibrary transformation is deleted; if
                // none exists nothing happens.
                List<AbstractTransformation> lstTargetTransformations =
                    m_library.getTargetTransformations();
                for (AbstractTransformation transform :
                        lstTargetTransformations) {
                    if (transform instanceof Transformation &&
                            transform.getTransformRole().
                                equalsIgnoreCase(DATAPROVIDERLIBRARY)) {
                        Workspace.getMdFactory().
                            deleteMetadataObject(transform);
                        break;
                    } // endif
                } // endfor
            } // endif
            // Extensions are added only when the library's FQID contains a '$' and it has no
            // extensions yet, so running this again does not add duplicates.
            if (m_library.getFQID().indexOf('$') != -1 &&
                    m_library.getExtensions().size() == 0) {
                // Each array holds name, description and default value in that order, as built by
                // getExtendedAttributes; an empty list adds nothing.
                List<String[]> lstExtensions = getExtendedAttributes();
                for (int extIndex = 0; extIndex < lstExtensions.size();
                        extIndex++) {
                    Extension extension = (Extension)
                        Workspace.getMdFactory().
                            createComplexMetadataObject(
                                (MdObjectStore)m_library.getObjectStore(),
                                null, "Extension", "Extension",
                                m_strReposID.substring(9));
                    extension.setName(lstExtensions.get(extIndex)[0], 1);
                    extension.setDesc(lstExtensions.get(extIndex)[1], 1);
                    extension.setValue(lstExtensions.get(extIndex)[2], 1);
                    m_library.getExtensions().add(extension);
                } // endfor
            } // endif
        } catch (MdException exc) {
            // Metadata and remote failures are only logged, so a failure partway through can leave
            // some changes made and others not.
            Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
        } catch (RemoteException exc) {
            Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
        } // endtry
    }

    public void moveDataToView() {
        try {
            // The combo is rebuilt from scratch each time; NONE is always index 0, which is why
            // the selection search below starts at 1.
            m_choDataProvider.removeAllItems();
            m_choDataProvider.addItem(NONE);
            // Only libraries whose engine is BASE, V7, V701, V8 or V9 are listed; the engine check
            // further down uses the same set, so only a source that can be in the combo is
            // searched for.
            String strSelect = "<XMLSELECT search=\"SASLibrary" +
                    "[@Engine='BASE' OR @Engine='V7' OR @Engine='V701' OR " +
                    "@Engine='V8' OR @Engine='V9']\" />";
            String strOptions = strSelect;
            int flags = 8600;
            List<SASLibrary> lstLibraries =
                (List<SASLibrary>)Workspace.getMdFactory().getOMIUtil().
                    getMetadataObjectsSubset(m_library.getObjectStore(),
                    m_strReposID, "SASLibrary", flags, strOptions);
            List<SortableSASLibrary> lstSortableLibraries =
                new ArrayList<SortableSASLibrary>();
            for (SASLibrary library : lstLibraries) {
                SortableSASLibrary libSortable =
                    new SortableSASLibrary(library);
                lstSortableLibraries.add(libSortable);
            } // endfor
            // Sorting uses SortableSASLibrary.compareTo, a case-insensitive name order, so
            // libraries named "beta" and "Alpha" are listed as Alpha, beta.
            Collections.sort(lstSortableLibraries);
            for (SortableSASLibrary libSortable : lstSortableLibraries) {
                m_choDataProvider.addItem(libSortable);
            } // endfor
            List<AbstractTransformation> lstTargetTransformations =
                m_library.getTargetTransformations();
            // Finds the first DataProviderLibrary transformation and its first SASLibrary source
            // of a listed engine; if none matches, the selection is left as the combo box had it
            // after refilling.
            for (AbstractTransformation transform : lstTargetTransformations) {
                if (transform instanceof Transformation &&
                    transform.getTransformRole().equalsIgnoreCase(DATAPROVIDERLIBRARY)) {
                    List<Root> lstTransformationSources =
                        transform.getTransformationSources();
                    for (Root source : lstTransformationSources) {
                        if (source instanceof SASLibrary) {
                            SASLibrary libSource = (SASLibrary)source;
                            if (libSource.getEngine().equalsIgnoreCase("BASE") ||
                                libSource.getEngine().equalsIgnoreCase("V7") ||
                                libSource.getEngine().equalsIgnoreCase("V701") ||
                                libSource.getEngine().equalsIgnoreCase("V8") ||
                                libSource.getEngine().equalsIgnoreCase("V9")) {
                                for (int index = 1;
                                        index < m_choDataProvider.getItemCount();
                                        index++) {
                                    SortableSASLibrary libSortable =
                                        (SortableSASLibrary)m_choDataProvider.getItemAt(index);
                                    // Identity comparison relies on the query returning the same
                                    // library objects the transformation refers to; if no entry
                                    // matches, the selection is not changed.
                                    if (libSortable.getLibrary() == libSource) {
                                        m_choDataProvider.setSelectedItem(libSortable);
                                        break;
                                    } // endif
                                } // endfor
                                break;
                            } // endif
                        } // endif
                    } // endfor
                    break;
                } // endif
            } // endfor
        } catch (MdException exc) {
            Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
        } catch (RemoteException exc) {
            Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
        } // endtry
    }
    //-----

    //----- Listener implementations
    protected void onNewLibrary() {
        try {
            // A separate object store is handed to the wizard so the listener can tell the library
            // it creates apart from other objects.
            MdObjectStore store = Workspace.getMdFactory().createObjectStore();
            ViewListener viewListener = new ViewListener(store);
            // The listener is registered before the wizard opens so it sees the creation event and
            // can select the new library in the combo.
            Workspace.getMdFactory().addMdFactoryListener(viewListener);
            Container parent = getTopLevelAncestor();
            LibraryWizard wizard = null;
            if (parent instanceof JFrame) {
                wizard = new LibraryWizard((JFrame)parent, m_strReposID,
                    m_bundle.getString("DataProviderLibraryPanel.Title.txt"),
                    "BASE", store);
            } else if (parent instanceof Dialog) {
                wizard = new LibraryWizard((Dialog)parent, m_strReposID,
                    m_bundle.getString("DataProviderLibraryPanel.Title.txt"),
                    "BASE", store);
            } // endif
            wizard.show();
            // On a return value of 2 the listener is removed here; otherwise it stays registered
            // until it removes itself after selecting a created library.
            if (wizard.getReturnValue() == 2) {
                Workspace.getMdFactory().removeMdFactoryListener(viewListener);
            } // endif
            // The temporary store is disposed whatever the wizard returned.
            if (store != null) {
                store.dispose();
            } // endif
        } catch (RemoteException exc) {
            Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
        } // endtry
    }
    //-----

    public String createFinishString() {
        // Returns an empty string when NONE is selected; otherwise the label text, a newline and
        // tab, the selected entry's string form (the library name, or the default object string if
        // reading it fails) and a newline, for example for a library named SALES the label, then
        // "\n\tSALES\n".
        String strFinish = new String();
        if (m_choDataProvider.getSelectedItem() != NONE) {
            strFinish += m_bundle.getString("DataProviderLibraryPanel.DataProvider.Name.txt") +
                "\n\t" + m_choDataProvider.getSelectedItem() + "\n";
        } // endif
        return strFinish;
    }

    /**
     * Builds name, description and default-value triples for every property whose name starts with
     * "VA." (case-sensitive) in the "Application Configuration" property set of the first matching
     * software component.
     */
    private List<String[]> getExtendedAttributes()
        throws RemoteException, MdException {
        List<String[]> lstExtensions = new ArrayList<String[]>();
        // The templates ask the query to also load each component's property sets and each set's
        // properties, which the loops below read.
        String strTemplate = "<TEMPLATES>" +
            "<SoftwareComponent><PropertySets/></SoftwareComponent>" +
            "<PropertySet><SetProperties/></PropertySet></TEMPLATES>";
        String strSelect =
            "<XMLSELECT search=\"*[@ClassIdentifier='bihpgrdc']\"/>";
        String strOptions = strTemplate + strSelect;
        int flags = 8604;
        List<?> lstSoftwareComponents =
                Workspace.getMdFactory().getOMIUtil().
                    getMetadataObjectsSubset(m_library.getObjectStore(),
                    m_strReposID, "SoftwareComponent", flags, strOptions);
        // No matching component gives an empty list, and only the first component returned is
        // used.
        if (lstSoftwareComponents.size() > 0) {
            SoftwareComponent sc =
                (SoftwareComponent)lstSoftwareComponents.get(0);
            List<PropertySet> lstSet = sc.getPropertySets();
            for (PropertySet set : lstSet) {
                if (set.getPropertySetName().
                        equalsIgnoreCase("Application Configuration")) {
                    List<Property> lstProperties = set.getSetProperties();
                    for (Property property : lstProperties) {
                        if (property.getPropertyName().startsWith("VA.")) {
                            String strName = property.getPropertyName();
                            String strDesc = property.getDesc();
                            String strValue = property.getDefaultValue();
                            lstExtensions.add(new String[] { strName, strDesc,
                                strValue });
                        } // endif
                    } // endfor
                    // Only the first property set with that name (compared case-insensitively) is
                    // read.
                    break;
                } // endif
            } // endfor
        } // endif
        return lstExtensions;
    }

    protected void initialize() {
        m_lblDataProvider = new JLabel();
        MnemonicModel.setLabelTextAndMnemonic(m_lblDataProvider,
                m_bundle.getString(
                "DataProviderLibraryPanel.DataProvider.Name.txt"));
        m_choDataProvider = new WAComboBox();
        m_choDataProvider.setRenderer(new MetadataObjectCellRenderer());
        // Ties the label to the combo box so the label's mnemonic moves focus to it.
        m_lblDataProvider.setLabelFor(m_choDataProvider);
        m_btnDataProvider = new JButton();
        MnemonicModel.setButtonTextAndMnemonic(m_btnDataProvider,
                m_bundle.getString("DataProviderLibraryPanel.New.txt"));
        // Narrow side margins keep the button compact beside the combo box.
        m_btnDataProvider.setMargin(new Insets(0, 4, 0, 4));
        m_btnDataProvider.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The button is the only way to start the library wizard from this panel.
                onNewLibrary();
            }
        });
    }

    protected void layoutWidgets() {

        // Lay the components out in a grid
        GridBagLayout gridBagLayout = new GridBagLayout();
        // The panel itself is the container; the label, combo box and button share row 0 in
        // columns 0 to 2.
        setLayout(gridBagLayout);

        // We'll be doing a simple one row, several columns layout
        int gridy = 0;

        // Add the label for the data provider combo box
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;             // use the first grid cell for the label
        gbc.gridy = gridy;
        gbc.anchor = GridBagConstraints.WEST;        // left justify the label
        gbc.insets = new Insets(0, 12, 0, 0);   // pad the label horizontally
        gridBagLayout.setConstraints(m_lblDataProvider, gbc);
        add(m_lblDataProvider);

        // Add the data provider combo box
        gbc = new GridBagConstraints();
        gbc.gridx = 1;         // Use the second grid cell
        gbc.gridy = gridy;
        gbc.weightx = 1.0;     // Give it all the extra horozontal space
        gbc.fill = GridBagConstraints.HORIZONTAL;   // Stretch it to fill the space
        gbc.insets = new Insets(0, 12, 0, 0);   // pad the combo box horizontally
        gridBagLayout.setConstraints(m_choDataProvider, gbc);
        add(m_choDataProvider);

        // Add the new library button
        gbc = new GridBagConstraints();
        gbc.gridx = 2;         // Use the third grid cell
        gbc.gridy = gridy;
        gbc.insets = new Insets(0, 12, 0, 0);   // pad the button horizontally
        gridBagLayout.setConstraints(m_btnDataProvider, gbc);
        add(m_btnDataProvider);

        // Move down to the next row
        gridy++;

        // Add the eater to the bottom of the panel
        JPanel eaterPanel = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 0;             // use the first grid cell for the eater panel
        gbc.gridy = gridy;
        gbc.weightx = 1.0;         // Give it all the extra horozontal space
        gbc.weighty = 1.0;         // Give it all the extra vertical space
        gbc.fill = GridBagConstraints.BOTH;   // Stretch it to fill the space
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gridBagLayout.setConstraints(eaterPanel, gbc);
        add(eaterPanel);
    }

    /**
     * Factory listener that watches for a SASLibrary created in the wizard's store and selects it
     * in the combo box, removing itself once it has done so.
     */
    protected class ViewListener implements MdFactoryListener {

        /**
         * Store given to the library wizard; created IDs are looked up here so objects from other
         * stores return null and are skipped.
         */
        private MdObjectStore m_store;

        public ViewListener(MdObjectStore store) {
            m_store = store;
        }

        public void MdObjectsCreated(MdFactoryEvent e) {
            try {
                boolean bProcessed = false;
                // Keys of the event's object map are taken as the created objects' IDs.
                Object[] aryID = e.getObjectMap().keySet().toArray();
                for (int idIndex = 0; idIndex < aryID.length; idIndex++) {
                    String strID = (String)aryID[idIndex];
                    CMetadata meta = m_store.getObject(strID);
                    if (meta != null &&
                            meta.getCMetadataType().equals("SASLibrary")) {
                        Root root = (Root)meta;
                        // The combo is refilled with the queried libraries in the order returned,
                        // adding a SortableSASLibrary for each one.
                        m_choDataProvider.removeAllItems();
                        String strSelect = "<XMLSELECT search=\"SASLibrary" +
                            "[@Engine='BASE' OR @Engine='V7' OR " +
                            "@Engine='V701' OR @Engine='V8' OR " +
                            "@Engine='V9']\" />";
                        String strOptions = strSelect;
                        int flags = 8584;
                        try {
                            List<SASLibrary> lstLibraries =
                                (List<SASLibrary>)Workspace.getMdFactory().getOMIUtil().
                                    getMetadataObjectsSubset((MdObjectStore)m_library.getObjectStore(),
                                    m_strReposID, "SASLibrary", flags, strOptions);
                            for (int libIndex = 0;
                                    lstLibraries != null &&
                                    libIndex < lstLibraries.size();
                                    libIndex++) {
                                SASLibrary library = lstLibraries.get(libIndex);
                                SortableSASLibrary libSortable =
                                    new SortableSASLibrary(library);
                                m_choDataProvider.addItem(libSortable);
                                // Matching is by FQID rather than identity, since the created
                                // object lives in the wizard's store and the listed one comes from
                                // the edited library's store.
                                if (library.getFQID().equals(root.getFQID())) {
                                    m_choDataProvider.setSelectedItem(libSortable);
                                    bProcessed = true;
                                } // endif
                            } // endfor
                        } catch (MdException exc) {
                            // A metadata read error shows a message and returns at once, leaving
                            // the listener registered.
                            MessageUtil.
                                displayMetadataExceptionMessage(exc, "Reading");
                            return;
                        } catch (RemoteException exc) {
                            Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
                        } // endtry
                    } // endif
                } // endfor
                // Removal happens only after the new library was found and selected; a later
                // creation event is handled again otherwise.
                if (bProcessed) {
                    Workspace.getMdFactory().removeMdFactoryListener(this);
                } // endif
            } catch (RemoteException exc) {
                Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
            } // endtry
        }

        /**
         * Modifications and deletions are ignored; only creations affect the combo box.
         */
        public void MdObjectsModified(MdFactoryEvent e) {
            return;
        }

        public void MdObjectsDeleted(MdFactoryEvent e) {
            return;
        }
    }

    /**
     * Wrapper stored in the combo box that gives libraries a name-based string form and order.
     */
    private class SortableSASLibrary implements Comparable<Object> {

        private SASLibrary m_library;

        public SortableSASLibrary(SASLibrary library) {
            m_library = library;
        }

        public SASLibrary getLibrary() {
            return m_library;
        }

        /**
         * Falls back to the default object string when reading the name fails remotely.
         */
        public String toString() {
            String strReturn;

            try {
                strReturn = getLibrary().getName();
            } catch (RemoteException exc) {
                strReturn = super.toString();
            } // endtry
            return strReturn;
        }

        /**
         * Case-insensitive name comparison; a remote failure makes the two compare as equal, and
         * an argument of another type fails the cast.
         */
        public int compareTo(Object o) {
            int nCompare;

            try {
                nCompare = getLibrary().getName().compareToIgnoreCase(
                    ((SortableSASLibrary)o).getLibrary().getName());
            } catch (RemoteException exc) {
                nCompare = 0;
            } // endtry
            return nCompare;
        }
    }

}
