/*
 * Edits the SAP HANA server settings of a connection (server, driver, and either a port or an
 * instance number), which are stored as Property objects in the connection's property list.
 * moveDataToView copies matching properties into the fields and selects the port or instance radio
 * button. validateData checks the input, and moveDataToStore writes the fields back by updating,
 * creating or deleting entries in that same list. createFinishString lists the stored values as
 * label/value pairs. Property names are matched case-insensitively throughout.
 */
package com.ralnoro.workspace.mgmt.visuals.customizers.dbms;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.SASClientConnection;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDescriptionWizardTab;
import com.ralnoro.workspace.mgmt.visuals.PropertiesPropertyView;
import com.ralnoro.workspace.mgmt.visuals.PrototypeUtil;
import com.ralnoro.workspace.mgmt.visuals.TitledSeparator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One wizard tab whose widgets mirror four named properties (SERVER, DRIVER, PORT, INSTANCE); the
 * port and instance rows share a radio group, so only the selected one is edited and saved.
 */
public class SAPHANAServerPanel extends WsDescriptionWizardTab {

    /** Misc objects */
    private SASClientConnection 	m_connection;
    /**
     * Used only by createProperty, which drops its first nine characters, so it must be at least
     * nine characters long.
     */
    private String m_strReposID;

    /** Displayed objects */
    private JLabel 					m_lblServer;
    private WATextField 			m_txtServer;
    private JLabel 					m_lblDriver;
    private WATextField 			m_txtDriver;
    /**
     * Selected by default in initialize; moveDataToStore and validateData only look at m_txtPort
     * while this button is selected.
     */
    private JRadioButton 			m_rdoPort;
    private WATextField 			m_txtPort;
    private JRadioButton 			m_rdoInstance;
    private WATextField 			m_txtInstance;

    /** Resource bundles */
    protected static final WAdminResource templBundle = new WAdminResource( "com.ralnoro.svcs.metadata.mgmt.impl.repository.data.ResourceTemplates.Resources" );
    /**
     * Supplies the label, required-field and not-an-integer format strings and dialog titles.
     */
    protected static final WAdminResource uigenBundle = new WAdminResource( PropertiesPropertyView.class );

    /** Serialization version */
    private static final long serialVersionUID = 1;


    /**
     * Creates a new panel object with the specified data.
     * @param connection     a temporary connection object for modifying properties
     * @param reposID        the current metadata repository ID
     */
    public SAPHANAServerPanel(SASClientConnection connection, String reposID)
    {
        this.m_connection = connection;
        this.m_strReposID = reposID;
        // The widgets must exist before layoutWidgets adds them to the grid, so initialize runs
        // first; no property data is loaded here, that happens in moveDataToView.
        initialize();
        layoutWidgets();
    }

