/*
 * Swing modal dialog that creates a new authentication domain metadata object or edits an existing
 * one, depending on whether a domain is passed in. Both constructors build the widgets, ask the
 * server whether the current user is an administrator, and query the metadata model version before
 * any data exchange happens. The base dialog then drives doDataExchange(false) to load the known
 * domains and fill the fields, validateData to check the name, and doDataExchange(true) to write
 * the fields back. The outbound-only and trusted-only check boxes are hidden for models older than
 * 16 and otherwise linked, so that trusted-only can only be set together with outbound-only.
 */
package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurity;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.meta.SASOMI.IServer;
import com.ralnoro.metadata.remote.AuthenticationDomain;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdOMRConnection;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsRepositoryUtil;
import com.ralnoro.workspace.mgmt.MnemonicModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.omg.CORBA.StringHolder;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AuthenticationDomainDialog extends WAStandardDialog implements ItemListener
{
	/**
	 * Domain being edited; stays null in NEW mode until createDomain succeeds.
	 */
	protected 	AuthenticationDomain	m_domain;
	public static final int				NEW = 0;
	public static final int				EDIT = 1;
	/**
	 * Chosen once in the constructor and used to pick the help topic, the save path and whether a
	 * rename must be confirmed.
	 */
	protected	int						m_mode = NEW;
	/**
	 * Domains already in the context, used for the duplicate-name check; left null by the Dialog
	 * constructor and filled by doDataExchange(false).
	 */
	protected	List					m_domainList;
	/**
	 * Parent window, used as the owner of the error boxes shown by validateData.
	 */
	protected	Component				m_component;
	protected	String					m_strContext;
	protected	MdObjectStore			m_objectStore;
	
					// Widgets
	protected	JLabel					m_nameLabel;
	protected	JTextField				m_nameText;
	protected	JLabel					m_descLabel;
	protected	JTextField				m_descText;
	protected	JCheckBox				m_outBoundOnlyBox;
	protected	JCheckBox				m_trustedOnlyBox;
	/**
	 * Decides whether the outbound-only box can be changed; computed from the server's identity
	 * info during _initialize.
	 */
	protected	Boolean					m_isUserAdmin = false;
	/**
	 * Null until _layoutWidgets runs; both constructors call it before any data exchange, so the
	 * unboxing comparisons in doDataExchange and createDomain see a value.
	 */
	protected	Boolean					m_modelOlderThan16;

	private static final WAdminResource	bundle = WAdminResource.getBundle(AuthenticationDomainDialog.class);
	private static final long			serialVersionUID = 1L;
	
	/**
	 * Constructs a AuthenticationDomainDialog that creates a new Authentication Domain
	 * @param frame Parent frame
	 * @param objectStore Object store to create the AuthenticationDomain in
	 * @param strContext Context for AuthenticationDomain
	 */ 
	public AuthenticationDomainDialog (Frame frame, MdObjectStore objectStore, String strContext) {
		// A null domain makes the delegate constructor choose NEW mode.
		this (frame, objectStore, strContext, null, null);
	}

	/**
	 * Constructs a AuthenticationDomainDialog that creates a new Authentication Domain
	 * @param dialog Parent dialog
	 * @param objectStore Object store to create the AuthenticationDomain in
	 * @param strContext Context for AuthenticationDomain
	 */ 
	public AuthenticationDomainDialog (Dialog dialog, MdObjectStore objectStore, String strContext) {

		super (dialog, bundle.getString("AuthenticationDomainDialog.Title.txt"), true);
		m_component = dialog;
		m_objectStore = objectStore;
		m_strContext = strContext;
		m_mode = NEW;
		_initialize();
		_layoutWidgets();
	}		

	/**
	 * Constructs a AuthenticationDomainDialog 
	 * @param frame Parent frame
	 * @param objectStore Object store to create the AuthenticationDomain in 
	 * @param strContext Context for AuthenticationDomain
	 * @param domain AuthenticationDomain that is to be edited or null to create a new one
	 * @param domainList list of authentication domains in context
	 */ 
	public AuthenticationDomainDialog (Frame frame, MdObjectStore objectStore, String strContext, AuthenticationDomain domain, List domainList) {

		super (frame, bundle.getString("AuthenticationDomainDialog.Title.txt"), true);
		m_component = frame;
		m_objectStore = objectStore;
		m_strContext = strContext;
		m_domainList = domainList;
		m_domain = domain;
		// A non-null domain switches the dialog to EDIT, which changes the help topic, the save
		// path and the rename confirmation.
		m_mode = (domain == null ? NEW : EDIT);
		_initialize();
		_layoutWidgets();
	}
	
	/**
	 * When bSaveToModel is true, widget values are written to the model: NEW delegates to
	 * createDomain, while EDIT updates the existing domain and saves it. When false, the domain
	 * list is loaded if missing and, in EDIT, the fields are filled from the domain. A false
	 * return reports a failure that has already been logged or shown.
	 */
	protected boolean doDataExchange (boolean bSaveToModel) {

		if (bSaveToModel) {
			if (m_mode == NEW)
				return createDomain ();
			else if (m_mode == EDIT) {
				try {
	                m_domain.setName (m_nameText.getText().trim());
	                m_domain.setDesc (m_descText.getText().trim());
					// For older models, only the name and description are written, and the usage
					// version is left as it was.
					if (m_modelOlderThan16 == false) {
		                int outBoundOnly = m_outBoundOnlyBox.isSelected() ? 1 : 0;
		                m_domain.setOutboundOnly (outBoundOnly);
		                int trustedOnly = m_trustedOnlyBox.isSelected() ? 1 : 0; 
		                m_domain.setTrustedOnly (trustedOnly);
						// Usage version goes back to 1000000.0 when both boxes are clear and to
						// 1010000.0 when either is checked, matching what createDomain writes for
						// a new domain.
						if (m_outBoundOnlyBox.isSelected() == false && m_trustedOnlyBox.isSelected() == false)
							m_domain.setUsageVersion (1000000.0);
						else
							m_domain.setUsageVersion (1010000.0);
					}
	                m_domain.updateMetadataAll ();
	            } catch (RemoteException exc) {
	                Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
	                return false;
	            } catch (MdException exc) {
	                Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
	                return false;
	            }
			}
		} else {
            // The list is fetched only when the caller did not supply one, so a list passed to the
            // Frame constructor is used as is.
            if (m_domainList == null) {
                try {
                    int flags = 8456;
                    m_domainList = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset (m_objectStore, m_strContext, "AuthenticationDomain", flags, "");
                } catch (MdException exc) {
                    MessageUtil.displayMetadataExceptionMessage(exc, "Reading");
                    return false;
                } catch (RemoteException exc) {
                    Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
                    return false;
                }
            }
			if (m_mode == EDIT) {
                try {
                	m_nameText.setText (m_domain.getName());
                	m_descText.setText (m_domain.getDesc());
					if (m_modelOlderThan16 == false) {
	                	// A stored value of 1 checks the box, and any other value leaves it clear.
	                	Boolean outBoundOnly = (m_domain.getOutboundOnly() == 1);
	                	m_outBoundOnlyBox.setSelected (outBoundOnly);
	                	Boolean trustedOnly = (m_domain.getTrustedOnly() == 1);
	                	m_trustedOnlyBox.setSelected (trustedOnly);
					}
                } catch (RemoteException exc) {
                    Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
                    return false;
                }        				
			}
		}
		return true;
	}
	
	/**
	 * Creates and saves a new domain from the fields and returns false if the user backs out or
	 * the metadata write fails.
	 */
	private boolean createDomain()
	{
		try
		{
			String strReposType = WsRepositoryUtil.getRepositoryType( Workspace.getMdFactory(), m_strContext );
			// Outside a repository of type FOUNDATION (any case), the user must confirm; No is
			// preselected, and any answer but Yes, including closing the box, which returns -1,
			// cancels creation.
			if (strReposType.equalsIgnoreCase( "FOUNDATION" ) == false)
			{
				Object[] options = new Object[] { MnemonicModel.getLabelWithoutMnemonic( bundle.getString( "Common.Yes.txt" ) ), MnemonicModel.getLabelWithoutMnemonic( bundle.getString( "Common.No.txt" ) ) };
				String strMessage = bundle.getString( "AuthenticationDomainDialog.DomainInFoundationMessage.txt" );
				String strTitle = MnemonicModel.getLabelWithoutMnemonic( bundle.getString( "Common.Warning.txt" ) );

				int returnValue = JOptionPane.showOptionDialog( this, strMessage, strTitle, JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE, null, options, options[1] );

				if (returnValue != 0)
				{
					return false;
				}

			}
			// The domain is named from the trimmed name field and created in the context string
			// minus its first nine characters.
			m_domain = (AuthenticationDomain)Workspace.getMdFactory().createComplexMetadataObject (m_objectStore, null, m_nameText.getText().trim(),
				"AuthenticationDomain", m_strContext.substring(9));
			m_domain.setDesc (m_descText.getText().trim());
			m_domain.setPublicType ("AuthenticationDomain");
			// Starts at 1000000.0 and is raised to 1010000.0 below only when the model is 16 or
			// newer and at least one box is checked.
			m_domain.setUsageVersion (1000000.0);
			if (m_modelOlderThan16 == false) {
				int outBoundOnly = m_outBoundOnlyBox.isSelected() ? 1 : 0;
				m_domain.setOutboundOnly (outBoundOnly);
				int trustedOnly = m_trustedOnlyBox.isSelected() ? 1 : 0; 
				m_domain.setTrustedOnly (trustedOnly);
				if (m_outBoundOnlyBox.isSelected() || m_trustedOnlyBox.isSelected())
					m_domain.setUsageVersion (1010000.0);
			}
			m_domain.updateMetadataAll();
			return true;
		}
		catch (MdException exc)
		{
			MessageUtil.displayMetadataExceptionMessage (exc, "Writing");
			return false;
		}
		catch (RemoteException exc)
		{
			Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
			return false;
		}
	}

	/**
	 * Returns true only when the trimmed name is non-empty and, unless an edit keeps the same
	 * name, no listed domain already has it. Expects m_domainList to be filled by then.
	 */
	protected boolean validateData () {
	
		try	{
	        if (m_nameText.getText().trim().length() == 0) {
				JOptionPane.showMessageDialog(m_component,
					bundle.getString("GeneralPropertyView.NameFieldRequired.txt"),
					bundle.getString("Common.RequiredField.txt"),
					JOptionPane.ERROR_MESSAGE);
				return false;
			}
	        // Keeping the domain's own name, ignoring case, passes at once, so the domain is never
	        // matched against itself in the duplicate check below.
	        if (m_mode == EDIT && m_domain.getName().equalsIgnoreCase(m_nameText.getText().trim()))
	        	return true;
	        // ask to confirm name change
			if (m_mode == EDIT) {
		        String prompt = bundle.getString("AuthenticationDomainDialog.ConfirmationPrompt.txt");
		        String msgTitle = bundle.getString("AuthenticationDomainDialog.ConfirmationTitle.txt");
		        int response = MessageUtil.displayMessage(prompt, msgTitle, 3, 0);
		        // A response of 1 from the rename confirmation leaves the dialog open with nothing
		        // changed.
		        if (response == 1)
		        	return false;
			}
	        // make sure name doesn't already exist in this context
			for (int i = 0; i < m_domainList.size(); i++) {
				AuthenticationDomain domain = (AuthenticationDomain)m_domainList.get(i);
				// The comparison ignores case, so "Web" clashes with an existing "WEB".
				if (domain.getName().equalsIgnoreCase(m_nameText.getText().trim())) {
					JOptionPane.showMessageDialog(m_component,
						bundle.getString("AuthenticationDomainDialog.NameExistsError.txt"),
						bundle.getString("Common.Error.txt"),
						JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		} catch (RemoteException exc) {
            Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
            return false;
        }
		return true;
	}
	
	public	AuthenticationDomain	getAuthenticationDomain () {
		
		return m_domain;
	}

	/**
	 * Gives the same object as getAuthenticationDomain, typed as the general metadata root.
	 */
	public	Root	getMetadataObject () {
		
		return m_domain;
	}

	/**
	 * Sets the help topic from the mode and creates the widgets. Trusted-only starts disabled
	 * until outbound-only is checked, and the administrator lookup here costs a server round trip
	 * for each dialog built.
	 */
	protected void _initialize() {
		
		this.setHelpProduct( "templatedata" );
		if ( m_mode == AuthenticationDomainDialog.NEW )
		{
			this.setHelpTopic( "new_authdomain" );
		}
		else if ( m_mode == AuthenticationDomainDialog.EDIT )
		{
			this.setHelpTopic( "edit_authdomain" );					
		}	        				
	
		// Build widgets
		m_nameLabel = new JLabel (bundle.getString("AuthenticationDomainDialog.Name.txt"));
		m_nameText = new JTextField(25);
		m_descLabel = new JLabel (bundle.getString("AuthenticationDomainDialog.Description.txt"));
		m_descText = new JTextField(25);
		m_outBoundOnlyBox = new JCheckBox (bundle.getString("AuthenticationDomainDialog.OutBoundOnly.txt"));
		m_outBoundOnlyBox.addItemListener (this);
		m_trustedOnlyBox = new JCheckBox (bundle.getString("AuthenticationDomainDialog.TrustedOnly.txt"));
		m_trustedOnlyBox.addItemListener(this);
		m_trustedOnlyBox.setEnabled(false);
		m_isUserAdmin = isUserAdministrator ();
		setResizable(true);
	}

    /**
     * Lays out two rows with a label in column 0 and a text field in column 1 that absorbs extra
     * width. The check boxes go in a panel below, and the panel is shown only for models 16 or
     * newer.
     */
    protected void	_layoutWidgets() {

    	// Layout widgets
        javax.swing.JPanel main_panel = new JPanel();
        GridBagLayout gridBagLayout = new GridBagLayout();
        main_panel.setLayout(gridBagLayout);

        int gridy = 0;
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = gridy;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(12, 10, 0, 0);
        gridBagLayout.setConstraints(m_nameLabel, gbc);
        main_panel.add(m_nameLabel);

        gbc = new GridBagConstraints();	
        gbc.gridx = 1;
		gbc.gridy = gridy;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(12, 10, 0, 12);
		gridBagLayout.setConstraints(m_nameText, gbc);
		main_panel.add(m_nameText);

	    gridy++;
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = gridy;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(12, 10, 12, 0);
        gridBagLayout.setConstraints(m_descLabel, gbc);
        main_panel.add(m_descLabel);

        gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = gridy;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(12, 10, 12, 12);
		gridBagLayout.setConstraints(m_descText, gbc);
		main_panel.add(m_descText);

		JPanel checkBoxPanel = new JPanel (new FlowLayout(FlowLayout.LEFT));
		checkBoxPanel.add (m_outBoundOnlyBox);
		checkBoxPanel.add (m_trustedOnlyBox);
		// Brings the trusted box in line with the outbound box, and only administrators may change
		// outbound-only; a non-administrator therefore can change neither box.
		m_trustedOnlyBox.setEnabled (m_outBoundOnlyBox.isSelected());
		m_outBoundOnlyBox.setEnabled (m_isUserAdmin);
		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.add(main_panel, BorderLayout.CENTER);
		contentPanel.add(checkBoxPanel, BorderLayout.SOUTH);
		getContentPane().add(contentPanel);
		String modelVersion = getModelVersion();
		// The leading number of the version is compared, so a model version of 9 is older than
		// 16. An empty version from a failed lookup counts as older and hides the check boxes.
		m_modelOlderThan16 = !AuthenticationDomainsTableModel.isVersionAtLeast16(modelVersion);
		checkBoxPanel.setVisible (!m_modelOlderThan16);

	}

	/**
	 * Fires for either box. It keeps trusted-only enabled only while outbound-only is checked and
	 * clears trusted-only when outbound-only is cleared, so a saved domain never has trusted-only
	 * set without outbound-only.
	 */
	public void itemStateChanged (ItemEvent e) {
		
		e.getItemSelectable();
		m_trustedOnlyBox.setEnabled (m_outBoundOnlyBox.isSelected());
		if (m_outBoundOnlyBox.isSelected() == false)
			m_trustedOnlyBox.setSelected (false);
	}
								    
	/**
	 * Asks the security interface for identity info and scans its key/value rows for a UserClass
	 * entry. The user counts as an administrator when that value contains Unrestricted or
	 * IdentityAdmin, for example "Normal IdentityAdmin". No server handle, no match or any
	 * exception all give false, and the finally block releases the connection on every path.
	 */
	protected boolean isUserAdministrator () {

		IOMI iOmi = Workspace.getWorkspace().getCMRHandle();
		ISecurity_1_1 iSecurity = null;
		if (iOmi != null) { 
			VariableArray2dOfStringHolder returnInfo = new VariableArray2dOfStringHolder();
			String[][] parms = new String[0][];
			try {
				iSecurity = Workspace.getMdFactory().getConnection().MakeISecurityConnection(iOmi);
				iSecurity.GetInfo("GetIdentityInfo", "", parms, returnInfo);
				for (int i = 0; i < returnInfo.value.length; i++) {
		  			if (returnInfo.value[i][0].trim().equalsIgnoreCase("UserClass")) {
		  				String userClasses = returnInfo.value[i][1].trim();
		  				if (userClasses.indexOf("Unrestricted") != -1 || userClasses.indexOf("IdentityAdmin") != -1)
		  					return true;
		  			}
				}   
				return false;
			} 
			catch (Exception rePump) { 
				MessageUtil.displayMessage(rePump.getMessage(), 0); }
			finally { 
				closeISecurityConnection(iSecurity); }
		}
		return false;
	}

	/**
	 * Sends a ModelVersion status request and wraps the reply in a metadata root element so it
	 * parses as one XML document. It returns the text of the first ModelVersion element, or ""
	 * when that element has no text or any step throws, including when no ModelVersion element
	 * comes back.
	 */
	public static String getModelVersion() {
		
		String serverStatusOptions = "<ModelVersion/>";
		StringHolder serverStatusResponse = new StringHolder();
		IOMI iOmi = Workspace.getWorkspace().getCMRHandle();
		MdOMRConnection mworkspace =null;
		IServer iserver = null;
		try
		{
			mworkspace = Workspace.getMdFactory().getConnection();
			iserver = mworkspace.MakeIServerConnection(iOmi);
			iserver.Status(serverStatusOptions,serverStatusResponse,"");
			Document doc = Workspace.getMdFactory().getOMIUtil().parseXML ("<metadata>" + serverStatusResponse.value + "</metadata>");
			NodeList nodeList = doc.getElementsByTagName( "ModelVersion" );
			Node node = nodeList.item(0);
			NodeList childList = node.getChildNodes();
			Node childNode = childList.item(0);
			String modelVersion = "";
			if (childNode != null) {
				modelVersion = childNode.getNodeValue();
			}
			return modelVersion;
		}
		catch(RemoteException re)
		{
			Workspace.handleRemoteException(re);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Any exception from the release is swallowed, so cleanup in a finally block never replaces
	 * the caller's result.
	 */
	private static void closeISecurityConnection(ISecurity secureConnection) {
		
		try	{
			secureConnection._release();
			secureConnection = null;
		} catch (Exception ignore){}
	}
}
