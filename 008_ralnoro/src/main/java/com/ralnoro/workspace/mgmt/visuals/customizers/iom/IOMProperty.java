package com.ralnoro.workspace.mgmt.visuals.customizers.iom;

import com.ralnoro.metadata.remote.AbstractProperty;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertyType;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.mgmt.MnemonicModel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * One property of a server or connection on a customizer panel. The template property
 * ({@link #m_metaProp}) gives the label, the kind of widget and the default; the object's own
 * property of the same property name ({@link #m_prop}) holds the value. Reading and writing go
 * through the persisted-property listeners (by default a {@link DefaultPropertyListener}).
 * A property whose SQL type is boolean shows a check box, one whose property type lists values
 * a combo box, any other a text field.
 */
public class IOMProperty
{
    /** Bundle of the customizers' own texts. */
    public static final int IOM_BUNDLE = 0;
    /** Bundle of the property names and roles of the templates. */
    public static final int PROPERTY_BUNDLE = 1;

    /**
     * Indexed by IOM_BUNDLE and PROPERTY_BUNDLE, so this order must match those constants.
     */
    private static final WAdminResource[] s_bundles = {new WAdminResource(IOMProperty.class),
        new WAdminResource("com.ralnoro.workspace.visuals.res.PropertyBundle")};

    protected CMetadata m_object;
    protected AbstractProperty m_metaProp;
    protected Property m_prop;
    protected int m_viewType;
    protected boolean m_visible = true;
    protected JComponent m_sep;
    protected boolean m_useLabel = true;
    protected JComponent m_label;
    protected JComponent m_data;

    /**
     * The empty defaults stay in place if reading the template fails. An empty SQL type is not
     * boolean, so such a property gets a text field.
     */
    private String m_propertyName = "";
    private String m_sqlType = "";
    private List<String> m_values;
    private boolean m_valid = true;
    /**
     * The list is typed to DefaultPropertyListener, so a replacement listener must subclass it.
     */
    private final List<DefaultPropertyListener> m_persistedListeners = new ArrayList<DefaultPropertyListener>();
    private final List<PropertyValidationEventListener> m_validationListeners =
        new ArrayList<PropertyValidationEventListener>();

    /**
     * @param object the object whose property is edited
     * @param metaProp the template property
     * @param viewType 0 for a new object, 1 for editing, 2 for a header view
     * @throws IllegalPropertyTypeException when the template is not a plain property and no
     *         subclass handles it
     */
    public IOMProperty(CMetadata object, AbstractProperty metaProp, int viewType)
    {
        m_object = object;
        m_metaProp = metaProp;
        m_viewType = viewType;
        try
        {
            m_propertyName = metaProp.getPropertyName();
            if (metaProp instanceof Property)
            {
                Property p = (Property) metaProp;
                m_sqlType = p.getSQLType();
                PropertyType type = p.getOwningType();
                if (type != null && type.getStoredConfiguration() instanceof TextStore)
                    m_values = parseValues(((TextStore) type.getStoredConfiguration()).getStoredText());
            }
            else if (getClass() == IOMProperty.class)
                throw new IllegalPropertyTypeException(metaProp.getCMetadataType());
        }
        catch (RemoteException e)
        {
            // After an error, construction goes on with the defaults instead of failing.
            Workspace.handleRemoteException(e);
        }
        catch (MdException e)
        {
            MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
        }
        try
        {
            JLabel label = new JLabel();
            MnemonicModel.setLabelTextAndMnemonic(label, getDisplayString(PROPERTY_BUNDLE, metaProp.getName()));
            m_label = label;
        }
        catch (RemoteException e)
        {
            Workspace.handleRemoteException(e);
        }
        // Added before initialize() so that a subclass's initialize() can remove it and put its
        // own listener in its place. initialize() runs before the subclass's fields are
        // initialized, so those fields must have no initializers.
        addPersistedPropertyEventListener(new DefaultPropertyListener());
        initialize();
    }

    /** Reads the values listed as {@code <Value>...</Value>} in a property type's configuration. */
    private static List<String> parseValues(String text)
    {
        List<String> values = new ArrayList<String>();
        // Example: "<Value>A</Value><Value>B</Value>" gives [A, B]. A value containing '<' is not
        // matched, and null text counts as empty.
        Matcher m = Pattern.compile("<Value>([^<]*)</Value>").matcher(text == null ? "" : text);
        while (m.find())
            values.add(m.group(1));
        // An empty list is returned as null, which makes initialize() choose a text field.
        return values.isEmpty() ? null : values;
    }

    /** Makes the data widget. */
    protected void initialize()
    {
        try
        {
            String desc = m_metaProp.getDesc();
            // A boolean SQL type gives a check box even when the property type also lists values.
            if (isBoolean())
                m_data = new JCheckBox();
            else if (m_values != null)
                m_data = new JComboBox(m_values.toArray());
            else
                m_data = new JTextField(20);
            // Only a non-blank description becomes a tooltip; the description is used as a key
            // into the property bundle.
            if (desc.trim().length() > 0)
                m_data.setToolTipText(getDisplayString(PROPERTY_BUNDLE, desc));
            ((JLabel) m_label).setLabelFor(m_data);
        }
        catch (RemoteException e)
        {
            Workspace.handleRemoteException(e);
        }
    }

    private boolean isBoolean()
    {
        // Accepts the SQL type either as a java.sql.Types code (-7 is BIT, 16 is BOOLEAN) or as a
        // type name in any case.
        return "-7".equals(m_sqlType) || "16".equals(m_sqlType) || "BIT".equalsIgnoreCase(m_sqlType)
            || "BOOLEAN".equalsIgnoreCase(m_sqlType);
    }

    /** Returns a text of one of the two bundles; a missing key is returned as it is. */
    public static String getDisplayString(int bundle, String key)
    {
        // bundle must be IOM_BUNDLE or PROPERTY_BUNDLE; any other index throws.
        return s_bundles[bundle].getString(key);
    }

    /** Sets the mnemonic of a label or button from the '&amp;' in a bundle text. */
    public static void setMnemonic(JComponent component, int bundle, String key)
    {
        String text = getDisplayString(bundle, key);
        if (component instanceof JLabel)
        {
            String shown = ((JLabel) component).getText();
            MnemonicModel.setLabelTextAndMnemonic((JLabel) component, text);
            // A label that already shows text keeps it, with every '&' removed; in that case only
            // the mnemonic comes from the bundle text.
            if (shown != null && shown.length() > 0)
                ((JLabel) component).setText(shown.replace("&", ""));
        }
        else if (component instanceof AbstractButton)
            MnemonicModel.setButtonTextAndMnemonic((AbstractButton) component, text);
    }

    /** Returns the first free row of a panel laid out with a GridBagLayout. */
    public static int getNextComponentHorizontalGridValue(JPanel panel)
    {
        // Returns one past the highest row in use, not a count of components. Example: components
        // in rows 0 and 2 give 3. An empty panel or another layout gives 0.
        int next = 0;
        if (panel.getLayout() instanceof GridBagLayout)
        {
            GridBagLayout layout = (GridBagLayout) panel.getLayout();
            for (Component c : panel.getComponents())
                next = Math.max(next, layout.getConstraints(c).gridy + 1);
        }
        return next;
    }

    /** Puts a titled line above this property instead of a label. */
    public void addDivider()
    {
        try
        {
            JPanel sep = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            sep.add(new JLabel(getDisplayString(PROPERTY_BUNDLE, m_metaProp.getName())), gbc);
            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.weightx = 1.0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(0, 5, 0, 0);
            sep.add(new JSeparator(), gbc);
            m_sep = sep;
        }
        catch (RemoteException e)
        {
            Workspace.handleRemoteException(e);
        }
    }

    /** Adds the label and the widget as the next row of a GridBagLayout panel. */
    public void addPropertyToPanel(JPanel panel)
    {
        // A hidden property takes no row. setVisible(false) must therefore be called before the
        // property is added to a panel.
        if (!m_visible)
            return;
        // The panel must use a GridBagLayout, or this cast throws.
        GridBagLayout layout = (GridBagLayout) panel.getLayout();
        int gridy = getNextComponentHorizontalGridValue(panel);
        int gridx = 0;
        if (m_sep != null)
        {
            GridBagConstraints gbc = new GridBagConstraints();
            // The divider fills its own full-width row, which moves the label and the widget down
            // one row.
            gbc.gridy = gridy++;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(12, 12, 6, 12);
            layout.setConstraints(m_sep, gbc);
            panel.add(m_sep);
        }
        // A check box gets no separate label; the label's text becomes the check box's own text
        // below.
        if (m_useLabel && m_label != null && !(m_data instanceof JCheckBox))
        {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = gridx++;
            gbc.gridy = gridy;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(6, 12, 0, 0);
            layout.setConstraints(m_label, gbc);
            panel.add(m_label);
        }
        if (m_data instanceof JCheckBox && m_label instanceof JLabel)
            ((JCheckBox) m_data).setText(((JLabel) m_label).getText());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = gridx;
        gbc.gridy = gridy;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        // A check box is not stretched; other widgets fill the rest of the row.
        gbc.fill = m_data instanceof JCheckBox ? GridBagConstraints.NONE : GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(6, 12, 0, 12);
        layout.setConstraints(m_data, gbc);
        panel.add(m_data);
    }

    /** Sets the widget's value: a text, or for a check box "true"/"1". */
    public void setPropertyValue(Object value)
    {
        String text = value == null ? "" : value.toString();
        if (m_data instanceof JCheckBox)
            ((JCheckBox) m_data).setSelected("true".equalsIgnoreCase(text) || "1".equals(text));
        else if (m_data instanceof JComboBox)
            ((JComboBox) m_data).setSelectedItem(text);
        else if (m_data instanceof JTextField)
            ((JTextField) m_data).setText(text);
    }

    /** Returns the widget's value as a string ("true"/"false" for a check box). */
    public Object getDataValue()
    {
        if (m_data instanceof JCheckBox)
            return String.valueOf(((JCheckBox) m_data).isSelected());
        if (m_data instanceof JComboBox)
        {
            Object selected = ((JComboBox) m_data).getSelectedItem();
            return selected == null ? "" : selected.toString();
        }
        if (m_data instanceof JTextField)
            return ((JTextField) m_data).getText().trim();
        // Null for a widget this class does not know; subclasses with other widgets override this
        // method.
        return null;
    }

    public JComponent getData()
    {
        return m_data;
    }

    public String getPropertyName()
    {
        return m_propertyName;
    }

    public AbstractProperty getMetaProperty()
    {
        return m_metaProp;
    }

    public CMetadata getObject()
    {
        return m_object;
    }

    public Property getProperty()
    {
        return m_prop;
    }

    public void setProperty(Property prop)
    {
        m_prop = prop;
    }

    public void setEnabled(boolean enabled)
    {
        if (m_data != null)
            m_data.setEnabled(enabled);
        if (m_label != null)
            m_label.setEnabled(enabled);
    }

    public void setVisible(boolean visible)
    {
        m_visible = visible;
    }

    public void setDataColumns(int columns)
    {
        if (m_data instanceof JTextField)
            ((JTextField) m_data).setColumns(columns);
    }

    /** Listens to a check box or combo box; other widgets fire no item events. */
    public void addItemListener(ItemListener l)
    {
        if (m_data instanceof AbstractButton)
            ((AbstractButton) m_data).addItemListener(l);
        else if (m_data instanceof JComboBox)
            ((JComboBox) m_data).addItemListener(l);
    }

    public boolean isValid()
    {
        return m_valid;
    }

    public void setValid(boolean valid)
    {
        m_valid = valid;
    }

    /** Asks the validation listeners to check the value; true when it is valid. */
    public boolean validateProperty()
    {
        // Reset to valid on each call, so a listener only has to report failure. With no listeners
        // the result is always true.
        m_valid = true;
        PersistedPropertyEvent e = new PersistedPropertyEvent(this);
        // Iterates over a copy so that a listener may add or remove listeners during the call.
        for (PropertyValidationEventListener l : new ArrayList<PropertyValidationEventListener>(m_validationListeners))
            l.validateProperty(e);
        return m_valid;
    }

    /** Moves the value from the metadata to the widget. */
    public void readProperty()
    {
        fireReadPropertyEvent(new PersistedPropertyEvent(this));
    }

    /** Moves the value from the widget to the metadata. */
    public void writeProperty()
    {
        fireWritePropertyEvent(new PersistedPropertyEvent(this));
    }

    protected void fireReadPropertyEvent(PersistedPropertyEvent e)
    {
        // Iterates over a copy so that a listener may change the listener list while handling the
        // event.
        for (DefaultPropertyListener l : new ArrayList<DefaultPropertyListener>(m_persistedListeners))
            l.readProperty(e);
    }

    protected void fireWritePropertyEvent(PersistedPropertyEvent e)
    {
        for (DefaultPropertyListener l : new ArrayList<DefaultPropertyListener>(m_persistedListeners))
            l.writeProperty(e);
    }

    public void addPersistedPropertyEventListener(DefaultPropertyListener l)
    {
        m_persistedListeners.add(l);
    }

    public void removeAllPersistedPropertyEventListeners()
    {
        m_persistedListeners.clear();
    }

    public void addPropertyValidationEventListener(PropertyValidationEventListener l)
    {
        m_validationListeners.add(l);
    }

    /** The property that is read, written or checked. */
    public static class PersistedPropertyEvent extends EventObject
    {
        private static final long serialVersionUID = 1L;

        public PersistedPropertyEvent(IOMProperty source)
        {
            super(source);
        }

        public IOMProperty getProperty()
        {
            return (IOMProperty) getSource();
        }
    }

    /** Checks a property's value; calls {@link IOMProperty#setValid} with the result. */
    public interface PropertyValidationEventListener
    {
        void validateProperty(PersistedPropertyEvent evt);
    }

    /** The template property is of a kind this class cannot show. */
    public static class IllegalPropertyTypeException extends RuntimeException
    {
        private static final long serialVersionUID = 1L;

        public IllegalPropertyTypeException(String type)
        {
            super("Unsupported property type: " + type);
        }
    }
}
