/*
 * Edits how an SAP HANA connection's metadata properties choose one of three ways to connect:
 * server login properties, an ODBC DSN, or a NOPROMPT connection string. The host wizard calls
 * moveDataToView to load the connection's existing properties into three grouped radio options. It
 * then calls validateData to check that the chosen option has a value, and moveDataToStore to
 * rewrite the property list to match. Server properties are edited in a separate modal dialog,
 * whose panel is kept so that createFinishString can include its summary. Each radio button
 * enables only its own companion widget.
 */
package com.ralnoro.workspace.mgmt.visuals.customizers.dbms;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.SASClientConnection;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDescriptionWizardTab;
import com.ralnoro.workspace.mgmt.visuals.PropertiesPropertyView;
import com.ralnoro.workspace.mgmt.visuals.PrototypeUtil;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implements the connection details panel for an SAP HANA database connection. This is the panel which allows
 * users to either use an ODBC DSN name, use the Server login properties, or set NOPROMPT
 * in order to connect to the DBMS. 
 * 
 * @see WsDescriptionWizardTab
 */
public class SAPHANAConnectionPanel extends WsDescriptionWizardTab {

	/**
	 * Metadata connection whose property list is read and rewritten by the data-transfer methods.
	 */
	private SASClientConnection m_connection;
	private String m_strReposID;
	/**
	 * Property prototypes from which new DSN or NOPROMPT properties are created when the
	 * connection has none.
	 */
	private List<Property> m_lstProperties;
	
	private JRadioButton m_rdoServer;
	private JButton m_btnServer;
	private JRadioButton m_rdoODBC;
	private WATextField m_txtODBC;
	private JRadioButton m_rdoConnection;
	private WATextField m_txtConnection;
	/**
	 * Stays null until the options dialog is opened; each opening replaces it with a fresh panel.
	 */
	private SAPHANAServerPanel m_pnlServer;
	
