package com.ralnoro.workspace.mgmt.visuals.customizers.proxy;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.AssociationProperty;
import com.ralnoro.metadata.remote.Machine;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PrimaryType;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.DefaultPropertyListener;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.IOMProperty;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.MachineList;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This is a class designed to use the MachineList but apply the
 * Implementors filter to the query
 * 
 */
public class ProxyListMachineList extends MachineList {
    /**
     * Reads and writes the ImplementedObjects association of the proxy list,
     * using setPropertyValue and getDataValue of this list.
     */
    public class ProxyListMachineListPersistedPropertyListener extends DefaultPropertyListener {
        /**
         * Every machine in ImplementedObjects goes through setPropertyValue, which adds only
         * Machine instances as targets.
         */
        @Override
        public void readProperty(IOMProperty.PersistedPropertyEvent evt) {
            // add the machines currently implemented by the proxy list
            ServerComponent proxyList = (ServerComponent) m_object;
            try {
                final AssociationList machines = proxyList.getImplementedObjects();
                for (int i = 0; i < machines.size(); i++) {
                    ProxyListMachineList.this.setPropertyValue(machines.get(i));
                }
            } catch (RemoteException e) {
                Workspace.handleRemoteException(e);
            } catch (MdException e) {
                MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
            }
        }

        /**
         * The existing association list is emptied and refilled with the current targets, so
         * machines that were removed are dropped from ImplementedObjects.
         */
        @Override
        public void writeProperty(IOMProperty.PersistedPropertyEvent evt) {
            // replace the implemented machines with the selected ones
            ServerComponent proxyList = (ServerComponent) m_object;

            try {
                // getDataValue returns Object[], which is why this cast holds.
                final Object[] machines = (Object[]) ProxyListMachineList.this.getDataValue();
                final AssociationList list = proxyList.getImplementedObjects();
                list.removeAllElements();
                for (int i = 0; i < machines.length; i++) {
                    list.add(machines[i]);
                }
                proxyList.setImplementedObjects(list);
            } catch (RemoteException e) {
                Workspace.handleRemoteException(e);
            } catch (MdException e) {
                MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
            }
        }
    }

    /**
     * Creates a list field from an association
     * 
     * @param comp
     * @param metaProp
     */
    public ProxyListMachineList(ServerComponent comp, AssociationProperty metaProp, int viewType) {
        super(comp, metaProp, viewType);
    }

    /**
     * Overrides getMachineObjects to return machines that are not
     * implemented by a ProxyList.
     * 
     * @return a list of machines
     */
    protected List getMachineObjects() {
        List machines = new Vector();
        List objectsRet = new Vector();

        // Query flags passed unchanged to getMetadataObjectsSubset together with the template
        // below.
        int flags = 8476;

        // The template also asks for each Machine's Implementors, which the loop below reads.
        String strTemplate = "<TEMPLATES><Machine><Implementors/></Machine><ServerComponent PublicType=\"\"/></TEMPLATES>";
        try {

            // this query returns metadata objects for the specified string,
            // type, flags, and
            // template
            machines = Workspace.getMdFactory().getOMIUtil()
                    .getMetadataObjectsSubset(m_object.getObjectStore(), "A0000001."
                            + m_object.getRepositoryID(), "Machine", flags, strTemplate);

            // loop over machines and see if it is implemented
            for (int i = 0; i < machines.size(); i++) {
                Machine machine = (Machine) machines.get(i);
                AssociationList implementors = machine.getImplementors();
                boolean plFound = false;
                for (int j = 0; j < implementors.size(); j++) {

                    // if a ProxyList is found on this Machine, don't display
                    // it in our list
                    if (implementors.get(j) instanceof PrimaryType) {
                        // Any implementor with public type ProxyList hides the machine, and that
                        // includes the proxy list being edited.
                        if (((PrimaryType) implementors.get(j)).getPublicType().equals("ProxyList")) {
                            plFound = true;
                            break;
                        }
                    }
                }

                // only add this machine to list if it has no ProxyList
                // implementor
                if (!plFound)
                    objectsRet.add(machine);

            }
        } catch (MdException ex) {
            MessageUtil.displayMetadataExceptionMessage(ex, "Accessing");
        } catch (RemoteException re) {
            Workspace.handleRemoteException(re);
        } catch (Exception ex) {
            // other failures are not reported
            ex.getMessage();
        }

        // On failure this can be an empty or partial list, but never null.
        return objectsRet;
    }