    /**
     * Syncs the connection's property list with the fields, one property at a time: a non-empty
     * field updates the first matching property or appends a new one, and an empty field removes
     * and deletes every matching property. Only the selected port or instance option is written,
     * and writing it removes the other option's properties.
     */
    @Override
    public void moveDataToStore() throws MdException, RemoteException
    {
        Property property = null;
        // The list is changed in place, so additions and removals here are what the connection
        // holds afterwards.
        List<Property> lstProperties = this.m_connection.getProperties();

        boolean bServerPropFound = false;
        if ( this.m_txtServer.getText().trim().length() > 0 )
        {
        	for( Iterator<Property> iter = lstProperties.iterator(); iter.hasNext(); )
        	{
        		property = ( Property )iter.next();
        		if ( !property.getPropertyName().equalsIgnoreCase( "SERVER" ) ) continue;
        		// The value is rewritten only when it differs case-insensitively, so a change in
        		// letter case alone is not saved.
        		if ( !property.getDefaultValue().equalsIgnoreCase( this.m_txtServer.getText().trim() ) )
        		{
        			property.setDefaultValue( this.m_txtServer.getText().trim() );
        		}
        		bServerPropFound = true;
        		break;
        	}

        	// No SERVER entry existed, so one is created with SQL type "12", the same type used
        	// for DRIVER.
        	if ( !bServerPropFound )
        	{
        		property = createProperty( "Connection.DBMS.Property.SERVER.Name.xmlKey.txt", "SERVER", this.m_txtServer.getText().trim(), "12" );
        		lstProperties.add(property);
        	}
        }
        else
        {
        	// Every SERVER entry is removed, not just the first, so duplicates are cleared as
        	// well.
        	for( int index = 0; index < lstProperties.size(); index++ )
        	{
        		property = ( Property )lstProperties.get( index );
        		if ( property.getPropertyName().equalsIgnoreCase( "SERVER" ) )
        		{
		        	lstProperties.remove( property );
		        	PrototypeUtil.deleteProperty( property );
		        	// The removal shifts later entries down by one, so the index is stepped back
		        	// to re-check the same slot; without this the entry after a removed one would
		        	// be skipped.
		        	index--;
        		}
        	}
        }

        boolean bDriverPropFound = false;
        // Same update, create or remove pattern as SERVER, but a new entry uses the HANA-specific
        // DRIVER name key.
        if ( this.m_txtDriver.getText().trim().length() > 0 )
        {
        	for( Iterator<Property> iter = lstProperties.iterator(); iter.hasNext(); )
        	{
        		property = ( Property )iter.next();
        		if ( !property.getPropertyName().equalsIgnoreCase( "DRIVER" ) ) continue;
        		if ( !property.getDefaultValue().equalsIgnoreCase( this.m_txtDriver.getText().trim() ) )
        			property.setDefaultValue( this.m_txtDriver.getText().trim() );
        		bDriverPropFound = true;
        		break;
        	}

        	if ( !bDriverPropFound )
        	{
        		property = createProperty( "Connection.HANA.Property.DRIVER.Name.xmlKey.txt", "DRIVER", this.m_txtDriver.getText().trim(), "12" );
        		lstProperties.add(property);
        	}
        }
        else
        {
        	for( int index = 0; index < lstProperties.size(); index++ )
        	{
        		property = ( Property )lstProperties.get( index );
        		if ( property.getPropertyName().equalsIgnoreCase( "DRIVER" ) )
        		{
        			lstProperties.remove( property );
        			PrototypeUtil.deleteProperty( property );
        			index--;
        		}
        	}
        }

        // The two radio buttons share a ButtonGroup, so at most one of these two branches runs.
        if ( this.m_rdoPort.isSelected() )
        {
        	if ( this.m_txtPort.getText().trim().length() > 0 )
        	{
        		boolean bPortPropFound = false;
        		// Unlike the SERVER and DRIVER loops this one does not stop at the first match: it
        		// walks the whole list, both updating PORT and deleting every INSTANCE entry in
        		// one pass.
        		for( int index = 0; index < lstProperties.size(); index++ )
        		{
        			property = ( Property )lstProperties.get( index );
        			if ( property.getPropertyName().equalsIgnoreCase( "PORT" ) )
        			{
        				if ( !property.getDefaultValue().equalsIgnoreCase( this.m_txtPort.getText().trim() ) )
        					property.setDefaultValue( this.m_txtPort.getText().trim() );
        				bPortPropFound = true;
        				// "30015" is the value moveDataToView puts in the field when no PORT
        				// property exists, so it is not stored; an existing PORT entry holding it
        				// is deleted, and the view shows 30015 again on the next load.
        				if ( this.m_txtPort.getText().trim().equalsIgnoreCase( "30015" ) )
        				{
        					lstProperties.remove( property );
        					PrototypeUtil.deleteProperty( property );
        					index--;
        				}
        			}

        			// Saving a port drops any instance setting so that the two options do not both
        			// end up stored.
        			if ( property.getPropertyName().equalsIgnoreCase( "INSTANCE" ) )
        			{
        				lstProperties.remove( property );
        				PrototypeUtil.deleteProperty( property );
        				index--;
        			}
        		}

        		// A new PORT entry is created only when none was found and the port is not 30015;
        		// for example port 30041 adds PORT=30041 with SQL type "4", while 30015 adds
        		// nothing.
        		if ( !bPortPropFound && !this.m_txtPort.getText().trim().equalsIgnoreCase( "30015" ) )
        		{
        			property = createProperty( "Connection.DBMS.Property.NPORT.Name.xmlKey.txt", "PORT", this.m_txtPort.getText().trim(), "4" );
        			lstProperties.add(property);
        		}
        	}
        	else
        	{
        		// An empty port removes the PORT entries; INSTANCE entries are left as they are on
        		// this path.
        		for( int index = 0; index < lstProperties.size(); index++ )
        		{
        			property = ( Property )lstProperties.get( index );
        			if ( property.getPropertyName().equalsIgnoreCase( "PORT" ) )
        			{
        				lstProperties.remove( property );
        				PrototypeUtil.deleteProperty( property );
        				index--;
        			}
        		}
        	}
        }
        else if ( this.m_rdoInstance.isSelected() )
        {
        	// Mirrors the port branch, with the roles of PORT and INSTANCE swapped, but no
        	// instance value is treated as a default, so every non-empty value is stored.
        	if ( this.m_txtInstance.getText().trim().length() > 0 )
        	{
        		boolean bInstancePropFound = false;
        		for( int index = 0; index < lstProperties.size(); index++ )
        		{
        			property = ( Property )lstProperties.get( index );
        			if ( property.getPropertyName().equalsIgnoreCase( "INSTANCE" ) )
        			{
        				if ( !property.getDefaultValue().equalsIgnoreCase( this.m_txtInstance.getText().trim() ) )
        					property.setDefaultValue( this.m_txtInstance.getText().trim() );
        				bInstancePropFound = true;
        			}

        			// Saving an instance drops every PORT entry, including one left from an
        			// earlier save.
        			if ( property.getPropertyName().equalsIgnoreCase( "PORT" ) )
        			{
        				lstProperties.remove( property );
        				PrototypeUtil.deleteProperty( property );
        				index--;
        			}
        		}

        		// A missing INSTANCE entry is created with SQL type "4", the same as PORT, since
        		// validateData requires both to be integers.
        		if ( !bInstancePropFound )
        		{
        			property = createProperty( "Connection.HANA.Property.INSTANCE.Name.xmlKey.txt", "INSTANCE", this.m_txtInstance.getText().trim(), "4" );
        			lstProperties.add(property);
        		}
        	}
        	else
        	{
        		// An empty instance field removes every INSTANCE entry and leaves PORT entries as
        		// they are.
        		for( int index = 0; index < lstProperties.size(); index++ )
        		{
        			property = ( Property )lstProperties.get( index );
        			if ( property.getPropertyName().equalsIgnoreCase( "INSTANCE" ) )
        			{
        				lstProperties.remove( property );
        				PrototypeUtil.deleteProperty( property );
        				index--;
        			}
        		}
        	}
        }
    }

