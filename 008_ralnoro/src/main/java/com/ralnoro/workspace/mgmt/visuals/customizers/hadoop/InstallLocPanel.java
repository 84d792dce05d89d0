/*
 * Provides a wizard tab with one labelled text field for the connection property whose name
 * matches INSTALL_PROPNAME, compared ignoring case throughout. The constructor takes the label
 * text and default value from the matching entry in the supplied property list, or falls back to a
 * bundle key and an empty string, and then builds and lays out the widgets. moveDataToView fills
 * the field from the connection's current properties. moveDataToStore writes the trimmed text back
 * by updating, creating or deleting the property. createFinishString turns the entry into a
 * summary line.
 */
package com.ralnoro.workspace.mgmt.visuals.customizers.hadoop;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.SASClientConnection;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDescriptionWizardTab;
import com.ralnoro.workspace.mgmt.visuals.PrototypeUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Allows a user to enter the Install Location property.
 *
 */
public class InstallLocPanel extends WsDescriptionWizardTab
{
	private SASClientConnection m_connection;
	private String m_strReposID;
	private List<Property> m_lstProperties;
	/**
	 * moveDataToView acts on this only when it is 0, which shows the default value, or 1, which
	 * shows an empty field; it stays -1 only until the constructor assigns it.
	 */
	private int m_iViewType = -1;
	/**
	 * Label text resolved through the template bundle; initialize appends a colon to it.
	 */
	private String m_strName;
	private String m_strDefaultValue;

	/** The name of the Install Location property. */ 
	private static final String INSTALL_PROPNAME = "INSTALL"; //$NON-NLS-1$

	private JLabel m_lblInstallLoc;
	private WATextField m_txtInstallLoc;

	// The <code>m_bundle</code> variable is the property bundle associated with this panel.
	protected static final WAdminResource m_bundle = new WAdminResource(InstallLocPanel.class);

	// The <code>m_templBundle</code> variable is the property bundle associated with the UI .xml template.
	protected static final WAdminResource m_templBundle = new WAdminResource("com.ralnoro.workspace.visuals.res.PropertyBundle"); //$NON-NLS-1$

	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructor displays the Install Location panel.  The constructor calls initialize and layoutWidgets.
	 * 
	 * @param connection - the SASClientConnection(ServerComponent) for which you will be entering properties.
	 * @param reposID - the repository ID where you will save properies to.
	 * @param propertyList - the list of properties available for the panel.
	 * @param viewType - flag which indicates whether the view is for Edit or Create.
	 */
	public InstallLocPanel(final SASClientConnection connection, final String reposID, final List<Property> propertyList,
						   final int viewType)
	{
		this.m_connection = connection;
		this.m_strReposID = reposID;
		this.m_lstProperties = propertyList;
		this.m_iViewType = viewType;

		try
		{
			// Stops at the first matching entry; that property's getName result is used as a key
			// into the template bundle, not shown directly.
			for(int i = 0; i < this.m_lstProperties.size(); i++)
			{
				Property property = this.m_lstProperties.get(i);
				if(property.getPropertyName().equalsIgnoreCase(InstallLocPanel.INSTALL_PROPNAME))
				{
					this.m_strName = InstallLocPanel.m_templBundle.getString(property.getName());
					this.m_strDefaultValue = property.getDefaultValue();

					break;
				}
			}
		}
		catch(RemoteException exc)
		{
			// A remote failure is only logged; name and default stay null, so the fallback below
			// applies.
			Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
		}

		// Apply some default values if property is missing.
		if(this.m_strName == null && this.m_strDefaultValue == null)
		{
			// Runs only when both values are still null, for example when the list has no matching
			// property or the scan failed before reaching it.
			this.m_strName = InstallLocPanel.m_templBundle.getString("Connection.Hadoop.Property.InstallLocation.Desc.xmlKey.txt"); //$NON-NLS-1$
			this.m_strDefaultValue = ""; //$NON-NLS-1$
		}

		// Order matters: initialize creates the label from m_strName, so the name must already be
		// resolved, and layoutWidgets adds the widgets that initialize creates.
		this.initialize();
		this.layoutWidgets();
	}