	/**
	 * Supplies the localized names, descriptions and group names of the connection properties.
	 */
	protected static final WAdminResource templBundle = new WAdminResource("com.ralnoro.svcs.metadata.mgmt.impl.repository.data.ResourceTemplates.Resources"); //$NON-NLS-1$
	/**
	 * Supplies format patterns and common UI strings such as required-field messages and button
	 * labels.
	 */
	protected static final WAdminResource uigenBundle = new WAdminResource(PropertiesPropertyView.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance for the given SAS connection to an SAP HANA database.
	 *
	 * @param connection the metadata connection that represents the SAP HANA database.
	 * @param reposID  the ID of the repository in which to create new properties.
	 * @param propertyList the list of property prototypes used to create new properties.
	 */
	public SAPHANAConnectionPanel(SASClientConnection connection, String reposID, List<Property> propertyList) {
		m_connection = connection;
		m_strReposID = reposID;
		m_lstProperties = propertyList;
		
		// Widgets must exist before layoutWidgets adds them to the grid; the property values are
		// loaded later by moveDataToView, not here.
		initialize();
		layoutWidgets();
	}

	/**
	 * @see WsDescriptionWizardTab#moveDataToStore()
	 */
	@Override
	public void moveDataToStore() throws MdException, RemoteException {

		List<Property> lstProperties = m_connection.getProperties();

		// With DSN or NOPROMPT chosen, every server-login property is removed; decrementing i
		// after each removal rechecks the element that shifted into the freed slot.
		if(! m_rdoServer.isSelected()) {
			// delete all properties other than DSN and NOPROMPT
			for(int i = 0; i < lstProperties.size(); i++) {
				Property prop = lstProperties.get(i);
				if(! prop.getPropertyName().equalsIgnoreCase("DSN") && ! prop.getPropertyName().equalsIgnoreCase("NOPROMPT")) { //$NON-NLS-1$  //$NON-NLS-2$
					lstProperties.remove(prop);
					PrototypeUtil.deleteProperty(prop);
					i--;
				}
			}
		}
		
		// After the pruning above, the list holds at most DSN and NOPROMPT entries.
		if(m_rdoODBC.isSelected()) {
			// check whether DSN is even in the list
			for(Property prop : lstProperties) {
				if(prop.getPropertyName().equalsIgnoreCase("DSN")) { //$NON-NLS-1$
					// An existing DSN is updated in place and the method returns. The comparison
					// ignores case, so changing only the letter case (e.g. "Prod" to "prod")
					// writes nothing.
					if (prop.getDefaultValue().equalsIgnoreCase(m_txtODBC.getText().trim())) {
						// nothing to do
						return;
					}
					
					prop.setDefaultValue(m_txtODBC.getText().trim());
					return;
				}
			}
			
			// delete all current properties
			for(int i = 0; i < lstProperties.size(); i--, i++) {
				Property prop = lstProperties.get(i);
				lstProperties.remove(prop);
				PrototypeUtil.deleteProperty(prop);
			}
			lstProperties.clear();
			
			// get the DSN prototype
			Property propPrototype = null;
			Iterator<Property> it = m_lstProperties.iterator();
			while(it.hasNext()) {
				Property prop = it.next();
				if(prop.getPropertyName().equalsIgnoreCase("DSN")) { //$NON-NLS-1$
					propPrototype = prop;
					break;
				}
			}
			
			// The new property is created in the connection's object store and repository from the
			// DSN prototype found in the list passed to the constructor.
			Property p = PrototypeUtil.createProperty(propPrototype, (MdObjectStore) m_connection.getObjectStore(), m_strReposID);
			p.setDefaultValue(m_txtODBC.getText().trim());
			lstProperties.add(p);
		}
		else if(m_rdoConnection.isSelected()) {
			// check whether NOPROMPT is even in the list
			for(Property prop : lstProperties) {
				// Mirrors the DSN branch: an existing NOPROMPT property is updated in place unless
				// its value already matches, ignoring case.
				if(prop.getPropertyName().equalsIgnoreCase("NOPROMPT")) { //$NON-NLS-1$
					if (prop.getDefaultValue().equalsIgnoreCase(m_txtConnection.getText().trim())) {
						// nothing to do
						return;
					}
					
					prop.setDefaultValue(m_txtConnection.getText().trim());
					return;
				}
			}
			
			// delete all current properties
			for(int i = 0; i < lstProperties.size(); i--, i++) {
				Property prop = lstProperties.get(i);
				lstProperties.remove(prop);
				PrototypeUtil.deleteProperty(prop);
			}
			lstProperties.clear();
			
			// get the NOPROMPT prototype
			Property propPrototype = null;
			Iterator<Property> it = m_lstProperties.iterator();
			while(it.hasNext()) {
				Property prop = it.next();
				if(prop.getPropertyName().equalsIgnoreCase("NOPROMPT")) { //$NON-NLS-1$
					propPrototype = prop;
					break;
				}
			}
			
			Property p = PrototypeUtil.createProperty(propPrototype, (MdObjectStore) m_connection.getObjectStore(), m_strReposID);
			p.setDefaultValue(m_txtConnection.getText().trim());
			lstProperties.add(p);
		}
		else {
			// The server option was chosen, so DSN and NOPROMPT entries are deleted and the
			// server-login properties are left as they are.
			for(int i = 0; i < lstProperties.size(); i++) {
				Property prop = lstProperties.get(i);
				if(prop.getPropertyName().equalsIgnoreCase("DSN")  //$NON-NLS-1$
						|| prop.getPropertyName().equalsIgnoreCase("NOPROMPT")) { //$NON-NLS-1$
					m_connection.getProperties().remove(prop);
					PrototypeUtil.deleteProperty(prop);
					i--;
				}
			}
		}
	}

	/**
	 * @see WsDescriptionWizardTab#moveDataToView()
	 */
	@Override
	public void moveDataToView() throws MdException, RemoteException {
		// copy in the existing property values
		List<Property> lstProperties = m_connection.getProperties();
		// The first DSN or NOPROMPT property found decides which option is selected. If neither
		// exists, the server option stays selected, as set in initialize.
		Iterator<Property> iter = lstProperties.iterator();
		while(iter.hasNext()) {
			Property prop = iter.next();
			if(prop.getPropertyName().equalsIgnoreCase("DSN")) //$NON-NLS-1$
			{
				m_txtODBC.setText(prop.getDefaultValue());
				m_rdoODBC.setSelected(true);
				break;
			}
			else if(prop.getPropertyName().equalsIgnoreCase("NOPROMPT")) //$NON-NLS-1$
			{
				m_txtConnection.setText(prop.getDefaultValue());
				m_rdoConnection.setSelected(true);
				break;
			}
		}

		// Called explicitly because the change listeners fire only when a selection changes.
		// Without these calls, the unselected text fields would stay enabled when the server
		// option remains the default.
		enableComponent(m_rdoServer, m_btnServer);
		enableComponent(m_rdoODBC, m_txtODBC);
		enableComponent(m_rdoConnection, m_txtConnection);
	}

	/**
	 * @see WsDescriptionWizardTab#validateData()
	 */
	@Override
	public boolean validateData() {
		// make sure the selected option has a value
		if(m_rdoODBC.isSelected()) {
			// Blank or whitespace-only input counts as missing, matching the trimming done in
			// moveDataToStore.
			if(m_txtODBC.getText().trim().length() == 0) {
				String strMsg = uigenBundle.formatString("PropertiesPropertyView.FieldIsRequired.fmt.txt", //$NON-NLS-1$
						templBundle.getString(
								"Connection.DBMS.Property.DSN.Name.xmlKey.txt")); //$NON-NLS-1$
				String strTitle = uigenBundle.getString("Common.RequiredField.txt"); //$NON-NLS-1$
				MessageUtil.displayMessage(strMsg, strTitle, JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else if(m_rdoConnection.isSelected()) {
			if(m_txtConnection.getText().trim().length() == 0) {
				String strMsg = uigenBundle.formatString("PropertiesPropertyView.FieldIsRequired.fmt.txt", //$NON-NLS-1$
						templBundle.getString(
								"Connection.DBMS.Property.NOPROMPT.Name.xmlKey.txt")); //$NON-NLS-1$
				String strTitle = uigenBundle.getString("Common.RequiredField.txt"); //$NON-NLS-1$
				MessageUtil.displayMessage(strMsg, strTitle, JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			// check that the SERVER property exists, but not server connectivity
			try {
				// Only the presence of a SERVER property is checked; its value and whether the
				// server is reachable are not.
				boolean bServerFound = false;
				List<Property> lstProperties = m_connection.getProperties();
				Iterator<Property> iter = lstProperties.iterator();
				while(iter.hasNext()) {
					Property prop = iter.next();
					if(prop.getPropertyName().equalsIgnoreCase("SERVER")) { //$NON-NLS-1$
						bServerFound = true;
					}
				}
				
				if(! bServerFound) {
					String strMsg = uigenBundle.formatString("PropertiesPropertyView.SelectOneFieldInGroup.fmt.txt", //$NON-NLS-1$
							templBundle.getString("Connection.DBMS.PropertyGroup.SRV.Name.xmlKey.txt")); //$NON-NLS-1$
					String strTitle = uigenBundle.getString("Common.RequiredField.txt"); //$NON-NLS-1$
					MessageUtil.displayMessage(strMsg, strTitle, JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			catch (RemoteException exc) {
				// A failure to read the properties is logged, and the page is still accepted.
				Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
				return true;
			}
			catch (MdException exc) {
				Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
				return true;
			}
		}
		return true;
	}



	/**
	 * @see WsDescriptionWizardTab#createFinishString()
	 */
	@Override
	public String createFinishString() {
		String strFinish = ""; //$NON-NLS-1$
		
		// The server summary is included only if the options dialog was opened while this panel
		// existed.
		if(m_pnlServer != null)
			strFinish += m_pnlServer.createFinishString();
		
		// for DSN, NOPROMPT, include property name and value
		try {
			List<Property> lstProperties = m_connection.getProperties();
			Iterator<Property> iter = lstProperties.iterator();
			while(iter.hasNext()) {
				Property prop = iter.next();
				if(prop.getPropertyName().equalsIgnoreCase("DSN") //$NON-NLS-1$
					|| prop.getPropertyName().equalsIgnoreCase("NOPROMPT")) { //$NON-NLS-1$
					
					// Each entry is its localized label, looked up by the property's getName
					// rather than getPropertyName and formatted with the label-colon pattern,
					// followed by a newline, a tab, the value and a newline.
					strFinish += uigenBundle.formatString(
							"PropertiesPropertyView.LabelColon.fmt", //$NON-NLS-1$
							templBundle.getString(prop.getName())) + "\n\t" + prop.getDefaultValue() + "\n"; //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
				}
			}
		}
		catch (RemoteException exc) {
			// On a read failure, the summary built so far is returned after logging.
			Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
		}
		catch (MdException exc) {
			Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
		}
		return strFinish;
	}

	/**
	 * Called when the user wants to configure the server options/parameters. This method will launch the
	 * configuration panel for server parameters.
	 */
	private void onOptions()
	{
		Component topWindow = getTopLevelAncestor();
		WAPropertyDialog d = null;
		// The dialog is modal and is parented to whichever kind of top-level window holds this
		// panel.
		if(topWindow instanceof Frame) {
			d = new WAPropertyDialog((Frame) topWindow, uigenBundle.formatString(
					"PropertiesPropertyView.GroupOptionsTitle.fmt.txt",  //$NON-NLS-1$
					templBundle.getString("Connection.DBMS.PropertyGroup.SRV.Name.xmlKey.txt")), true);  //$NON-NLS-1$
		}
		else if(topWindow instanceof Dialog) {
			d = new WAPropertyDialog((Dialog) topWindow, uigenBundle.formatString(
					"PropertiesPropertyView.GroupOptionsTitle.fmt.txt",  //$NON-NLS-1$
					templBundle.getString("Connection.DBMS.PropertyGroup.SRV.Name.xmlKey.txt")), true); //$NON-NLS-1$
		}
		
		// The new server panel edits the same connection and repository, and is stored for the
		// finish summary.
		m_pnlServer = new SAPHANAServerPanel(m_connection, m_strReposID);
		d.setMainPanel(m_pnlServer);
		d.pack();
		d.show();
	}

	/**
	 * Creates an instance of each widget on the form.
	 */
	protected void initialize()
	{
		// Server configuration and properties
		m_rdoServer= new JRadioButton(uigenBundle.formatString("PropertiesPropertyView.LabelColon.fmt", //$NON-NLS-1$
				templBundle.getString("Connection.DBMS.PropertyGroup.SRV.Name.xmlKey.txt"))); //$NON-NLS-1$
		// The server option is the default until moveDataToView finds a DSN or NOPROMPT property.
		m_rdoServer.setSelected(true);
		
		m_btnServer = new JButton(uigenBundle.getString("Common.Options....txt")); //$NON-NLS-1$
		// Each radio button's listener enables its companion widget only while that button is
		// selected.
		m_rdoServer.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				enableComponent(m_rdoServer, m_btnServer);
			}
		});

		m_btnServer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				onOptions();
			}
		});

		// ODBC DSN name property
		m_rdoODBC = new JRadioButton(uigenBundle.formatString("PropertiesPropertyView.LabelColon.fmt",  //$NON-NLS-1$
				templBundle.getString("Connection.DBMS.Property.DSN.Name.xmlKey.txt"))); //$NON-NLS-1$
		m_txtODBC = new WATextField();
		m_txtODBC.setToolTipText(templBundle.getString("Connection.DBMS.Property.DSN.Desc.xmlKey.txt")); //$NON-NLS-1$
		m_rdoODBC.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				enableComponent(m_rdoODBC, m_txtODBC);
			}
		});

		// NOPROMPT connection properties
		m_rdoConnection = new JRadioButton(uigenBundle.formatString("PropertiesPropertyView.LabelColon.fmt",  //$NON-NLS-1$
				templBundle.getString("Connection.DBMS.Property.NOPROMPT.Name.xmlKey.txt"))); //$NON-NLS-1$
		m_txtConnection = new WATextField();
		m_txtConnection.setToolTipText(templBundle.getString("Connection.DBMS.Property.NOPROMPT.Desc.xmlKey.txt")); //$NON-NLS-1$
		m_rdoConnection.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				enableComponent(m_rdoConnection, m_txtConnection);
			}
		});
		
		// The group makes the three options mutually exclusive, so selecting one clears the others
		// and fires their change listeners.
		ButtonGroup grpConnection = new ButtonGroup();
		grpConnection.add(m_rdoServer);
		grpConnection.add(m_rdoODBC);
		grpConnection.add(m_rdoConnection);
	}

	/**
	 * Positions the components on the panel using a grid bag layout.
	 */
	protected void layoutWidgets(){

		// Uses two columns: radio buttons on the left, and their button or text field on the
		// right. Rows after the first get a 12-pixel top gap, and the right column gets a 12-pixel
		// left gap.
		GridBagLayout g = new GridBagLayout();
	    setLayout(g);
		GridBagConstraints gbc = null;
		int iRow = 0;
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0; gbc.gridy = iRow; gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 0, 0, 0);
		g.setConstraints(m_rdoServer, gbc);
		add(m_rdoServer);

		gbc = new GridBagConstraints();
		gbc.gridx = 1; gbc.gridy = iRow; gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(0, 12, 0, 0);
		g.setConstraints(m_btnServer, gbc);
		add(m_btnServer);
		
		iRow++;
		gbc = new GridBagConstraints();
		gbc.gridx = 0; gbc.gridy = iRow; gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(12, 0, 0, 0);
		g.setConstraints(m_rdoODBC, gbc);
		add(m_rdoODBC);

		gbc = new GridBagConstraints();
		// The text fields take all extra horizontal space, so they widen with the panel.
		gbc.gridx = 1; gbc.gridy = iRow; gbc.weightx = 1.0; gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(12, 12, 0, 0);
		g.setConstraints(m_txtODBC, gbc);
		add(m_txtODBC);

		iRow++;
		gbc = new GridBagConstraints();
		gbc.gridx = 0; gbc.gridy = iRow; gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(12, 0, 0, 0);
		g.setConstraints(m_rdoConnection, gbc);
		add(m_rdoConnection);

		gbc = new GridBagConstraints();
		gbc.gridx = 1; gbc.gridy = iRow; gbc.weightx = 1.0; gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(12, 12, 0, 0);
		g.setConstraints(m_txtConnection, gbc);
		add(m_txtConnection);

		// Add an empty panel to absorb free space
		iRow++;
		// The filler gets every remaining row and column with full weight, which keeps the option
		// rows packed at the top left.
		JPanel pnlEater= new JPanel();
		gbc = new GridBagConstraints();
		gbc.gridx = 0; gbc.gridy = iRow; gbc.weightx = 1.0; gbc.weighty = 1.0; gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = GridBagConstraints.REMAINDER; gbc.gridheight = GridBagConstraints.REMAINDER;
		g.setConstraints(pnlEater, gbc);
		add(pnlEater);
	}

	/**
	 * Enables the target exactly when the toggle button is selected, and disables it otherwise.
	 */
	private void enableComponent(JToggleButton sourceButton, JComponent target) {
		target.setEnabled(sourceButton.isSelected());
	}
}