    /**
     * Loads the fields from the connection's properties; fields with no matching property keep
     * their current text.
     */
    @Override
    public void moveDataToView() throws MdException, RemoteException
    {
    	// Preset before the loop, so the field shows 30015 unless a PORT property overrides it.
    	this.m_txtPort.setText( "30015" );

    	Property property = null;
    	List<Property> lstProperties = m_connection.getProperties();
    	Iterator<Property> iter = lstProperties.iterator();
    	while( iter.hasNext() )
    	{
    		property = ( Property )iter.next();
	    	// Each matching entry overwrites its field, so with duplicates the last one in list
	    	// order is shown.
	    	if ( property.getPropertyName().equalsIgnoreCase("SERVER") )
	    	{
	    		this.m_txtServer.setText( property.getDefaultValue() );
	    	}
	    	else if ( property.getPropertyName().equalsIgnoreCase("DRIVER") )
	    	{
	    		this.m_txtDriver.setText( property.getDefaultValue() );
	    	}
	    	else if ( property.getPropertyName().equalsIgnoreCase("PORT") )
	    	{
	    		this.m_txtPort.setText( property.getDefaultValue() );
    			// Selecting the radio button here lets the field show which option is stored; if
    			// both PORT and INSTANCE exist, whichever comes later in the list wins the
    			// selection.
    			this.m_rdoPort.setSelected( true );
	    	}
	    	else if ( property.getPropertyName().equalsIgnoreCase("INSTANCE") )
	    	{
	    		this.m_txtInstance.setText( property.getDefaultValue() );
	    		this.m_rdoInstance.setSelected( true );
	    	}
    	}

   		// Called directly because setSelected fires no change event when the button is already
   		// selected (as the port button is after initialize), which would leave a field's enabled
   		// state unsynced.
   		enableComponent( this.m_rdoPort, this.m_txtPort );
   		enableComponent( this.m_rdoInstance, this.m_txtInstance );
    }

