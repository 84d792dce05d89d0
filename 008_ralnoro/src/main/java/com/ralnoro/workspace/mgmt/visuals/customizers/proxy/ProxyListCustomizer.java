/*
 * Builds the property list for a server component's proxy list page. Each metadata property
 * becomes an IOMProperty, except an association whose metadata type is TCPIPConnection. That
 * association becomes a ProxyListProperty, which is given the matching connection prototype.
 * initialize fills m_iomProps and m_proxyList, and moveDataToView depends on m_proxyList having
 * been set there. A failure on one property is reported or skipped without stopping the loop, so
 * it only drops that property from the list.
 */
package com.ralnoro.workspace.mgmt.visuals.customizers.proxy;

import com.ralnoro.metadata.remote.AbstractProperty;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.AssociationProperty;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.IOMCustomizer;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.IOMProperty;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.IOMPropertyList;

import java.rmi.RemoteException;
import java.util.List;

import javax.swing.JComponent;

/**
 * Customizer for the ProxyList
 */
public class ProxyListCustomizer extends IOMCustomizer {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * The custom ProxyListProperty object
     */
    protected ProxyListProperty m_proxyList;

    /**
     * Creates a customizer given the specified sas.iom.SASServer.Root.
     * 
     * @param root
     *            object representing this server component or connection
     */
    public ProxyListCustomizer(Root root, List groupPropertiesList, int viewType) {
        super(root, groupPropertiesList, viewType);
    }

    /**
     * Returns the superclass's finish string unchanged.
     */
    public String createFinishString() {
        return super.createFinishString();
    }

    /**
     * Creates IOM Properties with custom classes as needed
     */
    protected void initialize() {

        try {
            // initialize custom proxy list property
            if (m_root instanceof ServerComponent) {

                // The list is rebuilt only for a ServerComponent root; for any other root this
                // method leaves m_iomProps and m_proxyList as they were.
                m_iomProps = new IOMPropertyList();

                for (int i = 0; i < m_propList.size(); i++) {

                    try {

                        IOMProperty iomProp;

                        // Matching is by metadata type, not by name: an association of type
                        // TCPIPConnection takes this branch, and anything else falls to a plain
                        // IOMProperty. If several properties match, m_proxyList ends up holding
                        // the last one.
                        if (m_propList.get(i) instanceof AssociationProperty
                                && ((AssociationProperty) m_propList.get(i)).getMetadataType()
                                        .equals("TCPIPConnection")) {
                            AssociationProperty assocProp = (AssociationProperty) m_propList.get(i);

                            // create a custom proxy list property
                            m_proxyList = new ProxyListProperty((ServerComponent) m_root, assocProp,
                                    m_viewType);

                            // set this customizer name to match property group
                            // name
                            setName(assocProp.getAssociatedPropertyGroup().getName());
                            m_proxyList.addDivider();

                            // set the connection prototype
                            AssociationList protos = assocProp.getAssociatedPrototypes();
                            // Only the first Prototype of type TCPIPConnection is applied. Entries
                            // that are not Prototypes are skipped, and if none matches, no
                            // connection prototype is set.
                            for (int j = 0; j < protos.size(); j++) {
                                if (protos.get(j) instanceof Prototype) {
                                    Prototype prototype = (Prototype) protos.get(j);
                                    if (prototype.getMetadataType().equals("TCPIPConnection")) {
                                        m_proxyList.setConnectionPrototype(prototype);
                                        break;
                                    }
                                }
                            }
                            // The same object is held in m_proxyList and in m_iomProps, so the
                            // null check in moveDataToView and the generic property handling see
                            // one instance.
                            iomProp = m_proxyList;
                        } else {
                            iomProp = new IOMProperty(m_root,
                                    (AbstractProperty) m_propList.get(i), m_viewType);
                        }
                        // Reached only when construction succeeded; a property whose constructor
                        // throws is left out of m_iomProps.
                        m_iomProps.add(iomProp);
                    } catch (IOMProperty.IllegalPropertyTypeException ex) {
                        // a DummyProperty is silently ignored; any other
                        // unsupported property is reported

                        if (!(m_propList.get(i) instanceof Property
                                && ((Property) m_propList.get(i)).getPropertyName().equals(
                                        "DummyProperty"))) {

                            // The message is generic and names no property; after it is shown, the
                            // loop goes on to the next index.
                            String message = IOMProperty.getDisplayString(0,
                                    "MachineList.Error.PropertyError.Message.xmlKey.txt"); //$NON-NLS-1$
                            MessageUtil.displayDetailsMessage(message,
                                    0, 2,
                                    (JComponent) null);
                        }

                    } catch (MdException ex) {
                        // Metadata and remote failures are reported per property, so the remaining
                        // properties are still built.
                        MessageUtil.displayMetadataExceptionMessage(ex, "Accesing");
                    } catch (RemoteException re) {
                        Workspace.handleRemoteException(re);
                    }
                }

            }
        } catch (RemoteException re) {
            Workspace.handleRemoteException(re);
        }
    }

    /**
     * Move data from the Metadata Object to the view.
     */
    public void moveDataToView() throws MdException, RemoteException {
        // m_proxyList is set only when initialize found a TCPIPConnection association. Without it,
        // nothing moves into the view, not even the superclass's data.
        if (m_proxyList != null) {
            // first remove the project default view formatting from the
            // custom property group
            removePPVFormatting();
            super.moveDataToView();
        }
    }

    /**
     * Adds no checks of its own; the result is whatever IOMCustomizer reports.
     */
    public boolean validateData() {
        return super.validateData();
    }

}