    @Override
    protected void initialize() {
        // The superclass listeners are removed after super.initialize and replaced by one that
        // maps this list to ImplementedObjects.
        super.initialize();

        removeAllPersistedPropertyEventListeners();
        addPersistedPropertyEventListener(new ProxyListMachineListPersistedPropertyListener());

        // Fix up the tooltips
        m_dlMachines.setToolTipText(m_dlMachines.getSourceComponent(),
                getDisplayString(1,
                        "ProxyList.MachineList.Source.Desc.xmlKey.txt"));
        m_dlMachines.setToolTipText(m_dlMachines.getTargetComponent(),
                getDisplayString(1,
                        "ProxyList.MachineList.Target.Desc.xmlKey.txt"));
    }

    /**
     * Returns a list of the machines in the list. This method returns an
     * array of Object's because that is the type of data this Property object
     * maintains.
     * 
     * @return the data value
     */
    public Object getDataValue() {
        return getMachines().toArray();
    }

    /**
     * Adds this property to the panel specified with the constraints specified.
     * 
     * @param panel
     */
    public void addPropertyToPanel(JPanel panel) {

        try {
            // don't add this property if it is not visible
            if (!m_visible)
                return;

            int gridx = 0;
            int gridy = getNextComponentHorizontalGridValue(panel);
            GridBagLayout gbLayout = (GridBagLayout) panel.getLayout();

            int vertGap = 12;
            // View types 0 and 2 have a header, so the list is given a smaller height and the gaps
            // are narrower.
            if (m_viewType == 0
                    || m_viewType == 2) {
                // Compensate for existence of header
                m_dlMachines.setPreferredSize(new Dimension(200, 70));
                vertGap = 6;
            }

            // add separator, or else the label
            if (m_sep != null) {
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.anchor = GridBagConstraints.WEST;
                gbc.gridx = gridx;
                gbc.gridy = gridy;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.gridwidth = GridBagConstraints.REMAINDER;
                gbc.insets = new Insets(vertGap, 12, vertGap, 0);
                gbLayout.setConstraints(m_sep, gbc);
                panel.add(m_sep);
                gridy += 1;
            } else if (m_useLabel) {
                ((JLabel) m_label).setLabelFor(m_dlMachines);
                setMnemonic(m_label, 1, m_metaProp.getName());

                GridBagConstraints gbc = new GridBagConstraints();
                gbc.anchor = GridBagConstraints.WEST;
                gbc.fill = GridBagConstraints.BOTH;
                gbc.gridx = gridx;
                gbc.gridy = gridy;
                gbc.insets = new Insets(0, 12, 0, 0);
                gbLayout.setConstraints(m_label, gbc);
                panel.add(m_label);
                gridx += 1;
            }

            // add editor component
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.WEST;
            gbc.gridx = gridx;
            gbc.gridy = gridy;
            gbc.weightx = 0.0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            // Under a separator the editor is indented further, 36 instead of 12.
            if (m_sep != null)
                gbc.insets = new Insets(0, 36, 0, 12);
            else
                gbc.insets = new Insets(0, 12, 0, 12);
            gbLayout.setConstraints(m_dlMachines, gbc);
            panel.add(m_dlMachines);
            gridy += 1;

            // The New and Remove buttons sit in one row of two equal cells below the list.
            JPanel btnPanel = new JPanel();
            GridLayout btnLayout = new GridLayout(1, 2, 12, 12);

            btnPanel.setLayout(btnLayout);
            btnPanel.add(m_btnNew);
            btnPanel.add(m_btnRemove);

            gbc = new GridBagConstraints();
            gbc.gridy = gridy;
            gbc.gridx = gridx;
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.insets = new Insets(8, 12, 0, 12);
            gbLayout.setConstraints(btnPanel, gbc);
            panel.add(btnPanel);

        } catch (RemoteException ex) {
            Workspace.handleRemoteException(ex);
        }
    }

    /**
     * Method called to set this object's value. This is
     * called by the PersistedPropertyListener.
     */
    public void setPropertyValue(Object value) {
        // Values that are not Machine objects are ignored.
        if (value instanceof Machine)
            addTargetMachine((Machine) value);
    }
}