    /**
     * Checks the fields in order (server, then the selected port or instance) and stops at the
     * first problem, showing an error dialog and returning false.
     */
    @Override
    public boolean validateData()
    {
    	String strMessage  = null;
    	String strTitle    = null;

    	// The server is required; the driver is never checked and may be empty.
    	if ( this.m_txtServer.getText().trim().length() == 0 )
    	{
    		strMessage = uigenBundle.formatString("PropertiesPropertyView.FieldIsRequired.fmt.txt", templBundle.getString( "Connection.DBMS.Property.SERVER.Name.xmlKey.txt" ) );
    		strTitle   = uigenBundle.getString( "Common.RequiredField.txt" );
    		MessageUtil.displayMessage(strMessage, strTitle, JOptionPane.ERROR_MESSAGE);
    		return false;
    	}

    	if ( this.m_rdoPort.isSelected() )
    	{
	    	if ( this.m_txtPort.getText().trim().length() == 0 )
	    	{
	    		strMessage = uigenBundle.formatString("PropertiesPropertyView.FieldIsRequired.fmt.txt", templBundle.getString( "Connection.DBMS.Property.NPORT.Name.xmlKey.txt" ) );
	    		strTitle   = uigenBundle.getString( "Common.RequiredField.txt" );
	    		MessageUtil.displayMessage(strMessage, strTitle, JOptionPane.ERROR_MESSAGE);
	    		return false;
	    	}

	    	try {
	    		// Only parsing is checked, after trimming: " 30015 " passes, "abc" and "" fail,
	    		// and a negative number such as "-1" also passes.
	    		Integer.parseInt( this.m_txtPort.getText().trim() );
	    	} catch ( NumberFormatException exc )
	    	{
	    		strMessage = uigenBundle.formatString("PropertiesPropertyView.FieldIsNotInteger.fmt.txt", templBundle.getString( "Connection.DBMS.Property.NPORT.Name.xmlKey.txt" ) );
	    		strTitle   = uigenBundle.getString( "Common.InvalidValue.txt" );
	    		MessageUtil.displayMessage(strMessage, strTitle, JOptionPane.ERROR_MESSAGE);
	    		return false;
	    	}
    	}
    	else if ( this.m_rdoInstance.isSelected() )
    	{
	    	if ( this.m_txtInstance.getText().trim().length() == 0 )
	    	{
	    		strMessage = uigenBundle.formatString("PropertiesPropertyView.FieldIsRequired.fmt.txt", templBundle.getString( "Connection.HANA.Property.INSTANCE.Name.xmlKey.txt" ) );
	    		strTitle   = uigenBundle.getString( "Common.RequiredField.txt" );
	    		MessageUtil.displayMessage(strMessage, strTitle, JOptionPane.ERROR_MESSAGE);
	    		return false;
	    	}

	    	try {
	    		// Same integer check as the port; the instance field is only validated when its
	    		// radio button is selected.
	    		Integer.parseInt( this.m_txtInstance.getText().trim() );
	    	} catch ( NumberFormatException exc )
	    	{
	    		strMessage = uigenBundle.formatString("PropertiesPropertyView.FieldIsNotInteger.fmt.txt", templBundle.getString( "Connection.HANA.Property.INSTANCE.Name.xmlKey.txt" ) );
	    		strTitle   = uigenBundle.getString( "Common.InvalidValue.txt" );
	    		MessageUtil.displayMessage(strMessage, strTitle, JOptionPane.ERROR_MESSAGE);
	    		return false;
	    	}
    	}

    	return true;
    }

    /**
     * Builds one entry per SERVER, DRIVER, PORT or INSTANCE property in list order, as the
     * localized label, then a newline and tab, then the value.
     */
    @Override
    public String createFinishString()
    {
    	String     strFinish = "";
    	Property   property  = null;

    	try {
        	List<Property> lstProperties = this.m_connection.getProperties();
        	for (Iterator<Property> iter = lstProperties.iterator(); iter.hasNext(); )
        	{
            	property = (Property)iter.next();
             	// The label comes from the property's name, which createProperty sets to a
             	// resource key, so it is looked up in templBundle.
             	if ( property.getPropertyName().equalsIgnoreCase( "SERVER" ) || property.getPropertyName().equalsIgnoreCase( "DRIVER" ) || property.getPropertyName().equalsIgnoreCase( "PORT" ) || property.getPropertyName().equalsIgnoreCase( "INSTANCE" ) )
             		strFinish += uigenBundle.formatString("PropertiesPropertyView.LabelColon.fmt", templBundle.getString( property.getName() ) ) + "\n\t" + property.getDefaultValue() + "\n";
            }
    	} catch (RemoteException exc){
    		// A failure here is only logged, and the method returns whatever text it built before
    		// the error.
    		Workspace.getDefaultLogger().error( exc.getLocalizedMessage() );
    	} catch (MdException exc){
    		Workspace.getDefaultLogger().error( exc.getLocalizedMessage() );
    	}

    	return strFinish;
    }

