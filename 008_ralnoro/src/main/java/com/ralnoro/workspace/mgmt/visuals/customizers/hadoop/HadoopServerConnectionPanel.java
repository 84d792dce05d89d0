/*
 * Edits a Hadoop server connection through four string properties: a configuration XML block and
 * three HTTP addresses, all held in a property set named AdvancedProperties on the connection.
 * moveDataToView works out a machine name from the wizard's deployed component or the connection's
 * source. It then finds the property set and picks out the properties by name, or creates them
 * with defaults built from that machine name, and copies their values into the widgets.
 * moveDataToStore, onNext and onBack all call setViewProperties, which creates any missing
 * property and writes the widget text back as each property's default value. Each address field
 * has a button whose action opens that address in a native browser through Runtime.exec.
 */
package com.ralnoro.workspace.mgmt.visuals.customizers.hadoop;

import com.ralnoro.metadata.remote.Connection;
import com.ralnoro.metadata.remote.DeployedComponent;
import com.ralnoro.metadata.remote.Machine;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsDescriptionWizardTab;
import com.ralnoro.workspace.WsUIUtilities;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * The four Property fields and m_advancedPropertySet are shared between the load path
 * (moveDataToView) and the store path (setViewProperties), so objects found or created by one are
 * reused by the other on later calls.
 */
public class HadoopServerConnectionPanel extends WsDescriptionWizardTab
{

    // The property set that is used to track all advanced properties.
    private static final String ADVANCED_PROPERTIES = "AdvancedProperties";

    //
    // Strings for special-cases for browser code
    // 
    private static final String WINDOWS_COMMAND = "rundll32 url.dll,FileProtocolHandler ";
    private static final String UNIX_COMMAND = "netscape -remote openURL(";
    private static final String UNIX_COMMAND_END = ")";

    /**
     * Supplies the property sets, repository ID and object store; outside a wizard, its source
     * also supplies the deployed component whose machine name is used.
     */
    Connection m_connection;

    //
    // Configuration widgets
    // 
    private JLabel m_lblConfiguration;
    private WATextArea m_taConfiguration;
    /**
     * The text area is wrapped in this scroll pane, and layoutWidgets adds the scroll pane rather
     * than the area itself.
     */
    private JScrollPane m_scrConfiguration;
    //
    // DFS HTTP widgets
    // 
    private JLabel m_lblDFSHttp;
    private WATextField m_txtDFSHttp;
    /**
     * All three view buttons use cViewHttpAddress, which tells them apart by comparing the event
     * source with these button fields.
     */
    private JButton m_btnDFSHttp;
    //
    // DFS SEC HTTP widgets
    // 
    private JLabel m_lblDFSSecHttp;
    private WATextField m_txtDFSSecHttp;
    private JButton m_btnDFSSecHttp;
    //
    // JOB Tracker HTTP widgets
    // 
    private JLabel m_lblJobTrackerHttp;
    private WATextField m_txtJobTrackerHttp;
    private JButton m_btnJobTrackerHttp;
    //
    // Resource bundle for external strings
    // 
    private static final WAdminResource bundle = WAdminResource.getBundle(HadoopServerConnectionPanel.class);
    private static final long serialVersionUID = -830524542507057977L;
    //
    // Property names
    // 
    private static String PROPERTY_NAME_CONFIGURATION_XML = "ConfigurationXML";
    private static String PROPERTY_NAME_DFS_HTTP = "DFSHttpAddress";
    private static String PROPERTY_NAME_DFS_SEC_HTTP = "DFSSecondaryHttpAddress";
    private static String PROPERTY_NAME_JOB_TRACKER_HTTP = "JobTrackerHttpAddress";
    //
    // MetaDataObject used to store the properties
    // 
    private Property configProp = null;
    private Property dfsHttp = null;
    private Property dfsSecHttp = null;
    private Property jobTrackerHttp = null;

    //
    // machine name in UI. Will be <machine_name> when we can't get it.
    //
    private String m_machineName = null;

