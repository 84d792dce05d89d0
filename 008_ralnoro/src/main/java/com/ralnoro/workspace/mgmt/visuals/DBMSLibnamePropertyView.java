/*
 * Wizard page that builds one IOMProperty per property of a prototype, bound to the library's
 * deployed data package, and shows them in an IOMPropertyList panel. The prototype is the
 * library's own, or the wizard's "Prototype" data when the library has none. moveDataToView
 * rebuilds the page and reads the current values, and moveDataToStore writes each property back.
 * validateData sets the next page from the package's engine, then checks each property.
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

import javax.swing.JLabel;

/**
 * DBMS page of the library wizard: the properties of the library's prototype, set on the
 * library. A SASIOLA library goes on to the authorization page.
 */
public class DBMSLibnamePropertyView extends WsDescriptionWizardTab
{
    private static final long serialVersionUID = 1L;
    private static final WAdminResource bundle = WAdminResource.getBundle(DBMSLibnamePropertyView.class);

    protected Library m_library;
    protected int m_viewType;
    /**
     * Replaced, not cleared, on each moveDataToView; the store, validate and summary methods all
     * walk the list built by the last load.
     */
    protected IOMPropertyList m_props = new IOMPropertyList();

    public DBMSLibnamePropertyView(Library library, int viewType)
    {
        super(bundle.getString("DBMSLibnamePropertyView.Title.txt"));
        m_library = library;
        m_viewType = viewType;
        setLayout(new BorderLayout(0, 8));
    }

    private Prototype getPrototype()
    {
        WAWizardDialog wizard = (WAWizardDialog) getTopLevelAncestor();
        Prototype prototype = m_library.getPrototype();
        // The wizard's data is used only when the library has no prototype and the page sits in a
        // wizard.
        if (prototype == null && wizard != null)
            prototype = (Prototype) wizard.getWizardData("Prototype");
        return prototype;
    }

    /** Shows one row per property of the prototype, with the library's values. */
    public void moveDataToView() throws MdException, RemoteException
    {
        // Removing all components first keeps repeated loads from stacking duplicate labels and
        // panels.
        removeAll();
        m_props = new IOMPropertyList();
        Prototype prototype = getPrototype();
        // With no prototype the list stays empty, so storing and validating have nothing to do.
        if (prototype != null)
            for (Object o : prototype.getProperties())
                m_props.add(new IOMProperty(m_library.getDeployedDataPackage(), (AbstractProperty) o, m_viewType));
        // Values are read only after every property has been built, so each row starts from the
        // package's current value.
        for (IOMProperty p : m_props)
            p.readProperty();
        add(new JLabel(bundle.getString("DBMSLibnamePropertyView.Label.txt")), BorderLayout.NORTH);
        add(m_props.getPropertiesPanel(), BorderLayout.CENTER);
        revalidate();
    }

    public void moveDataToStore() throws MdException, RemoteException
    {
        for (IOMProperty p : m_props)
            p.writeProperty();
    }

    public boolean validateData()
    {
        try
        {
            // An engine of "SASIOLA" in any letter case, such as "sasiola", routes Next to
            // AUTHORIZATION. Other engines, and remote failures, go to NEXT. The route is set
            // before the property checks, so it is set even when a check fails.
            setConditionState("SASIOLA".equalsIgnoreCase(m_library.getDeployedDataPackage().getEngine())
                ? "AUTHORIZATION" : "NEXT");
        }
        catch (RemoteException e)
        {
            setConditionState("NEXT");
        }
        for (IOMProperty p : m_props)
            if (!p.validateProperty())
                return false;
        return true;
    }

    public void onNext()
    {
        doDataExchange(true);
    }

    public String createFinishString()
    {
        StringBuilder b = new StringBuilder();
        for (IOMProperty p : m_props)
            b.append(p.getPropertyName()).append("\n   ").append(p.getDataValue()).append("\n");
        return b.toString();
    }
}