    /**
     * Creates a new property object of the specified parameters.
     * @param  name          the key for the name and description of the property        (String)
     * @param  propertyName  the key for the property name to create                     (String)
     * @param  value         the value for the property name                              (String)
     * @param  sqlType       the SQL type to use for the property                         (String)
     * @return the resulting property object.                                             (Property)
     */
    private Property createProperty(String name, String propertyName, String value, String sqlType) throws MdException, RemoteException
    {
        // The new property is only created here; callers add it to the connection's property list
        // themselves.
        Property property = (Property)Workspace.getMdFactory()
                                               .createComplexMetadataObject( (MdObjectStore)m_connection.getObjectStore(),
                                                                              null,
                                                                              "Property",
                                                                              "Property",
                                                                              m_strReposID.substring(9) ); // Strip the repository prefix from the ID
        // The name holds the resource key (for example
        // Connection.DBMS.Property.NPORT.Name.xmlKey.txt), which createFinishString later resolves
        // to a label.
        property.setName(name, 1);
        property.setPropertyName(propertyName, 1);
        property.setDelimiter("=", 1);
        property.setUseValueOnly("0", 1);
        property.setDefaultValue(value, 1);
        // Unlike the setters above, this one takes no second argument.
        property.setSQLType( sqlType );
        return property;
    }

    /**
     * Builds the labels, fields, tooltips and radio buttons, and wires each radio button to enable
     * its own text field.
     */
    protected void initialize()
    {
        setHelpProduct("templatedata");
        setHelpTopic("servwiz_3a_hanasrv");

        m_lblServer = new JLabel(uigenBundle.formatString("PropertiesPropertyView.LabelColon.fmt", templBundle.getString("Connection.DBMS.Property.SERVER.Name.xmlKey.txt")));
        m_txtServer = new WATextField( 25 );
        m_txtServer.setToolTipText( templBundle.getString( "Connection.HANA.Property.SERVER.Desc.xmlKey.txt" ) );

        m_lblDriver    = new JLabel(uigenBundle.formatString("PropertiesPropertyView.LabelColon.fmt", templBundle.getString("Connection.HANA.Property.DRIVER.Name.xmlKey.txt")));
        m_txtDriver    = new WATextField();
        m_txtDriver.setToolTipText( templBundle.getString( "Connection.HANA.Property.DRIVER.Desc.xmlKey.txt" ) );

        m_rdoPort = new JRadioButton(uigenBundle.formatString("PropertiesPropertyView.LabelColon.fmt", templBundle.getString("Connection.DBMS.Property.NPORT.Name.xmlKey.txt")));
    	// Selected before the listener below is attached, so no event syncs m_txtPort yet;
    	// moveDataToView does that with its direct enableComponent calls.
    	m_rdoPort.setSelected( true );
        m_txtPort = new WATextField( );
        m_txtPort.setToolTipText( templBundle.getString( "Connection.DBMS.Property.NPORT.Desc.xmlKey.txt" ) );
    	// The listener reads only isSelected, so it runs for any change event on the button but
    	// always just enables the port field when the button is selected and disables it when not.
    	m_rdoPort.addChangeListener( new ChangeListener()
    	{
    		@Override
    		public void stateChanged(ChangeEvent evt)
    		{
    			enableComponent( m_rdoPort, m_txtPort );
    		}
    	});

        m_rdoInstance = new JRadioButton(uigenBundle.formatString("PropertiesPropertyView.LabelColon.fmt", templBundle.getString("Connection.HANA.Property.INSTANCE.Name.xmlKey.txt")));
        m_txtInstance = new WATextField();
        m_txtInstance.setToolTipText( templBundle.getString( "Connection.HANA.Property.INSTANCE.Desc.xmlKey.txt" ) );
    	m_rdoInstance.addChangeListener( new ChangeListener()
    	{
    		@Override
    		public void stateChanged(ChangeEvent evt)
    		{
    			enableComponent( m_rdoInstance, m_txtInstance );
    		}
    	});

    	// Grouping makes the two buttons exclusive, so selecting one clears the other and fires
    	// both listeners, which swap which field is enabled.
    	ButtonGroup grpRadioButtons = new ButtonGroup();
    	grpRadioButtons.add( m_rdoPort );
    	grpRadioButtons.add( m_rdoInstance );

    }