    //
    // Property set that will hold our connection properties
    // 
    private PropertySet m_advancedPropertySet = null;

    /**
     * The Constructor.
     * 
     * @param connection SDConnection
     */
    public HadoopServerConnectionPanel(Connection connection)
    {
        m_connection = connection;
        initialize();
        // layoutWidgets adds the components that initialize creates, so it must run after
        // initialize.
        layoutWidgets();
    }

    /**
     * Three-space indent used when building the default configuration XML.
     */
    private static String TAB = "   ";

    //
    // Return the least that our configuration needs.
    // fs.default.name
    // hdfs://<machine_name>:8020
    // mapred.job.tracker
    // <machine_name>:8021
    // 
    private String getConfigurationDefault()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<configuration>").append("\n").append(TAB).append("<property>").append("\n").append(TAB).append(TAB).append("<name>fs.default.name</name>").append("\n").append(TAB)
        .append(TAB).append("<value>hdfs://").append(m_machineName).append(":8020</value>").append("\n").append(TAB).append("</property>").append("\n").append(TAB).append("<property>")
        .append("\n").append(TAB).append(TAB).append("<name>mapred.job.tracker</name>").append("\n").append(TAB).append(TAB).append("<value>").append(m_machineName).append(":8021</value>")
        .append("\n").append(TAB).append("</property>").append("\n").append("</configuration>");
        return sb.toString();
    }

    //
    // Returns the address prefix using machine name
    // 
    private String getDefaultAddress(int port)
    {
        return m_machineName + ":" + port;
    }

    //
    // Find the property set.
    // 
    private PropertySet findPropertySet(String name, Connection connection) throws RemoteException, MdException
    {
        // Copies the set list into an array and returns the first non-null set whose set name
        // equals AdvancedProperties; null means none, which moveDataToView treats as the cue to
        // create defaults.
        for (PropertySet pSet : (PropertySet[]) connection.getPropertySets().toArray(new PropertySet[connection.getPropertySets().size()]))
        {
            if (pSet != null && ADVANCED_PROPERTIES.equals(pSet.getPropertySetName()))
            {
                return pSet;
            }
        }

        return null;
    }

    private PropertySet createPropertySet(String name, Connection connection) throws RemoteException, MdException
    {
        // We have to create our Property and PropertySet and hook it
        // up correctly.
        MdFactory factory = Workspace.getMdFactory();
        // The new set is created in the connection's own object store and repository, then named
        // and added to the connection's list so a later findPropertySet can find it.
        String repos = m_connection.getRepositoryID();
        @SuppressWarnings("deprecation")
        PropertySet prop = (PropertySet) factory.createComplexMetadataObject((MdObjectStore) m_connection.getObjectStore(), null, name, "PropertySet", repos, null);

        prop.setName(name);
        prop.setPropertySetName(name);
        connection.getPropertySets().add(prop);
        return prop;
    }

    //
    // Copy the values that we have for the wizard and updates our UI
    // Values from advanced tab are read.
    // Values for deployed server are retrieved.
    // 
    @SuppressWarnings("unchecked")
    @Override
    public void moveDataToView() throws RemoteException, MdException
    {
        try
        {
            boolean inWizard = false;

            // Reset on every call, so when no deployed component or machine is found, the defaults
            // show the placeholder text.
            m_machineName = "<machine_name>";

            // In the wizard, we grab the machine from the DeployedComponent
            // stored in the wizard data.
            // 
            // If we have not selected a machine for this connection, we
            // simply use <machine_name>
            DeployedComponent dc = null;
            // The top-level ancestor tells whether this tab sits in a wizard dialog; in that case
            // the component comes from the wizard data under the key DeployedComponent.
            Container c = this.getTopLevelAncestor();
            if (c instanceof WAWizardDialog)
            {
                inWizard = true;
                WAWizardDialog parent = (WAWizardDialog) c;
                if (parent != null)
                {
                    dc = (ServerComponent) parent.getWizardData("DeployedComponent");
                }
            }
            else
            {
                // In the update case, the deployment component is the
                // source for our connection.
                dc = m_connection.getSource();
            }

            if (dc != null)
            {
                Machine mach = dc.getAssociatedMachine();
                if (mach != null)
                {
                    m_machineName = mach.getName();
                }
            }

            // See if our properties exist. We have to search. We could
            // have added anything to the connection property set.
            m_advancedPropertySet = findPropertySet(ADVANCED_PROPERTIES, m_connection);

            if (m_advancedPropertySet != null)
            {
                List properties = m_advancedPropertySet.getSetProperties();

                // If two properties share a name, the later one in the list wins; properties with
                // unmatched names are ignored.
                for (int i = 0; i < properties.size(); i++)
                {
                    Property p = (Property) properties.get(i);
                    if (PROPERTY_NAME_CONFIGURATION_XML.equals(p.getPropertyName()))
                    {
                        configProp = p;
                    }
                    else if (PROPERTY_NAME_DFS_HTTP.equals(p.getPropertyName()))
                    {
                        dfsHttp = p;
                    }
                    else if (PROPERTY_NAME_DFS_SEC_HTTP.equals(p.getPropertyName()))
                    {
                        dfsSecHttp = p;
                    }
                    else if (PROPERTY_NAME_JOB_TRACKER_HTTP.equals(p.getPropertyName()))
                    {
                        jobTrackerHttp = p;
                    }
                }
            }
            else
            {
                // No property set, no properties. Create it.
                createDefaults(inWizard);
            }

            // Each widget is filled only when its property exists, so a missing property leaves
            // the widget unchanged.
            if (null != configProp)
            {
                m_taConfiguration.setText(configProp.getDefaultValue());
            }
            if (null != dfsHttp)
            {
                m_txtDFSHttp.setText(dfsHttp.getDefaultValue());
            }
            if (null != dfsSecHttp)
            {
                m_txtDFSSecHttp.setText(dfsSecHttp.getDefaultValue());
            }
            if (null != jobTrackerHttp)
            {
                m_txtJobTrackerHttp.setText(jobTrackerHttp.getDefaultValue());
            }
        }
        catch (RemoteException ex)
        {
            // Remote failures go to the workspace handler, while MdException passes to the caller
            // as declared.
            Workspace.handleRemoteException(ex);
        }
    }

    //
    // Creates the properties with their default values.
    // 
    private void createDefaults(boolean inWizard) throws RemoteException, MdException
    {
        // Each of the four properties is either created with its default or, if it already exists,
        // has its default value overwritten.
        if (configProp == null)
        {
            configProp = createProperty(PROPERTY_NAME_CONFIGURATION_XML, getConfigurationDefault(), "");
        }
        else
        {
            configProp.setDefaultValue(getConfigurationDefault());
        }
        if (dfsHttp == null)
        {
            // The third argument is the property role; 50070, 50090 and 50030 go with the DFS,
            // secondary DFS and job tracker addresses respectively.
            dfsHttp = createProperty(PROPERTY_NAME_DFS_HTTP, getDefaultAddress(50070), "dfs.http.address");
        }
        else
        {
            dfsHttp.setDefaultValue(getDefaultAddress(50070));
        }
        if (dfsSecHttp == null)
        {
            dfsSecHttp = createProperty(PROPERTY_NAME_DFS_SEC_HTTP, getDefaultAddress(50090), "dfs.secondary.http.address");
        }
        else
        {
            dfsSecHttp.setDefaultValue(getDefaultAddress(50090));
        }
        if (jobTrackerHttp == null)
        {
            jobTrackerHttp = createProperty(PROPERTY_NAME_JOB_TRACKER_HTTP, getDefaultAddress(50030), "mapred.job.tracker.http.address");
        }
        else
        {
            jobTrackerHttp.setDefaultValue(getDefaultAddress(50030));
        }
    }

    private Property createProperty(String propertyName, String defaultValue, String propertyRole) throws MdException, RemoteException
    {
        // The set is created lazily on the first property, so all four properties end up in the
        // same set.
        if (m_advancedPropertySet == null)
        {
            m_advancedPropertySet = createPropertySet(ADVANCED_PROPERTIES, m_connection);
        }

        // We have to create our Property and PropertySet and hook it
        // up correctly.
        MdFactory factory = Workspace.getMdFactory();
        String repos = m_connection.getRepositoryID();
        @SuppressWarnings("deprecation")
        Property prop = (Property) factory.createComplexMetadataObject((MdObjectStore) m_connection.getObjectStore(), null, propertyName, "Property", repos, null);

        prop.setName(propertyName);
        prop.setPropertyName(propertyName);
        // SQL type 12 is VARCHAR
        prop.setSQLType(12);
        prop.setDefaultValue(defaultValue);
        prop.setPropertyRole(propertyRole);
        // Each property is stored with = as its delimiter, as VARCHAR, with the given role.
        prop.setDelimiter("=");
        // Adding the property to the set's list lets the name scan in moveDataToView find it on a
        // later load.
        m_advancedPropertySet.getSetProperties().add(prop);
        return prop;
    }

    /*
     * (non-Javadoc)
     * @see com.ralnoro.workspace.WsAbstractWizardTab#moveDataToStore()
     */
    @Override
    public void moveDataToStore() throws RemoteException
    {
        setViewProperties();
    }

    //
    // Sets the properties that we are managing from our widgets.
    private void setViewProperties()
    {
        try
        {
            // Missing properties are created empty, and existing ones are first reset to defaults;
            // the assignments at the end then overwrite all four with the widget text, so the
            // stored value is what the widgets show.
            if (null == configProp)
            {
                configProp = createProperty(PROPERTY_NAME_CONFIGURATION_XML, "", "");
            }
            else
            {
                configProp.setDefaultValue(getConfigurationDefault());
            }
            if (dfsHttp == null)
            {
                dfsHttp = createProperty(PROPERTY_NAME_DFS_HTTP, "", "dfs.http.address");
            }
            else
            {
                dfsHttp.setDefaultValue(getDefaultAddress(50070));
            }
            if (dfsSecHttp == null)
            {
                dfsSecHttp = createProperty(PROPERTY_NAME_DFS_SEC_HTTP, "", "dfs.secondary.http.address");
            }
            else
            {
                dfsSecHttp.setDefaultValue(getDefaultAddress(50090));
            }
            if (jobTrackerHttp == null)
            {
                jobTrackerHttp = createProperty(PROPERTY_NAME_JOB_TRACKER_HTTP, "", "mapred.job.tracker.http.address");
            }

            configProp.setDefaultValue(m_taConfiguration.getText());
            dfsHttp.setDefaultValue(m_txtDFSHttp.getText());
            dfsSecHttp.setDefaultValue(m_txtDFSSecHttp.getText());
            jobTrackerHttp.setDefaultValue(m_txtJobTrackerHttp.getText());
        }
        catch (MdException ex)
        {
            // MdException is wrapped in a RemoteException so both failure kinds go through the
            // same workspace handler.
            Workspace.handleRemoteException(new RemoteException(ex.getLocalizedMessage(), ex));
        }
        catch (RemoteException ex)
        {
            Workspace.handleRemoteException(ex);
        }
    }

    /**
     * Validate the data entered, and return the appropriate flag. The default form will validate always true, but should
     * be overriden in derived classes to implement any constraints (like mandatory entry fields, etc.)
     * 
     * @return true if the data passes the validation rules. False otherwise.
     */
    @Override
    public boolean validateData()
    {
        // All input is accepted.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.ralnoro.workspace.WsAbstractWizardTab#createFinishString()
     */
    @Override
    public String createFinishString()
    {
        // Report on all input fields
        // Format will be name, followed by a newline and a tab, then input.
        // All fields should look like this.
        String strFinish = "";
        // Configuration field
        strFinish = strFinish + bundle.getString("HadoopServerConnectionPanel.Configuration.finish.txt") + "\n\t" + m_taConfiguration.getText() + "\n";
        // DFS HTTP
        strFinish = strFinish + bundle.getString("HadoopServerConnectionPanel.DFSHTTPAddress.finish.txt") + "\n\t" + m_txtDFSHttp.getText() + "\n";
        // DFS SEC HTTP
        strFinish = strFinish + bundle.getString("HadoopServerConnectionPanel.DFSSECHTTPAddress.finish.txt") + "\n\t" + m_txtDFSSecHttp.getText() + "\n";
        // JOB TRACKER HTTP
        strFinish = strFinish + bundle.getString("HadoopServerConnectionPanel.JobTrackerHTTPAddress.finish.txt") + "\n\t" + m_txtJobTrackerHttp.getText() + "\n";

        return strFinish;
    }

    /**
     * When we go to the next page, lets save our current state
     */
    @Override
    public void onNext()
    {
        // Saving on both next and back keeps the typed values whichever way the user moves through
        // the wizard.
        setViewProperties();
    }

    /**
     * When we go back, save our current state anyways
     */
    @Override
    public void onBack()
    {
        setViewProperties();
    }

    String getReposID()
    {
        try
        {
            // Builds a fixed prefix plus the first eight characters of the connection's FQID; an
            // FQID shorter than eight characters makes substring throw
            // StringIndexOutOfBoundsException; on a remote failure the result is null.
            return "A0000001." + m_connection.getFQID().substring(0, 8);
        }
        catch (RemoteException ex)
        {
            Workspace.handleRemoteException(ex);
            return null;
        }
    }

    public void initialize()
    {
        m_taConfiguration = new WATextArea();
        // Line wrap is off, so long XML lines scroll horizontally in the scroll pane created
        // below; the area shows 10 rows.
        m_taConfiguration.setLineWrap(false);
        m_taConfiguration.setWrapStyleWord(true);
        m_taConfiguration.setRows(10);
        m_lblConfiguration = WsUIUtilities.createLabelForComponent(m_taConfiguration, bundle.getString("HadoopServerConnectionPanel.Configuration.txt"));
        listenForDataChangesTo(m_taConfiguration);
        m_scrConfiguration = new JScrollPane(m_taConfiguration, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        WsUIUtilities.adjustScrollPanePreferredSize(m_scrConfiguration);

        m_txtDFSHttp = new WATextField();
        m_lblDFSHttp = WsUIUtilities.createLabelForComponent(m_txtDFSHttp, bundle.getString("HadoopServerConnectionPanel.DFSHTTPAddress.txt"));
        listenForDataChangesTo(m_txtDFSHttp);
        // Each button gets its own action instance, built from a resource key that the action's
        // superclass resolves against the same bundle.
        m_btnDFSHttp = WsUIUtilities.createTextButton(new cViewHttpAddress("HadoopServerConnectionPanel.ViewDFS"));

        m_txtDFSSecHttp = new WATextField();
        m_lblDFSSecHttp = WsUIUtilities.createLabelForComponent(m_txtDFSSecHttp, bundle.getString("HadoopServerConnectionPanel.DFSSECHTTPAddress.txt"));
        listenForDataChangesTo(m_txtDFSSecHttp);
        m_btnDFSSecHttp = WsUIUtilities.createTextButton(new cViewHttpAddress("HadoopServerConnectionPanel.ViewSecDFS"));

        m_txtJobTrackerHttp = new WATextField();
        m_lblJobTrackerHttp = WsUIUtilities.createLabelForComponent(m_txtJobTrackerHttp, bundle.getString("HadoopServerConnectionPanel.JobTrackerHTTPAddress.txt"));
        listenForDataChangesTo(m_txtJobTrackerHttp);
        m_btnJobTrackerHttp = WsUIUtilities.createTextButton(new cViewHttpAddress("HadoopServerConnectionPanel.ViewJobTracker"));
    }

    /**
     * Layout widgets.
     */
    public void layoutWidgets()
    {
        // Row 0 holds the configuration label and row 1 the scroll pane across three columns; rows
        // 2 to 4 each hold a label, field and button. Only the scroll pane and the text fields
        // have horizontal weight, so they take the extra width.
        setLayout(new GridBagLayout());

        add(m_lblConfiguration, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        add(m_scrConfiguration, new GridBagConstraints(0, 1, 3, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

        add(m_lblDFSHttp, new GridBagConstraints(0, 2, 1, 1, 0.0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 5), 0, 0));
        add(m_txtDFSHttp, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 5), 0, 0));
        add(m_btnDFSHttp, new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));

        add(m_lblDFSSecHttp, new GridBagConstraints(0, 3, 1, 1, 0.0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 5), 0, 0));
        add(m_txtDFSSecHttp, new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 5), 0, 0));
        add(m_btnDFSSecHttp, new GridBagConstraints(2, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));

        add(m_lblJobTrackerHttp, new GridBagConstraints(0, 4, 1, 1, 0.0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 5), 0, 0));
        add(m_txtJobTrackerHttp, new GridBagConstraints(1, 4, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 5), 0, 0));
        add(m_btnJobTrackerHttp, new GridBagConstraints(2, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
    }

    //
    // A Low Level implementation of the viewer button
    // Consider putting this in the WsUIUtilities
    private void showURLImpl(String sURL)
    {
        /*
         * Use the Java Runtime to create a native process to launch the given URL.
         */
        if (sURL == null || sURL.length() == 0)
        {
            // A null or empty field launches nothing.
            return;
        }

        String lower = sURL.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://"))
        {
            sURL = "http://" + sURL;
        }

        URL u;
        try
        {
            u = new URL(sURL);
        }
        catch (MalformedURLException e)
        {
            // A malformed address only prints a stack trace, and nothing is launched.
            e.printStackTrace();
            return;
        }
        String protocol = u.getProtocol();
        // The protocol is checked again after parsing, so only http or https URLs reach exec.
        if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol))
        {
            return;
        }
        // The parsed URL's string form is the one passed to the browser command.
        sURL = u.toString();

        String[] command;

        // When os.name starts with Windows, the rundll32 form is used; any other system gets the
        // netscape remote form.
        if (System.getProperty("os.name").startsWith("Windows"))
        {
            String[] prefix = WINDOWS_COMMAND.trim().split(" ");
            command = Arrays.copyOf(prefix, prefix.length + 1);
            // The Windows arguments become rundll32, url.dll,FileProtocolHandler and the URL, each
            // as a separate element.
            command[prefix.length] = sURL;
        }
        else
        {
            // assume Unix or Linux
            command = UNIX_COMMAND.split(" ");
            command[command.length - 1] = command[command.length - 1] + sURL + UNIX_COMMAND_END;
        }

        try
        {
            // exec receives an array, so the URL is passed as a single argument rather than parsed
            // by a shell.
            Runtime.getRuntime().exec(command);
        }
        catch (IOException ex)
        {
            // A launch failure shows the exception message to the user through MessageUtil with
            // type 0.
            MessageUtil.displayMessage(ex.getMessage(), 0);
            return;
        }
        return;
    }

    //
    // Specialized launch of the viewer.
    // This will get the text field for the view button, then
    // pass that through the viewer.
    //
    private class cViewHttpAddress extends WsAbstractAction
    {
        public cViewHttpAddress(String resourceKey)
        {
            // The bundle, resource key and 0 are passed to WsAbstractAction.
            super(bundle, resourceKey, 0);
        }

        public void actionPerformed(ActionEvent e)
        {
            // One action class serves all three buttons by matching the event source against the
            // button fields; a source that matches none of them does nothing.
            if (e.getSource() == m_btnDFSHttp)
            {
                showURLImpl(m_txtDFSHttp.getText());
            }
            else if (e.getSource() == m_btnDFSSecHttp)
            {
                showURLImpl(m_txtDFSSecHttp.getText());
            }
            else if (e.getSource() == m_btnJobTrackerHttp)
            {
                showURLImpl(m_txtJobTrackerHttp.getText());
            }
        }
    }
}
