package com.ralnoro.workspace.mgmt.visuals.customizers.scheduler;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDescriptionWizardTab;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Types;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class is the GUI component use by a gridbaglayout to allow editing of
 * the host type property of a JavaBatchServer component.
 * 
 * <br>
 * <br>
 * This custom wizard page can be used either from a wizard or from a
 * customizer. It may be used to create and/or update the following properties:
 * 
 * <ul>
 *   <li><b>HostType</b> (String)</li>
 *   <li><b>JCLDir</b> (String)</li>
 * </ul>
 */
public class HostTypePanel extends WsDescriptionWizardTab
{
	private static final long serialVersionUID = 1L;
	private static final WAdminResource m_bundle = WAdminResource.getBundle(HostTypePanel.class);

	/** Java batch server whose host type is being modified */
	private ServerComponent m_javabatchserver = null;
	/** Combo box listing host types */
	private JComboBox m_hostcombo = null;

	/** Type of host on which the server will be running (one of: win, unx, vms, mvs) */
	private String m_hosttype = null;

	/** JCL label */
	private JLabel        m_jclLabel = new JLabel(m_bundle.getString("BatchServer.Java.Property.JCLDir.xmlKey.txt"));	
	/** JCL of the z/OS Host */
	private JTextField    m_jcl      = new JTextField();
	/** Temporary storage for JCL directory value */
	private String        m_jcldir = null;	
	
	/** Index of the "None" option (no selection) in the host combo box */
	private static final int    NONE_INDEX          = 0;
	/** Index of the "Windows" option in the host combo box */
	private static final int    WIN_INDEX           = 1;
	/** Name of the property associated with the Windows option */
	private static final String WIN_STR             = "win";
	/** Index of the "UNIX" option in the host combo box*/
	private static final int    UNX_INDEX           = 2;
	/** Name of the property associated with the UNIX option */
	private static final String UNX_STR             = "unx";
	/** Index of the "VMS" option in the host combo box */
	private static final int    VMS_INDEX           = 3;
	/** Name of the property associated with the VMS option */
	private static final String VMS_STR             = "vms";
	/** Index of the "MVS" option in the host combo box */
	private static final int    MVS_INDEX           = 4;
	/** Name of the property associated with MVS option */
	private static final String MVS_STR        = "mvs";
	
	/** Index of the last host combo box option */
	private static final int    MAX_INDEX           = 5;

	/** the HostType property. */
	public static final String PropHostType = "HostType";
	/** the JCLDir property. */
	public static final String PropJCLDir = "JCLDir";

	/**
	 * Constructor
	 * @param javabatchserver the Java batch server whose host type is being modified.
	 */
	public HostTypePanel(ServerComponent javabatchserver)
	{
		// Must be set before initialize() and layoutWidgets(), since the data methods read it
		// later.
		m_javabatchserver = javabatchserver;	

		initialize();
		layoutWidgets();
	}
	
	/**
	 * saveSettingsAndCleanUp
	 * </br></br>
	 * Save the settings and clean up.
	 */
	@Override
	public void saveSettingsAndCleanUp() {
		// After this call every data method would throw NullPointerException, so the panel must
		// not be used again.
		m_javabatchserver = null;
		m_hostcombo       = null;
		m_hosttype        = null;
		m_jcl             = null;
		m_jcldir          = null;
	}
	