    /**
     * Lays out a single-column form: server and driver rows, a titled separator, a nested panel
     * for the port and instance rows, and a filler panel at the bottom.
     */
    protected void layoutWidgets()
    {
        GridBagConstraints 	gbc;
        GridBagLayout       gridBagLayout;
        int 				gridy;

        gridBagLayout = new GridBagLayout();
        setLayout( gridBagLayout );

        // gridy counts rows in the outer grid; each row puts its label in column 0 and a field in
        // column 1, which takes all extra width through weightx 1.0.
        gridy = 0;
        gbc = new GridBagConstraints();
        gbc.gridx = 0; gbc.gridy = gridy; gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(12, 12, 0, 0);
        gridBagLayout.setConstraints(m_lblServer, gbc);
        add(m_lblServer);
        gbc = new GridBagConstraints();
        gbc.gridx = 1; gbc.gridy = gridy; gbc.anchor = GridBagConstraints.EAST; gbc.weightx = 1.0d; gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(12, 12, 0, 12);
        gridBagLayout.setConstraints(m_txtServer, gbc);
        add(m_txtServer);
        gridy++;

        gbc = new GridBagConstraints();
        gbc.gridx = 0; gbc.gridy = gridy; gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(12, 12, 0, 0);
        gridBagLayout.setConstraints(m_lblDriver, gbc);
        add(m_lblDriver);
        gbc = new GridBagConstraints();
        gbc.gridx = 1; gbc.gridy = gridy; gbc.anchor = GridBagConstraints.EAST; gbc.weightx = 1.0d; gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(12, 12, 0, 12);
        gridBagLayout.setConstraints(m_txtDriver, gbc);
        add(m_txtDriver);
        gridy++;

        // REMAINDER makes the separator span both columns of its row.
        TitledSeparator separator = new TitledSeparator( templBundle.getString("Connection.HANA.PropertyGroup.PNUM.Name.xmlKey.txt")  );
        gbc = new GridBagConstraints();
        gbc.gridx = 0; gbc.gridy = gridy; gbc.weightx = 1.0d; gbc.fill = GridBagConstraints.HORIZONTAL; gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(12, 12, 0, 12);
        gridBagLayout.setConstraints(separator, gbc);
        add(separator);
        gridy++;

        // A separate inner grid lets the port and instance rows indent their radio buttons (left
        // inset 24 instead of 12) and size their columns independently of the server and driver
        // rows.
        JPanel panel = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        panel.setLayout( gbl );
        int gy = 0;
        {
            GridBagConstraints c;
            c = new GridBagConstraints();
            c.gridx = 0; c.gridy = gy; c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(12, 24, 0, 0);
            gbl.setConstraints(m_rdoPort, c);
            panel.add(m_rdoPort);

            c = new GridBagConstraints();
            c.gridx = 1; c.gridy = gy; c.anchor = GridBagConstraints.EAST; c.weightx = 1.0d; c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(12, 12, 0, 12);
            gbl.setConstraints(m_txtPort, c);
            panel.add(m_txtPort);
            gy++;

            c = new GridBagConstraints();
            c.gridx = 0; c.gridy = gy; c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(12, 24, 12, 0);
            gbl.setConstraints(m_rdoInstance, c);
            panel.add(m_rdoInstance);

            c = new GridBagConstraints();
            c.gridx = 1; c.gridy = gy; c.anchor = GridBagConstraints.EAST; c.weightx = 1.0d; c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(12, 12, 12, 12);
            gbl.setConstraints(m_txtInstance, c);
            panel.add(m_txtInstance);
        }
        gbc = new GridBagConstraints();
        gbc.gridx = 0; gbc.gridy = gridy; gbc.weightx = 1.0d; gbc.fill = GridBagConstraints.HORIZONTAL; gbc.gridwidth = GridBagConstraints.REMAINDER;
        gridBagLayout.setConstraints(panel, gbc);
        add(panel);
        gridy++;

        // The only component with weighty 1.0, so it takes all spare height and keeps the rows
        // above pinned to the top when the tab is taller than its content.
        JPanel eaterPanel = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 0; gbc.gridy = gridy; gbc.weightx = 1.0d; gbc.weighty = 1.0d; gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER; gbc.gridheight = GridBagConstraints.REMAINDER;
        gridBagLayout.setConstraints(eaterPanel, gbc);
        add(eaterPanel);
   }

    /**
     * Enables the target exactly while the source is selected; used both by the radio listeners
     * and after moveDataToView changes the selection.
     */
    private void enableComponent( JToggleButton source, JComponent target )
    {
        target.setEnabled( source.isSelected() );
    }

}
