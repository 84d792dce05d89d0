/*
 * Builds the IOM property list for a root object, keeping the order of m_propList. When the root
 * is a ServerComponent, its association property named ImplementedObjects becomes a MachineList,
 * stored in m_machineList as well. Every other entry becomes a plain IOMProperty. An entry that
 * throws IllegalPropertyTypeException is left out, and a RemoteException is reported while the
 * loop goes on with the next entry.
 */
package com.ralnoro.workspace.mgmt.visuals.customizers.iom;

import com.ralnoro.metadata.remote.AbstractProperty;
import com.ralnoro.metadata.remote.AssociationProperty;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Customizer whose ImplementedObjects template property is a {@link MachineList}.
 */
public class MachineListCustomizer extends IOMCustomizer
{
    private static final long serialVersionUID = 1L;

    /**
     * Stays null unless the root is a ServerComponent with an ImplementedObjects association
     * property.
     */
    protected MachineList m_machineList;

    public MachineListCustomizer(Root root, List groupPropertiesList, int viewType)
    {
        super(root, groupPropertiesList, viewType);
    }

    protected void initialize()
    {
        m_iomProps = new IOMPropertyList();
        for (int i = 0; i < m_propList.size(); i++)
        {
            Object p = m_propList.get(i);
            try
            {
                // getAssociationName is remote, so a RemoteException here skips just this entry.
                if (p instanceof AssociationProperty && m_root instanceof ServerComponent
                    && ((AssociationProperty) p).getAssociationName().equals("ImplementedObjects"))
                {
                    m_machineList = new MachineList((ServerComponent) m_root, (AssociationProperty) p, m_viewType);
                    m_iomProps.add(m_machineList);
                }
                else
                    m_iomProps.add(new IOMProperty(m_root, (AbstractProperty) p, m_viewType));
            }
            catch (IOMProperty.IllegalPropertyTypeException e)
            {
                // shown by no widget
            }
            catch (RemoteException e)
            {
                Workspace.handleRemoteException(e);
            }
        }
    }
}
