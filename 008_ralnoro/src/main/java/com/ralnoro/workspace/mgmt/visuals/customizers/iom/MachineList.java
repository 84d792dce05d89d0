/*
 * Lets the user pick, from a two-list selector, which machines a server component is implemented
 * on. The source list is loaded once from every Machine object in the component's repository. When
 * the property is read, the target list is filled from the component's implemented objects, and
 * each chosen machine is taken out of the source list. When the property is written, the
 * component's implemented-object list is emptied and refilled from the target list in display
 * order. New creates a Machine from a typed host name and puts it straight into the target list,
 * and Remove moves the selected target entries back to the source list.
 */
package com.ralnoro.workspace.mgmt.visuals.customizers.iom;

import com.ralnoro.metadata.remote.AssociationProperty;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Machine;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.swing.visuals.dualselector.DualListSelector;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.mgmt.visuals.MetadataObjectCellRenderer;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;

/**
 * The machines a server component runs on, chosen in a dual list from the machines of the
 * repository. New defines a machine by its host name; Remove moves the selected machines
 * back to the available list.
 */
public class MachineList extends IOMProperty
{
    protected DualListSelector m_dlMachines;
    protected JButton m_btnNew;
    protected JButton m_btnRemove;
    /**
     * Backs the available list; addTargetMachine removes a machine from here before it goes into
     * m_target.
     */
    private DefaultListModel m_source;
    private DefaultListModel m_target;

    public MachineList(ServerComponent comp, AssociationProperty metaProp, int viewType)
    {
        super(comp, metaProp, viewType);
    }

    protected void initialize()
    {
        // The models are created before the selector so that setModel and setTargetModel receive
        // them, and m_data then points at the selector for IOMProperty's use.
        m_source = new DefaultListModel();
        m_target = new DefaultListModel();
        m_dlMachines = new DualListSelector();
        m_dlMachines.setModel(m_source);
        m_dlMachines.setTargetModel(m_target);
        m_dlMachines.setSourceCellRenderer(new MetadataObjectCellRenderer());
        m_dlMachines.setTargetCellRenderer(new MetadataObjectCellRenderer());
        m_data = m_dlMachines;
        // This loads every repository machine, chosen or not; readProperty later pulls the chosen
        // ones out again through setPropertyValue.
        for (Object machine : getMachineObjects())
            m_source.addElement(machine);
        m_btnNew = new JButton(getDisplayString(IOM_BUNDLE, "MachineList.Button.New.Name.xmlKey.txt"));
        m_btnNew.addActionListener(e -> onNew());
        m_btnRemove = new JButton(getDisplayString(IOM_BUNDLE, "MachineList.Button.Remove.Name.xmlKey.txt"));
        m_btnRemove.addActionListener(e -> onRemove());
        // Inherited listeners are dropped first, so this listener alone reads and writes the
        // association.
        removeAllPersistedPropertyEventListeners();
        addPersistedPropertyEventListener(new DefaultPropertyListener()
        {
            public void readProperty(PersistedPropertyEvent evt)
            {
                try
                {
                    // Each implemented object goes through setPropertyValue, which ignores
                    // anything that is not a Machine.
                    for (Object machine : ((ServerComponent) m_object).getImplementedObjects())
                        setPropertyValue(machine);
                }
                catch (RemoteException e)
                {
                    Workspace.handleRemoteException(e);
                }
                catch (MdException e)
                {
                    MessageUtil.displayMetadataExceptionMessage(e, "Reading");
                }
            }

            public void writeProperty(PersistedPropertyEvent evt)
            {
                try
                {
                    // The list returned by getImplementedObjects is changed in place: it is
                    // cleared and then refilled with the target contents, in target order.
                    List machines = ((ServerComponent) m_object).getImplementedObjects();
                    machines.clear();
                    machines.addAll(getMachines());
                }
                catch (RemoteException e)
                {
                    Workspace.handleRemoteException(e);
                }
                catch (MdException e)
                {
                    MessageUtil.displayMetadataExceptionMessage(e, "Writing");
                }
            }
        });
    }

    /** Returns the machines that can be chosen: every machine of the repository. */
    protected List getMachineObjects()
    {
        try
        {
            // Asks the component's object store for the Machine objects of its repository. On an
            // MdException or RemoteException, the error is reported and an empty list is returned,
            // so the source list starts empty.
            return Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(m_object.getObjectStore(),
                "A0000001." + m_object.getRepositoryID(), "Machine", 0, "");
        }
        catch (MdException e)
        {
            MessageUtil.displayMetadataExceptionMessage(e, "Reading");
        }
        catch (RemoteException e)
        {
            Workspace.handleRemoteException(e);
        }
        return new ArrayList();
    }

    /** Returns the machines chosen. */
    public List getMachines()
    {
        // Builds a fresh list on each call, so callers can change it without touching the target
        // model.
        List machines = new ArrayList();
        for (int i = 0; i < m_target.getSize(); i++)
            machines.add(m_target.getElementAt(i));
        return machines;
    }

    /** Moves a machine to the chosen list. */
    public void addTargetMachine(Machine machine)
    {
        // removeElement does nothing if the machine is not in the source list. The contains check
        // stops a repeated read from adding the same machine to the target list twice.
        m_source.removeElement(machine);
        if (!m_target.contains(machine))
            m_target.addElement(machine);
    }

    public void setPropertyValue(Object value)
    {
        // Non-Machine values are silently skipped.
        if (value instanceof Machine)
            addTargetMachine((Machine) value);
    }

    public Object getDataValue()
    {
        return getMachines();
    }

    private void onNew()
    {
        String host = JOptionPane.showInputDialog(m_dlMachines,
            getDisplayString(IOM_BUNDLE, "MachineList.New.Prompt.xmlKey.txt"));
        // The input dialog returns null on cancel. Blank input is ignored too, and the host name
        // is trimmed before use.
        if (host == null || host.trim().length() == 0)
            return;
        try
        {
            // The new Machine is created in the component's object store and repository under the
            // trimmed host name. It goes to the target list only, never to the source list.
            Machine machine = (Machine) Workspace.getMdFactory().createComplexMetadataObject(
                (MdObjectStore) m_object.getObjectStore(), null, host.trim(), "Machine", m_object.getRepositoryID());
            addTargetMachine(machine);
        }
        catch (RemoteException e)
        {
            Workspace.handleRemoteException(e);
        }
    }

    private void onRemove()
    {
        // This assumes the selector's target component is a JList.
        JList target = (JList) m_dlMachines.getTargetComponent();
        // Each selected machine is removed from the target list and appended to the end of the
        // source list.
        for (Object machine : target.getSelectedValuesList())
        {
            m_target.removeElement(machine);
            m_source.addElement(machine);
        }
    }
}
