/*
 * Provides a wizard tab that turns a SIGNER property on a client connection on or off, with its
 * value taken from a key registration service's connection URI found in metadata. moveDataToView
 * queries the metadata server for that service's TCPIPConnection, builds the URI shown in a
 * read-only field, and sets the check box from whether the connection already has a SIGNER
 * property. moveDataToStore writes the choice back: it removes the property when unchecked, or
 * updates it or creates it from the prototype list when checked. For a SASIOLA deployed component
 * held by the wizard, it also replaces the server's extensions with a text analytics binary
 * location read from a vacommon software component. createFinishString summarizes the choice for
 * the wizard's finish page.
 */
package com.ralnoro.workspace.mgmt.visuals.customizers.lasr;

import com.ralnoro.metadata.remote.Extension;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.SASClientConnection;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDescriptionWizardTab;
import com.ralnoro.workspace.mgmt.visuals.PrototypeUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class SignerPanel extends WsDescriptionWizardTab {
	
    /**
     * Connection whose Properties list gains or loses the SIGNER property; it also supplies the
     * object store and repository ID used by the metadata queries.
     */
    private SASClientConnection m_connection;
    private String 				m_strReposID;
    /**
     * Property prototypes; the first one named SIGNER (any case) is the template used when a new
     * SIGNER property must be created.
     */
    private List<Property>      m_lstProperties;

    private JCheckBox m_chkSigner;
    /**
     * Set read-only in initialize, so its text only comes from the discovered service URI; its
     * enabled state follows the check box through onEnableURI.
     */
    private WATextField   m_txtSigner;

    protected static final WAdminResource m_bundle = new WAdminResource(SignerPanel.class);
    protected static final WAdminResource templBundle = new WAdminResource("com.ralnoro.workspace.visuals.res.PropertyBundle");

    private static final long serialVersionUID = 1L;

    public SignerPanel(SASClientConnection connection, String reposID, List<Property> propertyList) {
        m_connection 	= connection;
        m_strReposID 	= reposID;
        m_lstProperties = propertyList;
        
        // initialize must run before layoutWidgets, because layout adds the check box and text
        // field that initialize creates.
        initialize();

        layoutWidgets();
    }
   
	/**
	 * MdException and RemoteException are logged and swallowed, so a failure part way leaves any
	 * earlier changes, such as deleted extensions, in place without stopping the wizard.
	 */
	public void moveDataToStore() {
		try {
			// The extension step runs only when the connection's FQID contains '$' and the panel
			// sits in a WAWizardDialog, which holds the deployed ServerComponent under the key
			// "DeployedComponent".
			if (m_connection.getFQID().indexOf('$') != -1 && getTopLevelAncestor() instanceof WAWizardDialog) {
				WAWizardDialog wizard = (WAWizardDialog)getTopLevelAncestor();
				ServerComponent server = (ServerComponent)wizard.getWizardData("DeployedComponent");
				if (server.getClassIdentifier().equalsIgnoreCase("SASIOLA")) {
					for(int i=0; i<server.getExtensions().size(); i--, i++) {
						Extension ext = (Extension) server.getExtensions().get(i);
						Workspace.getMdFactory().deleteMetadataObject(ext);
					}
					// SMP mode comes from the server's SMPMODE property: a default value of "1"
					// selects the SMP location, and any other value or a missing property selects
					// the MPP one.
					boolean bIsSMP = false;
					List<Property> properties = server.getProperties();
					for (Property p : properties) {
						if (p.getPropertyName().equalsIgnoreCase("SMPMODE")) {
							bIsSMP = p.getDefaultValue().equalsIgnoreCase("1");
							break;
						}
					}

					// Each entry is {name, desc, value}. Only the entry for the current mode is
					// copied, under the shared name VA.TextAnalyticsBinaryLocation; for example,
					// with SMPMODE=1 an SMP entry valued "/opt/x" becomes one extension valued
					// "/opt/x" and the MPP entry is skipped.
					List<String[]> exts = getExtendedAttributes();
					for (int i=0; i<exts.size(); i++) {
						if (bIsSMP) {
							if (exts.get(i)[0].equalsIgnoreCase("VA.TextAnalyticsSMPBinaryLocation")) {
								Extension ext = (Extension)Workspace.getMdFactory().createComplexMetadataObject((MdObjectStore)m_connection.getObjectStore(), null, "Extension", "Extension", m_strReposID.substring(9));
								ext.setName("VA.TextAnalyticsBinaryLocation", 1);
								ext.setDesc(exts.get(i)[1], 1);
								ext.setValue(exts.get(i)[2], 1);
								server.getExtensions().add(ext);
							}
						} else {
							if (exts.get(i)[0].equalsIgnoreCase("VA.TextAnalyticsMPPBinaryLocation")) {
								Extension ext = (Extension)Workspace.getMdFactory().createComplexMetadataObject((MdObjectStore)m_connection.getObjectStore(), null, "Extension", "Extension", m_strReposID.substring(9));
								ext.setName("VA.TextAnalyticsBinaryLocation", 1);
								ext.setDesc(exts.get(i)[1], 1);
								ext.setValue(exts.get(i)[2], 1);
								server.getExtensions().add(ext);
							}
						}
					}
				}
			}

			
			String strSignerValue = m_txtSigner.getText();
			// Stays null when no prototype named SIGNER is in the list; the create path below then
			// passes null to PrototypeUtil.createProperty.
			Property signerProp = null;
			
			// get the signer property prototype
			for (int i = 0; i < m_lstProperties.size(); i++)
			{
				Property prop = m_lstProperties.get(i);
				if (prop.getPropertyName().equalsIgnoreCase("SIGNER"))
				{
					signerProp = prop;
					break;
				}
			}
			
        	// When unchecked, only the first SIGNER property on the connection is taken out of the
        	// list and deleted from metadata; nothing happens if there is none.
        	if (!m_chkSigner.isSelected()) 
            {
                List<Property> lstProperties = m_connection.getProperties();
                for (int propIndex=0; propIndex < lstProperties.size(); propIndex++) 
                {
                    Property property = (Property)lstProperties.get(propIndex);
                    if (property.getPropertyName().equalsIgnoreCase("SIGNER")) 
                    {
                        m_connection.getProperties().remove(property);
                        PrototypeUtil.deleteProperty(property);
                        // Leaving the loop right after the removal keeps the index from running
                        // over the shortened list.
                        break;
                    }
                }
            } 
        	else
        	{
                boolean bPropertyFound = false;
                List<Property> lstProperties = m_connection.getProperties();
                for (int propIndex=0; propIndex < lstProperties.size(); propIndex++) 
                {
                    Property property = (Property)lstProperties.get(propIndex);
                    if (property.getPropertyName().equalsIgnoreCase("SIGNER")) 
                    {
                        bPropertyFound = true;
                        // value has changed
                        if (!strSignerValue.equalsIgnoreCase(property.getDefaultValue()))
                        	property.setDefaultValue(strSignerValue);
                        break;
                    }
                }
                // When no SIGNER property exists yet, a new one is built from the prototype in
                // this repository, given the field's text and appended to the connection.
                if (!bPropertyFound)
                {
                	Property property = PrototypeUtil.createProperty(signerProp, (MdObjectStore)m_connection.getObjectStore(), m_strReposID);
                	property.setDefaultValue(strSignerValue);
                	
                	m_connection.getProperties().add(property);
                }
            }
        }
        catch (MdException me) {
    		Workspace.getDefaultLogger().error(me.getLocalizedMessage());
    	} catch (RemoteException me) {
    		Workspace.getDefaultLogger().error(me.getLocalizedMessage());
        }
    }
	
	public void moveDataToView() {
		// Stays empty when no service connection is found or a query fails, so the field is then
		// cleared.
		String strSignerValue = new String();
		try {
			//get the connection
			String strTemplate = "<TEMPLATES><TCPIPConnection><Source/></TCPIPConnection></TEMPLATES>";
			String strQuery = 	"<XMLSELECT search=\"*[@Name='Connection URI']" +
								"[Source/DeployedComponent[@ClassIdentifier='LASRKeyRegistrationService REST']]\"/>";
			String strXMLQuery = strTemplate+strQuery;
			int nOptions = 8604;
			List<?> lstConnections = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(m_connection.getObjectStore(), "A0000001."+m_connection.getRepositoryID(), "TCPIPConnection", nOptions, strXMLQuery);
			for (int iConnections = 0; iConnections < lstConnections.size(); iConnections++)
			{
				TCPIPConnection connection = (TCPIPConnection)lstConnections.get(iConnections);
				strSignerValue = connection.getCommunicationProtocol()+"://"+connection.getHostName()+":"+connection.getPort()+connection.getService();
				if (strSignerValue.endsWith("/register"))
				{
					strSignerValue = strSignerValue.substring(0,strSignerValue.indexOf("/register"));
				}
				break;
			}
			// With no service, the box is disabled and cleared, but an existing SIGNER property
			// below still checks it and leaves it disabled.
			if (lstConnections.size() == 0)
			{
				// no key registration service found, disable
				m_chkSigner.setEnabled(false);
				m_chkSigner.setSelected(false);
			}
			boolean bPropertyFound = false;
			List<Property> lstProperties = m_connection.getProperties();
			for (int propIndex=0; propIndex < lstProperties.size(); propIndex++) {
				Property property = (Property)lstProperties.get(propIndex);
				if (property.getPropertyName().equalsIgnoreCase("SIGNER")) {
					bPropertyFound = true;
					m_chkSigner.setSelected(true);
					break;
				}
			}
			// If the FQID contains '$' and there is no SIGNER property, the box keeps its current
			// state, which is checked from initialize unless it was cleared above.
			if ((m_connection.getFQID().indexOf('$') == -1) && !bPropertyFound)
				m_chkSigner.setSelected(false);
		}
		catch (MdException me) {
    		Workspace.getDefaultLogger().error(me.getLocalizedMessage());
    	} catch (RemoteException me) {
    		Workspace.getDefaultLogger().error(me.getLocalizedMessage());
        }
		
		// Runs even after a logged exception; onEnableURI then enables the field only when the box
		// is checked.
		m_txtSigner.setText(strSignerValue);
		onEnableURI();
	}
 
    protected void onEnableURI() {
        m_txtSigner.setEnabled(m_chkSigner.isSelected());
    }

    /**
     * Returns an empty string when unchecked, otherwise the label, a newline, a tab, the trimmed
     * URI and a newline.
     */
    public String createFinishString()
    {
        String strFinish = new String();
        if (m_chkSigner.isSelected())
	        strFinish = m_bundle.getString("SignerPanel.Label.Signer.txt")+"\n\t"+m_txtSigner.getText().trim()+"\n";
        return strFinish;
    }
    
    /**
     * Collects the SMP and MPP binary location properties from the first 'Application
     * Configuration' set of the first 'vacommon' SoftwareComponent; returns an empty list when
     * there is no such component, set or property.
     */
    private List<String[]> getExtendedAttributes() throws RemoteException, MdException{
    	List<String[]> exts = new ArrayList<String[]>();
    	String strTemplate = "<TEMPLATES><SoftwareComponent><PropertySets/></SoftwareComponent><PropertySet><SetProperties/></PropertySet></TEMPLATES>";
    	String strQuery = "<XMLSELECT search=\"*[@ClassIdentifier='vacommon']\"/>";
    	String strXMLQuery = strTemplate+strQuery;
		int nOptions = 8604;
		
		List<?> lstSC = Workspace.getMdFactory().getOMIUtil().
				getMetadataObjectsSubset(m_connection.getObjectStore(), m_strReposID, 
						"SoftwareComponent", nOptions, strXMLQuery);
		if (lstSC.size() > 0){
			// Only the first matching component is read, even if the query returns several.
			SoftwareComponent sc = (SoftwareComponent)lstSC.get(0);
			List<PropertySet> lstPS = sc.getPropertySets();
			for (PropertySet ps : lstPS){
				if (ps.getPropertySetName().equalsIgnoreCase("Application Configuration")){
					List<Property> lstProperties = ps.getSetProperties();
					for (Property p : lstProperties){
						if (p.getPropertyName().equalsIgnoreCase("VA.TextAnalyticsSMPBinaryLocation") ||
								p.getPropertyName().equalsIgnoreCase("VA.TextAnalyticsMPPBinaryLocation")){
							String strName = p.getPropertyName();
							String strDesc = p.getDesc();
							String strValue = p.getDefaultValue();
							exts.add(new String[] {strName, strDesc, strValue});
						}
					}
					// only the first matching set is used
					break;
				}
			}
		};
		return exts;
    }

    //---------------------------------------------------------------------------------------------
	// initialization
	//---------------------------------------------------------------------------------------------

	/**
     * Do some initial setup.
     */
	protected void initialize() {
		
		// create variables
		
        m_chkSigner = new JCheckBox(m_bundle.getString("SignerPanel.Label.Signer.txt"));
        // Starts checked; moveDataToView later adjusts this from metadata.
        m_chkSigner.setSelected(true);
        // Each click enables or disables the text field to match the box.
        m_chkSigner.addActionListener( new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		onEnableURI();
        	}
        });        	
        m_txtSigner = new WATextField(20);
        m_txtSigner.setEditable(false);
    }
	
	/**
     * Set up the layout manager and add the widgets.
     */
	protected void layoutWidgets() {
		
		// create the layout manager
		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);
		GridBagConstraints gbc;
		int gridy = 0;
		
		//add widgets to interface
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = gridy;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0,12,0,0); // top, left, bottom, right
		gbl.setConstraints(m_chkSigner, gbc);
		add(m_chkSigner);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = gridy;
		// The text field takes all extra horizontal space, while the check box keeps its natural
		// width in column 0.
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0,12,0,0); // top, left, bottom, right
		gbl.setConstraints(m_txtSigner, gbc);
		add(m_txtSigner);
		// Moves to the next row so the spacer sits below both widgets.
		gridy++;
		
		// add spacer panel below (eater panel)
		JPanel jpSpacer = new JPanel();
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = gridy;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbl.setConstraints(jpSpacer, gbc);
		add(jpSpacer); // 'eater' panel
	}
}
