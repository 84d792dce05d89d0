/*
 * Shows the properties of the wizard's chosen "ComponentPrototype" as editable fields bound to the
 * component deployed by m_server, and writes them back on Next. moveDataToView rebuilds the field
 * list each time it runs, so a prototype changed on an earlier page shows here. validateData
 * checks every field before it picks the next branch from the number of connection prototypes that
 * ConnectionTypeView finds.
 */
package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.metadata.remote.AbstractProperty;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsDescriptionWizardTab;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.IOMProperty;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.IOMPropertyList;

import java.awt.BorderLayout;
import java.rmi.RemoteException;

/**
 * Server page of the application-server component wizard: the properties of the chosen
 * prototype, set on the new server. Next goes to the connection type page when there is more
 * than one kind of connection to choose from.
 */
public class ServerPropertyView extends WsDescriptionWizardTab
{
    private static final long serialVersionUID = 1L;
    private static final WAdminResource bundle = WAdminResource.getBundle(ServerPropertyView.class);

    protected Server m_server;
    /**
     * Passed unchanged to each IOMProperty it creates.
     */
    protected int m_viewType;
    protected IOMPropertyList m_props = new IOMPropertyList();

    public ServerPropertyView(Server server, int viewType)
    {
        super(bundle.getString("ServerPropertyView.Title.txt"));
        m_server = server;
        m_viewType = viewType;
        setLayout(new BorderLayout());
    }

    public void moveDataToView() throws MdException, RemoteException
    {
        // Clears the old fields before rebuilding; otherwise returning to this page would stack a
        // second panel.
        removeAll();
        m_props = new IOMPropertyList();
        Prototype prototype = (Prototype) ((WAWizardDialog) getTopLevelAncestor()).getWizardData("ComponentPrototype");
        // With no prototype the page stays empty and Next writes nothing.
        if (prototype != null)
            for (Object o : prototype.getProperties())
                m_props.add(new IOMProperty(m_server.getDeployedComponent(), (AbstractProperty) o, m_viewType));
        // Each field is filled from the stored value only after all fields exist.
        for (IOMProperty p : m_props)
            p.readProperty();
        add(m_props.getPropertiesPanel(), BorderLayout.NORTH);
        revalidate();
    }

    public void moveDataToStore() throws MdException, RemoteException
    {
        for (IOMProperty p : m_props)
            p.writeProperty();
    }

    public boolean validateData()
    {
        for (IOMProperty p : m_props)
            if (!p.validateProperty())
                return false;
        WAWizardDialog wizard = (WAWizardDialog) getTopLevelAncestor();
        // More than one connection prototype leads to the choice page; one or none goes straight
        // to the connection page.
        setConditionState(ConnectionTypeView.getConnectionPrototypes(wizard).size() > 1 ? "CONNECTIONTYPE" : "CONNECTION");
        return true;
    }

    public void onNext()
    {
        doDataExchange(true);
    }

    public String createFinishString()
    {
        StringBuilder b = new StringBuilder();
        // One entry per property: its name, then its value indented on the next line.
        for (IOMProperty p : m_props)
            b.append(p.getPropertyName()).append("\n   ").append(p.getDataValue()).append("\n");
        return b.toString();
    }
}
