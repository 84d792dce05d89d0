package com.ralnoro.workspace.mgmt.visuals.customizers.proxy;

import com.ralnoro.metadata.remote.AbstractProperty;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.IOMCustomizer;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.IOMProperty;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.IOMPropertyList;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Customizer for the TCPIPConnection
 */
public class ProxyCustomizer extends IOMCustomizer {

    /**
     * The custom ProxyProperty object
     */
    private ProxyProperty m_proxy;

    /**
     * Creates a customizer given the specified sas.iom.SASServer.Root.
     * 
     * @param root
     *            object representing this server component or connection
     */
    public ProxyCustomizer(Root root, List groupPropertiesList, int viewType) {
        super(root, groupPropertiesList, viewType);
    }

    /**
     * Creates IOM Properties with custom classes as needed
     */
    protected void initialize() {

        // initialize custom proxy property
        if (m_root instanceof TCPIPConnection) {

            // The property list is rebuilt only for a TCPIPConnection root; for any other root
            // m_iomProps is left as it was.
            m_iomProps = new IOMPropertyList();

            for (int i = 0; i < m_propList.size(); i++) {

                // A remote failure on one property is reported and the loop goes on, so that
                // property is simply left out of the list.
                try {

                    IOMProperty iomProp;

                    // look for ProxyURI property and create ProxyProperty for
                    // it
                    if (m_propList.get(i) instanceof Property
                            && ((Property) m_propList.get(i)).getPropertyName().equals(
                                    "ProxyURI")) {
                        // Only the ProxyURI property gets the custom ProxyProperty; if several
                        // carry that name, m_proxy ends up holding the last one.
                        m_proxy = new ProxyProperty((TCPIPConnection) m_root,
                                (Property) m_propList.get(i), m_viewType);
                        iomProp = m_proxy;
                    } else {
                        iomProp = new IOMProperty(m_root,
                                (AbstractProperty) m_propList.get(i), m_viewType);
                    }
                    m_iomProps.add(iomProp);
                } catch (RemoteException re) {
                    Workspace.handleRemoteException(re);
                }
            }
        }
    }

}
