package com.ralnoro.workspace.mgmt.visuals.customizers.iom;

import com.ralnoro.metadata.remote.AbstractProperty;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.WsDescriptionWizardTab;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.JLabel;

/**
 * Customizer panel of a server component or connection: one {@link IOMProperty} per template
 * property of the group, laid out in rows; subclasses replace properties in
 * {@link #initialize}.
 */
public class IOMCustomizer extends WsDescriptionWizardTab
{
    private static final long serialVersionUID = 1L;

    protected Root m_root;
    protected List m_propList;
    protected int m_viewType;
    protected IOMPropertyList m_iomProps;

    /**
     * @param root the server component or connection
     * @param groupPropertiesList the template properties of the group
     * @param viewType 0 for a new object, 1 for editing, 2 for a header view
     */
    public IOMCustomizer(Root root, List groupPropertiesList, int viewType)
    {
        // initialize() runs from this constructor, before a subclass's field initializers and
        // constructor body. A field that an override assigns must therefore have no initializer,
        // or it would be reset afterwards.
        super();
        m_root = root;
        m_propList = groupPropertiesList;
        m_viewType = viewType;
        initialize();
        setLayout(new BorderLayout());
        // m_iomProps is null only if an override of initialize() leaves it unset.
        if (m_iomProps != null)
            add(m_iomProps.getPropertiesPanel(), BorderLayout.NORTH);
    }

    /** Makes one IOM property per template property; kinds it cannot show are left out. */
    protected void initialize()
    {
        m_iomProps = new IOMPropertyList();
        for (int i = 0; i < m_propList.size(); i++)
        {
            try
            {
                // Every entry of the group list must be an AbstractProperty, or this cast throws.
                m_iomProps.add(new IOMProperty(m_root, (AbstractProperty) m_propList.get(i), m_viewType));
            }
            catch (IOMProperty.IllegalPropertyTypeException e)
            {
                // shown by no widget
            }
        }
    }

    public void moveDataToView() throws MdException, RemoteException
    {
        for (IOMProperty p : m_iomProps)
            p.readProperty();
    }

    public void moveDataToStore() throws MdException, RemoteException
    {
        for (IOMProperty p : m_iomProps)
            p.writeProperty();
    }

    public boolean validateData()
    {
        // Stops at the first invalid property, so the properties after it are not checked in this
        // pass.
        for (IOMProperty p : m_iomProps)
            if (!p.validateProperty())
                return false;
        return true;
    }

    public String createFinishString()
    {
        StringBuilder b = new StringBuilder();
        for (IOMProperty p : m_iomProps)
        {
            // Falls back to the property name when there is no JLabel, for example when making the
            // label failed.
            String label = p.m_label instanceof JLabel ? ((JLabel) p.m_label).getText() : p.getPropertyName();
            // Example: label "Port" and value 8080 give "Port\n\t8080\n".
            b.append(label).append("\n\t").append(p.getDataValue()).append("\n");
        }
        return b.toString();
    }

    /** Clears the top inset of the components of the parent's GridBagLayout. */
    protected void removePPVFormatting()
    {
        // Does nothing before the panel is added to a parent, or when the parent does not use a
        // GridBagLayout.
        Container parent = getParent();
        if (parent == null || !(parent.getLayout() instanceof GridBagLayout))
            return;
        GridBagLayout layout = (GridBagLayout) parent.getLayout();
        for (Component c : parent.getComponents())
        {
            // GridBagLayout.getConstraints returns a copy, so the change takes effect only through
            // setConstraints.
            GridBagConstraints gbc = layout.getConstraints(c);
            gbc.insets.top = 0;
            layout.setConstraints(c, gbc);
        }
    }
}