	public void moveDataToStore()
	{
		try
		{
			// Trimming makes whitespace-only input count as empty, which removes the property
			// instead of storing blanks.
			String strValue = this.m_txtInstallLoc.getText().trim();
			Property propPrototype = null;

			// The prototype comes from the panel's own list, not from the connection, and is used
			// only when a new property has to be created.
			for(int i = 0; i < this.m_lstProperties.size(); i++)
			{
				Property property = this.m_lstProperties.get(i);
				if(property.getPropertyName().equalsIgnoreCase(InstallLocPanel.INSTALL_PROPNAME))
				{
					propPrototype = property;

					break;
				}
			}

			// Replace or remove
			if(strValue.length() == 0)
			{
				// Empty input removes the first matching property from the connection and deletes
				// it; if none exists, nothing changes.
				List<Property> lstProperties = this.m_connection.getProperties();

				for(int i = 0; i < lstProperties.size(); i++)
				{
					Property property = lstProperties.get(i);
					if(property.getPropertyName().equalsIgnoreCase(InstallLocPanel.INSTALL_PROPNAME))
					{
						this.m_connection.getProperties().remove(property);
						PrototypeUtil.deleteProperty(property);

						return;
					}
				}
			}
			else
			{
				boolean bPropertyFound = false;
				List<Property> lstProperties = this.m_connection.getProperties();

				for(int i = 0; i < lstProperties.size(); i++)
				{
					Property property = lstProperties.get(i);
					if(property.getPropertyName().equalsIgnoreCase(InstallLocPanel.INSTALL_PROPNAME))
					{
						// Only a case-insensitive difference triggers an update, so changing
						// "/opt/Hadoop" to "/opt/hadoop" leaves the stored value as it was.
						if(!strValue.equalsIgnoreCase(property.getDefaultValue()))
							property.setDefaultValue(strValue);

						bPropertyFound = true;
						break;
					}
				}

				if(!bPropertyFound)
				{
					// No existing property: a new one is built from the prototype in the
					// connection's object store and repository, then given the value and appended.
					Property property = PrototypeUtil.createProperty(propPrototype, (MdObjectStore)this.m_connection.getObjectStore(),
																	 this.m_strReposID);

					property.setDefaultValue(strValue);
					this.m_connection.getProperties().add(property);
				}

				return;
			}
		}
		catch(MdException exc)
		{
			// Failures are logged and not rethrown, so callers see no error from this method.
			Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
		}
		catch(RemoteException exc)
		{
			Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
		}
	}

	public void moveDataToView()
	{
		try
		{
			// An existing value on the connection takes precedence; the return skips the view-type
			// defaults below.
			List<Property> lstProperties = this.m_connection.getProperties();

			for(int i = 0; i < lstProperties.size(); i++)
			{
				Property property = lstProperties.get(i);
				if(property.getPropertyName().equalsIgnoreCase(InstallLocPanel.INSTALL_PROPNAME))
				{
					this.m_txtInstallLoc.setText(property.getDefaultValue());

					return;
				}
			}
		}
		catch(MdException exc)
		{
			Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
		}
		catch(RemoteException exc)
		{
			Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
		}

		// Reached only when no matching property was found or the lookup failed; other view types
		// leave the field text unchanged.
		if(this.m_iViewType == 0)
			this.m_txtInstallLoc.setText(this.m_strDefaultValue);
		else if(this.m_iViewType == 1)
			this.m_txtInstallLoc.setText(""); //$NON-NLS-1$
	}

	public String createFinishString()
	{
		// Empty input yields an empty string, so the summary leaves this entry out.
		if(this.m_txtInstallLoc.getText().trim().length() == 0)
			return new String();

		// With m_strName "Loc" and field text " /x ", this returns "Loc:\n\t/x\n".
		return this.m_strName + ":\n\t" + this.m_txtInstallLoc.getText().trim() + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected void initialize()
	{
		this.m_lblInstallLoc = new JLabel(this.m_strName + ":"); //$NON-NLS-1$
		this.m_txtInstallLoc = new WATextField(20);
	}

	protected void layoutWidgets()
	{
		GridBagLayout gridBagLayout = new GridBagLayout();
		this.setLayout(gridBagLayout);
		int gridy = 0;
		GridBagConstraints gbc;

		// label - field
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = gridy;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 0, 0, 0);
		gridBagLayout.setConstraints(this.m_lblInstallLoc, gbc);
		add(this.m_lblInstallLoc);

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = gridy;
		// Only the field column takes extra width; the label keeps its natural size, and there is
		// a 12-pixel gap between them.
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 12, 0, 0);
		gridBagLayout.setConstraints(this.m_txtInstallLoc, gbc);
		add(this.m_txtInstallLoc);

		// spacer
		gridy++;
		// The spacer takes all remaining rows and columns with full weight, which keeps the label
		// and field pinned to the top of the panel.
		JPanel eaterPanel = new JPanel();
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = gridy;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gridBagLayout.setConstraints(eaterPanel, gbc);
		add(eaterPanel);
	}
}
