/*
 * Builds the property list for a server component's machine list page. The association named
 * ImplementedObjects becomes a ProxyListMachineList, which offers only machines not already
 * implemented by a ProxyList and writes the chosen machines back to that association. Every other
 * property becomes a plain IOMProperty. The matching property is stored in m_machineList and added
 * to m_iomProps like the others. A failure on one property is reported, and the loop moves on to
 * the next.
 */
package com.ralnoro.workspace.mgmt.visuals.customizers.proxy;

import com.ralnoro.metadata.remote.AbstractProperty;
import com.ralnoro.metadata.remote.AssociationProperty;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.IOMProperty;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.IOMPropertyList;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.MachineListCustomizer;

import java.rmi.RemoteException;
import java.util.List;

import javax.swing.JComponent;

public class ProxyListMachineListCustomizer extends MachineListCustomizer {

    /**
     * Creates a customizer given the specified sas.iom.SASServer.Root.
     * 
     * @param root
     *            object representing this server component or connection
     */
    public ProxyListMachineListCustomizer(Root root, List groupPropertiesList, int viewType) {
        super(root, groupPropertiesList, viewType);
    }

    /**
     * Creates IOM Properties with custom classes as needed
     */
    protected void initialize() {
        try {
            // initialize custom Machine List Property
            if (m_root instanceof ServerComponent) {
                // Rebuilt only for a ServerComponent root; for other roots this method leaves
                // m_iomProps untouched.
                m_iomProps = new IOMPropertyList();
                for (int i = 0; i < m_propList.size(); i++) {
                    try {
                        IOMProperty iomProp;

                        // Matching is by association name, unlike ProxyListCustomizer, which
                        // matches on metadata type. If more than one property matches,
                        // m_machineList keeps the last.
                        if (m_propList.get(i) instanceof AssociationProperty
                                && ((AssociationProperty) m_propList.get(i)).getAssociationName()
                                        .equals("ImplementedObjects")) {

                            // create a custom proxy list machine list property
                            m_machineList = new ProxyListMachineList((ServerComponent) m_root,
                                    (AssociationProperty) m_propList.get(i), m_viewType);

                            // set this customizer name to match property
                            // group
                            // name
                            setName(((AssociationProperty) m_propList.get(i))
                                    .getAssociatedPropertyGroup().getName());
                            m_machineList.addDivider();
                            iomProp = m_machineList;
                        } else {
                            iomProp = new IOMProperty(m_root,
                                    (AbstractProperty) m_propList.get(i), m_viewType);
                        }
                        // Skipped when a constructor throws, so a rejected property simply does
                        // not appear in the list.
                        m_iomProps.add(iomProp);
                    } catch (IOMProperty.IllegalPropertyTypeException ex) {
                        // a DummyProperty is silently ignored; any other
                        // unsupported property is reported
                        if (!(m_propList.get(i) instanceof Property
                                && ((Property) m_propList.get(i)).getPropertyName().equals(
                                        "DummyProperty"))) {

                            // The text is the same generic machine list error for every rejected
                            // property.
                            String message = IOMProperty.getDisplayString(0,
                                    "MachineList.Error.PropertyError.Message.xmlKey.txt"); //$NON-NLS-1$
                            MessageUtil.displayDetailsMessage(message,
                                    0, 2,
                                    (JComponent) null);
                        }

                    } catch (MdException ex) {
                        // Reported per property; later properties are still processed.
                        MessageUtil.displayMetadataExceptionMessage(ex, "Accessing");
                    } catch (RemoteException re) {
                        Workspace.handleRemoteException(re);
                    }
                }
            }
        } catch (RemoteException ex) {
            Workspace.handleRemoteException(ex);
        }
    }

}