	/**
	 * Initialize the components and set up the listeners.
	 */
	protected void initialize()
	{
		// MAX_INDEX is the number of options, not the last index; each *_INDEX constant must stay
		// below it and match its position in this array.
		Object[] types = new Object[MAX_INDEX];
		
		types[NONE_INDEX] = m_bundle.getString("BatchServer.Java.Property.HostType.SelectOne.xmlKey.txt");
		types[WIN_INDEX]  = m_bundle.getString("BatchServer.Java.Property.HostType.Windows.xmlKey.txt");
		types[UNX_INDEX]  = m_bundle.getString("BatchServer.Java.Property.HostType.UNIX.xmlKey.txt");
		types[VMS_INDEX]  = m_bundle.getString("BatchServer.Java.Property.HostType.VMS.xmlKey.txt");
		types[MVS_INDEX]  = m_bundle.getString("BatchServer.Java.Property.HostType.mvs.xmlKey.txt");
			
		m_hostcombo = new JComboBox(types);
		// The JCL directory row is shown only for MVS; the other methods use its visibility to
		// decide whether JCLDir is written or summarized.
		m_hostcombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				
				if(m_hostcombo.getSelectedIndex() == MVS_INDEX)
				{				
				    m_jclLabel.setVisible(true);
				    m_jcl.setVisible(true);
				}
				else
				{				
					 m_jclLabel.setVisible(false);
					 m_jcl.setVisible(false);
				}
			}
		});
		
		m_jclLabel.setLabelFor(m_jcl);
		
		// Selecting an index fires the listener above, so the JCL row starts hidden.
		m_hostcombo.setSelectedIndex(NONE_INDEX);
	}

	/**
	 * Lay out the components in the GridBagLayout
	 */
	protected void layoutWidgets()
	{
		JLabel    hosttypeLabel = new JLabel(m_bundle.getString("BatchServer.Java.Property.HostType.xmlKey.txt"));
		hosttypeLabel.setLabelFor(m_hostcombo);
		
		GridBagLayout        gridBagLayout        = new GridBagLayout();
		GridBagConstraints   gbc_hostlabel        = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);		
		// A gridwidth of 0 (GridBagConstraints.RELATIVE) makes the combo the next-to-last cell in
		// its row.
		GridBagConstraints   gbc_hostcombo        = new GridBagConstraints(1, 0, 0, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 12, 0, 0), 0, 0);
		/** JCL label */
		GridBagConstraints   gbc_jcllabel  = new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 0, 0, 0), 0, 0);		
		/** JCL directory */
		GridBagConstraints   gbc_jcldir      = new GridBagConstraints(1, 1, 0, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 0, 0), 0, 0);
		// An empty panel in the last row takes up the extra space so the fields stay at the top.
		GridBagConstraints   gbc_eater            = new GridBagConstraints(0, 2, 10, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0);

	    this.setLayout(gridBagLayout);
		gridBagLayout.setConstraints(hosttypeLabel, gbc_hostlabel);
		gridBagLayout.setConstraints(m_hostcombo, gbc_hostcombo);
		gridBagLayout.setConstraints(m_jclLabel, gbc_jcllabel);
		gridBagLayout.setConstraints(m_jcl, gbc_jcldir);
		// The filler panel takes the remaining space below the fields.
		JPanel eater = new JPanel();
		gridBagLayout.setConstraints(eater, gbc_eater);
	   
		this.add(hosttypeLabel);
		this.add(m_hostcombo);
		this.add(m_jclLabel);
		this.add(m_jcl);
		this.add(eater);
	}

	/**
	 * This method creates the final summary page string.
	 * @return the format string that will be displayed on the finish page.
	 */
	public String createFinishString()
	{
		String strFinish = Util.getDisplayLabel(m_bundle.getString("BatchServer.Java.Property.HostType.xmlKey.txt")) 
						   + "\n\t" + (String)m_hostcombo.getSelectedItem() 
						   + "\n";
		
		// The JCL line appears only when MVS is selected, because that is the only case where the
		// field is visible.
		if (m_jcl.isVisible()) {
			strFinish += Util.getDisplayLabel(m_bundle.getString("BatchServer.Java.Property.JCLDir.xmlKey.txt")) 
				   + "\n\t"
				   + m_jcl.getText() + "\n";		
		}
		return strFinish;
	}

	/**
	 * Return the default component that should have its focus set when this page
	 * is rendered.
	 * @return The component that should receive focus as the default component.
	 */
	public Component getDefaultFocusComponent()
	{	
		return m_hostcombo;
	}

	/**
	 * This method reads data values from the combo box controls and moves the 
	 * data into view objects for the HostType property.  
	 * @exception MdException if there is a problem reading or writing the property.
	 * @exception RemoteException if the Java batch server object is no longer
	 * valid.
	 */
	public void moveDataToStore() throws MdException, RemoteException
	{ 		
        switch (m_hostcombo.getSelectedIndex())
        {
            case WIN_INDEX :
                m_hosttype = WIN_STR;
                m_jcldir = null;
                break;
            case UNX_INDEX :
                m_hosttype = UNX_STR;
                m_jcldir = null;
                break;
            case VMS_INDEX :
                m_hosttype = VMS_STR;
                m_jcldir = null;
                break;
            case MVS_INDEX :
            	m_hosttype = MVS_STR;
            	m_jcldir = m_jcl.getText();
            	break;
            case NONE_INDEX :
            default :
            	// With no host chosen, an empty string is stored rather than null.
            	m_hosttype = "";
            	m_jcldir = null;
        }
	        
	    boolean setHostType = false;
	    boolean setJCLDir = false;
	    // When the JCL field is hidden, JCLDir is marked as already handled, so an existing JCLDir
	    // is left unchanged and no new one is created. Only for MVS is it written.
	    setJCLDir = !(m_jcl.isVisible());
	    	    
	    AssociationList properties = m_javabatchserver.getProperties();
	    int propsize = properties.size();
	    Property property;
	
	    //  check to see if the property is there and then update it
	    for( int j = 0; j < propsize; j++ ){
	    	property = (Property)properties.get(j);
	    	// Names are matched without regard to case; if duplicates exist, every HostType match
	    	// is updated, but only the first JCLDir match is.
	    	if( property.getPropertyName().equalsIgnoreCase(PropHostType) ){
	    		property.setDefaultValue(m_hosttype);
	    		setHostType = true;
			}
	    	if((!setJCLDir) &&  property.getPropertyName().equalsIgnoreCase(PropJCLDir) ){
	    		property.setDefaultValue(m_jcldir);
	    		setJCLDir = true;
			}
	    } 
	    
	    // Both properties were found or skipped, so nothing needs to be created.
	    if (setHostType && setJCLDir) {
	    	return;
	    }
	
	    //  there is no existing property so create a new one
	    MdFactory factory = Workspace.getMdFactory();
	    MdObjectStore store = (MdObjectStore)m_javabatchserver.getObjectStore();
	    String repos = m_javabatchserver.getRepositoryID();
	    if (!setHostType) {
		    // This factory call passes one more argument than the one in ProxyProperty.
		    property = (Property)factory.createComplexMetadataObject(store, null, PropHostType, "Property", repos, null);
		    property.setPropertyName(PropHostType);
		    property.setDefaultValue(m_hosttype);
		    property.setSQLType(Types.VARCHAR);
		    properties.add(property);
	    }

	    if (!setJCLDir) {
		    // For MVS, m_jcldir comes from the text field, so an empty field creates JCLDir with
		    // an empty value.
		    property = (Property)factory.createComplexMetadataObject(store, null, PropJCLDir, "Property", repos, null);
		    property.setPropertyName(PropJCLDir);
		    property.setDefaultValue(m_jcldir);
		    property.setSQLType(Types.VARCHAR);
		    properties.add(property);
	    }
	}

	/**
	 * This method reads data values from the properties and updates the combo box
	 * with what we read.  
	 * @exception MdException if there is a problem reading or writing the property.
	 * @exception RemoteException if the Java batch server object is no longer
	 * valid.
	 */
	public void moveDataToView() throws MdException, RemoteException
	{
		AssociationList properties = m_javabatchserver.getProperties();
		int propsize = properties.size();
		Property property;
		
		//  check to see if the property is there and then update it
		for( int j = 0; j < propsize; j++ ){
			property = (Property)properties.get(j);
			if( property.getPropertyName().equalsIgnoreCase(PropHostType) ){
				// A HostType property with a null value makes compareTo throw
				// NullPointerException.
				m_hosttype = property.getDefaultValue();
				
				if(m_hosttype.compareTo(WIN_STR) == 0) {
					m_hostcombo.setSelectedIndex(WIN_INDEX);
				}
				else if(m_hosttype.compareTo(UNX_STR) == 0) {
					m_hostcombo.setSelectedIndex(UNX_INDEX);		
				}
				else if(m_hosttype.compareTo(VMS_STR) == 0) {
					m_hostcombo.setSelectedIndex(VMS_INDEX);		
				}
				else if(m_hosttype.compareTo(MVS_STR) == 0) {
					m_hostcombo.setSelectedIndex(MVS_INDEX);		
				}
				else {
					// if not one of those, then it is considered none/update
					m_hostcombo.setSelectedIndex(NONE_INDEX); 
				}
			}
			
			if( property.getPropertyName().equalsIgnoreCase(PropJCLDir) ){
				m_jcldir = property.getDefaultValue();
				// JCLDir is loaded whatever the host type is, but it is shown only if MVS gets
				// selected.
				m_jcl.setText(m_jcldir);
			}
		} // end for(int j...)

	}

	/**
	 * This method validates data values in the combo box to make sure it is a valid
	 * host type.  If it is not valid, an alert is shown to the user detailing
	 * what the user should fix and false is returned.  <br>
	 * <br>
	 * From this, we return true if we have a host type selected that is not
	 * "none" (and, for MVS, a JCL directory entered).  Otherwise we return false
	 * and we show a dialog for the user
	 * @return true if we understand the data from the page; false otherwise.
	 */
	public boolean validateData()
	{
		boolean rc = true;
		
		// Index 0 is NONE_INDEX.
		if(m_hostcombo.getSelectedIndex() == 0)
		{
			JOptionPane.showMessageDialog(
					this.getTopLevelAncestor(), 
					m_bundle.getString("HostTypePanel.NoHostSelection.txt"),
					m_bundle.getString("Title.Error.txt"), 
					JOptionPane.ERROR_MESSAGE
					);
			rc = false;
		}
		
		else if((m_hostcombo.getSelectedIndex() == MVS_INDEX) 
				  && (m_jcl.getText().length() <= 0))
		{
			JOptionPane.showMessageDialog(
					this.getTopLevelAncestor(), 
					m_bundle.getString("HostTypePanel.NoJCLDir.txt"),
					m_bundle.getString("Title.Error.txt"), 
					JOptionPane.ERROR_MESSAGE
					);
			rc = false;
		}

		return rc;
	}

}
