package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.IServer;
import com.ralnoro.meta.SASOMI.IServerHelper;
import com.ralnoro.metadata.remote.LogicalServer;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.util.ConfigurablePropertiesUtil;
import com.ralnoro.services.util.Names;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsAppServerFailException;
import com.ralnoro.workspace.WsDescriptionWizardTab;
import com.ralnoro.workspace.mgmt.BrowserUtil;
import com.ralnoro.workspace.mgmt.MetadataServerUtil;
import com.ralnoro.workspace.mgmt.MnemonicModel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.omg.CORBA.StringHolder;

/**
 * The BasicPathOptionsTab tab allows the user to specify a path where the
 * new repository should be created.
 */
public class BasicPathOptionsTab extends WsDescriptionWizardTab
{
	private static final long serialVersionUID = 1L;
    protected final static boolean STORE_USER_DEFINITIONS = false;
    protected final static boolean USER_FOLDER_LOCATIONS = false;
    protected final static String forwardSlash = "/";
    protected String m_serverName;
    
	protected WAWizardDialog wizard = null;
	
    protected JPanel blankPanel;
    
    /**
     * Label associated with the {@link #engineField}.
     */
    protected JLabel engineLabel;
    protected WATextField engineField;
    
    /**
     * Label associated with the {@link #pathField} and {@link #pathButton}.
     */
    protected JLabel pathLabel = null;
    /**
     * Text field to display the repository path.
     */
    protected WATextField pathField = null;
    /**
     * Dialog to browse the repository path.
     */
    protected JFileChooser pathDialog = null;
    /**
     * Button to implement repository path browse functionality.
     */
    protected JButton pathButton = null;
    
    /**
     * Label associated with the {@link #optionsField}.
     */
    protected JLabel optionsLabel = null;
    /**
     * Text field to display the options that will be used when creating the repository.
     */
    protected WATextArea optionsField = null; 
	protected JScrollPane optionsPane = null;
	
    /**
     * Label associated with the {@link #accessMode}.
     */
	protected JLabel accessLabel;
	protected JComboBox accessMode;
	protected String[] accessModes;
    
    /**
     * Label associated with the {@link #folderPolicy}.
     */
    protected JLabel folderLabel = null;

    /**
     * Text field to display the folder location for user definitions.
     */
    protected WATextField folderPolicy = null;
    
	protected JCheckBox changeManaged;
	protected JCheckBox userPolicy;
	
	protected String repositoryType;

    /**
     * True if the Metadata Server is running on the local machine.
     */
    protected boolean m_isLocalMetadataServer = false;
    
    // Repository name when leaving this tab; if the name is changed,
    // the directory name of the repository is regenerated.
    private static String currentReposName = null;

	WsAppServer m_appServer = null; // Application server used for remote directory browsing.
	
    private static final String FOUNDATION		= "Foundation";
    private static final String CUSTOM			= "Custom";
    private static final String PROJECT			= "Project";

	private static WAdminResource bundle = WAdminResource.getBundle(BasicPathOptionsTab.class);

    /**
     * Class constructor.
     */

	public BasicPathOptionsTab(String serverName)
    {
		super(bundle.getString("NewReposWizard.BasicPathOptionsTab.Help.SetupOne.txt"));
		m_serverName = serverName;
		this._initialize();
       	this._layoutWidgets();
    }

	protected void _initialize()
	{
        //----------------------------------------------------------------------
		engineLabel = new JLabel(BasicPathOptionsTab.bundle.getString("NewReposWizard.BasicPathOptionsTab.Engine.txt"));
		MnemonicModel.setLabelTextAndMnemonic(engineLabel, BasicPathOptionsTab.bundle.getString("NewReposWizard.BasicPathOptionsTab.Engine.txt"));
		engineField = new WATextField();
		engineLabel.setLabelFor(engineField);
		engineField.setEditable(false);
		engineField.setText(bundle.getString("NewReposWizard.BasicPathOptionsTab.Base.notrans"));
        //----------------------------------------------------------------------
		pathLabel = new JLabel(BasicPathOptionsTab.bundle.getString("NewReposWizard.BasicPathOptionsTab.ReposPath.txt"));
		MnemonicModel.setLabelTextAndMnemonic(pathLabel, BasicPathOptionsTab.bundle.getString("NewReposWizard.BasicPathOptionsTab.ReposPath.txt"));
		pathField = new WATextField(20);
		pathLabel.setLabelFor(pathField);
		// This focus request happens before the field is added to any container.
		pathField.requestFocus();
		pathField.setToolTipText(bundle.getString("NewReposWizard.PathFieldToolTip"));
        //----------------------------------------------------------------------
		pathDialog = new JFileChooser();
		pathDialog.setDialogTitle(BasicPathOptionsTab.bundle.getString("NewReposWizard.BasicPathOptionsTab.ReposPathDialog.Title.txt"));
	    pathDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	    pathDialog.setApproveButtonText(BasicPathOptionsTab.bundle.getString("NewReposWizard.BasicPathOptionsTab.Button.txt"));
        //----------------------------------------------------------------------
		pathButton = new JButton(BasicPathOptionsTab.bundle.getString("NewReposWizard.BasicPathOptionsTab.Browse.txt"));
		MnemonicModel.setButtonTextAndMnemonic(pathButton, BasicPathOptionsTab.bundle.getString("NewReposWizard.BasicPathOptionsTab.Browse.txt"));
		pathButton.setBorderPainted(true);
		pathButton.setToolTipText(bundle.getString("NewReposWizard.ReposPathBrowseToolTip"));
        //----------------------------------------------------------------------
		optionsLabel = new JLabel(BasicPathOptionsTab.bundle.getString("NewReposWizard.BasicPathOptionsTab.Options.txt"));
		MnemonicModel.setLabelTextAndMnemonic(optionsLabel, BasicPathOptionsTab.bundle.getString("NewReposWizard.BasicPathOptionsTab.Options.txt"));
		optionsField = new WATextArea();
		optionsField.setFont(optionsLabel.getFont());
		optionsField.setLineWrap(true);
		optionsField.setWrapStyleWord(true);
		optionsField.setRows(3);
		// The options text is limited to 1024 characters.
		optionsField.setMaxCharacters(1024);
		optionsLabel.setLabelFor(optionsField);
		optionsField.setToolTipText(bundle.getString("NewReposWizard.OptionsFieldToolTip"));

		// Create the JScrollPane.
		optionsPane = new JScrollPane(optionsField);
        //----------------------------------------------------------------------
		accessLabel = new JLabel(BasicPathOptionsTab.bundle.getString("NewReposWizard.BasicPathOptionsTab.Access.txt"));
		MnemonicModel.setLabelTextAndMnemonic(accessLabel, BasicPathOptionsTab.bundle.getString("NewReposWizard.BasicPathOptionsTab.Access.txt"));
        //----------------------------------------------------------------------
		userPolicy = new JCheckBox(BasicPathOptionsTab.bundle.getString("NewReposWizard.BasicPathOptionsTab.UserPolicy.txt"));
		MnemonicModel.setButtonTextAndMnemonic(userPolicy, BasicPathOptionsTab.bundle.getString("NewReposWizard.BasicPathOptionsTab.UserPolicy.txt"));
		// While STORE_USER_DEFINITIONS is false, the user policy check box is always hidden.
		if(BasicPathOptionsTab.STORE_USER_DEFINITIONS == false)
		    userPolicy.setVisible(false);
		userPolicy.addActionListener(new AbstractAction() {
            private static final long serialVersionUID = 1L;
            public void actionPerformed(ActionEvent ae) {
				if(getUserPolicy())  {
					folderPolicy.setEditable(false);
					folderPolicy.setEnabled(true);
				}
				else {
					folderPolicy.setText("");
					folderPolicy.setEditable(false);
					folderPolicy.setEnabled(false);
				}
			}
		});
        //----------------------------------------------------------------------
		folderLabel = new JLabel(BasicPathOptionsTab.bundle.getString("NewReposWizard.BasicPathOptionsTab.FolderPolicy.txt"));
		MnemonicModel.setLabelTextAndMnemonic(folderLabel, BasicPathOptionsTab.bundle.getString("NewReposWizard.BasicPathOptionsTab.FolderPolicy.txt"));
		folderPolicy = new WATextField(20);
		folderPolicy.setToolTipText(bundle.getString("NewReposWizard.FolderPolicyToolTip"));
        //----------------------------------------------------------------------
        blankPanel = new JPanel();
		blankPanel.setForeground(blankPanel.getBackground());
		blankPanel.setBorder(BorderFactory.createEmptyBorder());
        //----------------------------------------------------------------------
		changeManaged = new JCheckBox(BasicPathOptionsTab.bundle.getString("NewReposWizard.BasicPathOptionsTab.ChangeManaged.txt"));
		MnemonicModel.setButtonTextAndMnemonic(changeManaged, BasicPathOptionsTab.bundle.getString("NewReposWizard.BasicPathOptionsTab.ChangeManaged.txt"));
	}

	protected void _layoutWidgets() 
	{
        this.setLayout(new GridBagLayout());
        //----------------------------------------------------------------------
        this.add(this.engineLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 
        		GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        this.add(this.engineField, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 
        		GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
        //----------------------------------------------------------------------
        this.add(this.pathLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 
        		GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
        this.add(this.pathField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, 
        		GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
        this.add(this.pathButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 
        		GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
        //----------------------------------------------------------------------
        this.add(this.optionsLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 
        		GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
        this.add(this.optionsPane, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, 
        		GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
	}

	/**
	 * @return the getEngine entered into the {@link #engineField}. 
	 */
	public String getEngine() 
	{
		String	returnString = engineField.getText();
		return(returnString);
	}

    /**
     * @return The setting of the {@link #changeManaged} check box. 
     */
    public boolean getChangeManaged()
    {
    	return changeManaged.isSelected(); 
    }
    
    /**
     * @return The setting of the {@link #userPolicy} check box. 
     */
    public boolean getUserPolicy()
    {
    	return userPolicy.isSelected(); 
    }

    /**
     * @return the path entered into the {@link #pathField}. 
     */
    public String getPath() 
    {
        return pathField.getText();
    }

    /**
     * @return the location entered into the {@link #folderPolicy}. 
     */
    public String getFolderPolicy() 
    {
        return folderPolicy.getText();
    }

    /**
     * Writes the String <code>pathinfo</code> to the {@link #pathField} display.
     *
     * @param pathinfo The path to display.
     */
    public void putPath(String pathinfo) 
    {
        this.pathField.setText(pathinfo);
    }

    /**
     * Writes the String <code>location</code> to the {@link #folderPolicy} display.
     *
     * @param location The location to display.
     */
    public void putFolderPolicy( String location) 
    {
    	this.folderPolicy.setText(location);
    }

    /**
     * @return the options entered into the {@link #optionsField}. 
     */
    public String getOptions() 
    {
        return optionsField.getText();
    }

    /**
     * Browses the local file system for the repository directory.
     */
    protected void _initReposLocalBrowseButton( ActionEvent e )
	{
    	boolean browseEnabled = false;
        if( m_isLocalMetadataServer )
        {
            browseEnabled = true;
        }
        
        // If the Path Field is not enabled, it can't have any text typed into it
        // so don't want to enable the button.
        if( !pathField.isEnabled() )
        {
            browseEnabled = false;
        }        
        
        pathButton.setEnabled( browseEnabled );
        
        if( browseEnabled )
        {
            String serverDir = null;
        	String pathValue = pathField.getText();
            try
            {
                // If the server start path is unavailable, this falls back to the user.dir of this
                // client JVM, also when an MdException is thrown.
                serverDir = getCurrentServerDirectory(Workspace.getMdFactory());
                if(serverDir==null)
                {
                	serverDir = System.getProperty( "user.dir" );
                }
            }
            catch(MdException me)
            {
                serverDir = System.getProperty( "user.dir" );
            }
            
            // An absolute path the user typed takes precedence over the server directory as the
            // place the chooser opens.
            if( pathValue != null &&
                pathValue.length() > 0 )
            {
                File userDir = new File( pathValue );
                if( userDir.isAbsolute() == true )
                {
                    // The pathField value contains the entire path to the metadata
                    // repository.  Use that as the path.
                    serverDir = pathValue;
                }
            }
        
            // serverDir holds the server directory, the user.dir fallback, or the absolute path
            // the user typed.
            File dir = new File( serverDir );
		
	        pathDialog.setCurrentDirectory( dir );
	        // Passing null as the approve text keeps the text that _initialize set on the chooser.
	        int returnVal = pathDialog.showDialog( (Component)e.getSource(), null);
	        if(returnVal==JFileChooser.APPROVE_OPTION)
	        {
	        	   File f=pathDialog.getSelectedFile();
	        	   String strFile=f.getPath();
	        	   putPath(strFile);
	        }
	    }
	}
    
    /**
     * Browses the directories of the metadata server host through an application server.
     */
    protected void _initReposRemoteBrowseButton()
    {
        LogicalServer lServer = null;
        ServerContext sContext = null;
		
    	//
    	// Open an application server for browsing directories.
    	//
        m_appServer = null;
        
    	try
        {
        	MdObjectStore m_objectStore = (MdObjectStore)wizard.getWizardData("OBJECTSTORE");
			sContext = MetadataServerUtil.getDefaultServerContext(Workspace.getMdFactory(), m_objectStore);
    		if (sContext != null)
    		{
    			lServer = MetadataServerUtil.getLogicalMetadataServerFromServerContext(Workspace.getMdFactory(),sContext);
    			m_appServer = WsAppServer.createAppServer(sContext);
	    		m_appServer.open();
			}
    	}
        catch(WsAppServerFailException e)
        {
            try
            {
		        Workspace.getMdFactory().getUtil().printOutputln(bundle.getString("NewReposWizard.BasicPathOptionsTab.ApplicationServerError.txt") + e.getMessage() + "\n");
            }
            catch (RemoteException re)				
            {
                Workspace.handleRemoteException(re);
            }
        	// The exception may come from createAppServer, in which case m_appServer is still null
        	// and there is nothing to dispose.
        	if (m_appServer != null)
        	    m_appServer.dispose();
        	m_appServer = null;
        }
        catch (MdException e) 
        {
			try
			{
				// sContext is non-null here only if getDefaultServerContext itself succeeded
				// before the failure.
				Workspace.getMdFactory().getUtil().printOutputln("Getting Logical MetadataServer from Server Context" + (sContext != null ? sContext.getName() + "  " + sContext.getFQID() : "") + ":\n" + e.getMessage());
			}
			catch(RemoteException re)
			{
				Workspace.handleRemoteException(re);
			}
		}
		catch (RemoteException re) 
		{
			Workspace.handleRemoteException(re);
		}
            
        // Without an application server the browser can't be shown,
        // so warn and disable the button.
        if( m_appServer == null )
        {
            MessageUtil.displayMessage( bundle.getString("NewReposWizard.BasicPathOptionsTab.BrowseDisabledWarning.txt"), 2, -1);                
            pathButton.setEnabled( false );
            return;
        }

    	BrowserUtil m_browser = new BrowserUtil( m_appServer, BrowserUtil.DIRECTORIES);
        
        try
        {
            String serverDir = null;
        	String pathValue = pathField.getText();
        	String strFile;
        	
            try {
				serverDir = getCurrentServerDirectory(Workspace.getMdFactory());
				if(serverDir==null)
				{
                	serverDir = System.getProperty( "user.dir" );
				}
				else
				{
					if(lServer!=null )
					{
						// Always need to end server directories with "/" when getting directory.
						serverDir += "/";
					}
				}
            }
            catch (MdException me) {            	
            	// The exception's message is already display text, so it is shown as it is.
            	MessageUtil.displayMessage(me.getMessage(), 0, -1);
            	if(serverDir==null)
            	{
            		serverDir = System.getProperty( "user.dir" );
            	}
			}
			        
            if( pathValue != null &&
                pathValue.length() > 0 )
            {
                File userDir = new File( pathValue );
                if( userDir.isAbsolute() == true )
                {
                    // The pathField value contains the entire path to the metadata
                    // repository.  Use that as the path.
                    serverDir = pathValue;
                }           
            }
            
                strFile = m_browser.showBrowser(bundle.getString("NewReposWizard.BasicPathOptionsTab.BrowseTitle.txt"),serverDir);
                // == compares references, so only the literal empty string is caught here, not an
                // empty string built at run time.
                if( strFile == null || strFile == "" )
                {
                	// The user hit cancel or select Close.  Use the 
                	// original value of the pathField if it exists or 
                	// the serverDir if it does not.
                	if( pathValue != null &&
                   		 pathValue.length() > 0 )
                	{
                		putPath(pathValue);
                	}
                	else
                	{
                		putPath(serverDir);
                	}
                    
                }
                else
                {
                	putPath(strFile);
                }
            
        }
        catch(WsAppServerFailException w)
        {
            MessageUtil.displayMessage(w.getMessage(), 0, -1);
            try
            {
		    Workspace.getMdFactory().getUtil().printOutputln(bundle.getString("NewReposWizard.BasicPathOptionsTab.ApplicationServerError.txt") + w.getMessage() + "\n");
            }
            catch (RemoteException re)
            {
                Workspace.handleRemoteException(re);
            }
            pathButton.setEnabled(false);
            // A failure of the application server while browsing closes the whole wizard dialog.
            WAWizardDialog parent = (WAWizardDialog) this.getTopLevelAncestor();
            parent.dispose();
        }
        catch(GenericError  g)
        {
            MessageUtil.displayMessage(g.getMessage(), 0, -1);
            pathButton.setEnabled( false );
        }
    	// This runs after both catches. If a runtime exception escapes, the application server is
    	// not disposed.
    	m_appServer.dispose();
    	m_appServer = null;
    }

    /**
	 * Determines whether the metadata server runs on the local machine.
	 * 
	 * @return true if the local machine is using name for this metadata server (or "localhost").
	 */
	protected boolean isMetadataServerLocal()
	{
		boolean localServer = false;
		InetAddress localHost;
		try 
		{
			localHost = InetAddress.getLocalHost();
			String localHostName = localHost.getHostName();
			
            if( m_serverName != null )
            {
    			// Only the part before the first dot is compared, so "host.domain.com" matches a
    			// local host name of "host". This assignment shortens m_serverName itself, and
    			// every later call sees the shortened name.
    			int indexOfDot = m_serverName.indexOf('.');
    			if (indexOfDot != -1)
    			{
    				m_serverName = m_serverName.substring(0,indexOfDot);
    			}

    			// The comparison ignores case. If getLocalHost throws UnknownHostException, the
    			// server is treated as remote.
    			if(  localHostName.equalsIgnoreCase(m_serverName ) ||
                     m_serverName.equalsIgnoreCase( "localhost" ))
                {
                    localServer= true;
                }
             }
		}
		catch (UnknownHostException ue) 
		{
		}
		
		return localServer;
	}

    /**
     * Add some fuctionality to the repository browse button.
     */
    protected void _initReposBrowseButton()
    {
        wizard = (WAWizardDialog) this.getTopLevelAncestor();
		pathButton.setEnabled( true );
        ActionListener[] oldListeners = pathButton.getActionListeners();
        for (int i=0; i < oldListeners.length; i++)
        {
        	pathButton.removeActionListener(oldListeners[i]);
        }

        // See if the Metadata Server is on the local machines.
		m_isLocalMetadataServer = isMetadataServerLocal();

        String reposType	= (String)wizard.getWizardData("Type");
        // A remote metadata server with a Foundation repository never gets a listener, so its
        // browse button stays disabled. If "Type" is missing from the wizard data, reposType is
        // null and this line throws.
        if(!m_isLocalMetadataServer && reposType.equalsIgnoreCase(FOUNDATION)  )
        {
            // Browsing is disabled for Foundation repositories on a remote metadata server.
            pathButton.setEnabled( false );
        }
        else
        {
            // A listener is added every time the tab is entered. Earlier ones are removed above so
            // that one click does not open several browsers.
            pathButton.addActionListener(new ActionListener() 
		    {    
		    	public void actionPerformed(ActionEvent e) 
		    	{
                    if( m_isLocalMetadataServer )
		    	    {
                        _initReposLocalBrowseButton( e );
                    }
                    // Otherwise browse through the remote server.
                    else
                    {
                        _initReposRemoteBrowseButton();
                    }
		    	}	            	
		    });
        }
    }
    
    /**
	 * @return true if the user has validly set up all the required data for the next tab.
     * 2. Verify that a path has been given for the default engine.
     * 3. For New and Register, check whether a repository exists at the path.
     * 4. For Foundation repositories, verify that the Access setting is allowed.
	 */
	public boolean validateData()
    {
	    String path = this.getPath();
        String engine = this.engineField.getText();

		// 2. Verify that the Base has been selected, based on the Path and Engine.
        // if there is no path name and the engine type is the default, complain...
        if(	(path.length() 	 == 0) && 
            (engine.equals(bundle.getString("NewReposWizard.BasicPathOptionsTab.Base.notrans"))) )
        {
            MessageUtil.displayMessage( bundle.getString("NewReposWizard.BasicPathOptionsTab.ReposPathError.Path.txt"), bundle.getString("NewReposWizard.ValidationError.Title.txt"), 0);
            return false;
        }

		// 3. For New and Register, check whether a repository exists at the path.
        // 3A. Check to see if a user-specified path is a valid repository.
        String existingReposId = null;
        try 
		{
        	// Any exception, including a wrapped RemoteException, is shown to the user and fails
        	// validation.
        	existingReposId = doesRepositoryExistAtPath(Workspace.getMdFactory());	
        }
        catch(Exception e)
        {
            MessageUtil.displayMessage( e.getMessage(), bundle.getString("NewReposWizard.BasicPathOptionsTab.RepositoryExistsCheck.Label.txt"), 0);
            return false;
        }
	
        // If this is the RegisterReposWizard, check to see that the specified
        // path is a valid repository.  The user is expected to specify a path
        // to a valid repository.
        if( this.wizard instanceof RegisterReposWizard )
        {
            if( existingReposId == null )
            {
                // No repository was found at the path.
                MessageUtil.displayMessage(bundle.getString("RegisterReposWizard.BasicPathOptionsTab.Repository.NotFound.Error.txt"), 0); 
                return false;
            }
        }
        // If this is the NewReposWizard or NewProjectReposWizard, check to see 
        // that the specified path is not the path to an existing repository. 
        // The user is expected to specify a path to a directory that is not 
        // already a metadata repository.
        else if( this.wizard instanceof NewReposWizard ||
                 this.wizard instanceof NewProjectReposWizard )
        {
            if( existingReposId != null )
            {
                // For the New and Project wizards, a real id means the directory is already a
                // repository. "unknownpath" means the directory does not exist, and the user is
                // asked whether to create it.
                if(!existingReposId.equalsIgnoreCase("unknownpath"))
                {
                    MessageUtil.displayMessage( bundle.getString("NewReposWizard.BasicPathOptionsTab.RepositoryExists.Error.txt"), 0);
                    return false;
                }
                else
                {
                    int rc = MessageUtil.displayMessage( bundle.getString("NewReposWizard.BasicPathOptionsTab.InvalidPath.Warning.txt"), 3, 0);
                    // Any answer other than 0 from the warning dialog declines creation.
                    // CreateReposPath is then recorded as "No" and the tab stays put.
                    if(rc != 0)
                    {
					    wizard.replaceWizardData( "CreateReposPath", "No" );
                        MessageUtil.displayMessage( bundle.getString("NewReposWizard.BasicPathOptionsTab.InvalidPath.Error.txt"), 0);
                        return false;
                    }
				    wizard.replaceWizardData( "CreateReposPath", "Yes" );
                }
            }
        }

	    // If "Type" is missing, the tab returns true without setting the NEXT condition state.
	    Object typeObj = wizard.getWizardData("Type");
		if(typeObj!=null) 
		{
			String type = (String) typeObj;
			
		    // 4. Verify that the access is allowed for Foundation Repository.
			if( type.equalsIgnoreCase( FOUNDATION)) 
			{
			    // 4A. Verify that the FOUNDATION repositories are not Admin or None access.
			    Object accessObj = wizard.getWizardData("Access");
			    if(accessObj!=null) 
				{
                    String access = (String) accessObj;
                    if( access.equalsIgnoreCase( BasicPathOptionsTab.bundle.getString("NewReposWizard.RepositoryAccess.Admin.txt")) ||
                        access.equalsIgnoreCase( BasicPathOptionsTab.bundle.getString("NewReposWizard.RepositoryAccess.None.txt")) )
					{
                        MessageUtil.displayMessage( bundle.getString("NewReposWizard.BasicPathOptionsTab.Error.Access.txt"), bundle.getString("NewReposWizard.ValidationError.Title.txt"), 0);
	                    return false;
                    }
			    }
            }

		    this.setConditionState( "NEXT" );
        }
       return true;
    }

    public void onBack()
    {
        // Remove the browse button listeners; they are added again on entry.
        ActionListener[] alist = pathButton.getActionListeners();
        for (int i=0; i < alist.length; i++)
        {
        	pathButton.removeActionListener(alist[i]);
        }
        // The repository name is remembered here so that updatePaths can tell whether it changed
        // while the user was on an earlier tab.
        currentReposName = (String)wizard.getWizardData("Name");
    }

    public void onNext()
    {
        wizard.replaceWizardData("Path", this.getPath());
        wizard.replaceWizardData("Options", this.getOptions());
        wizard.replaceWizardData("Engine", this.getEngine());
        wizard.replaceWizardData("ReadOnly", "false");
        // A Project repository is always stored as not change managed, whatever the check box
        // shows.
        if( getChangeManaged() )
        {
		    String reposType	= (String)wizard.getWizardData("Type");
            if( reposType.equalsIgnoreCase(PROJECT))
            {
                // A Projects' Repos can never be Change Managed.
        		wizard.replaceWizardData("ChangeManaged", "No");
            }
            else
            {
        		wizard.replaceWizardData("ChangeManaged", "Yes");
            }
        }
        else
        {
			wizard.replaceWizardData("ChangeManaged", "No");
        }
		// StoreUserDefinitions is written as "Y" or "N", while ChangeManaged is written as "Yes"
		// or "No".
		wizard.replaceWizardData("StoreUserDefinitions", (getUserPolicy()  ? "Y" : "N"));
		wizard.replaceWizardData("PathToUserRootFolder", getFolderPolicy());
     }

    /**
     * Update values in the panel with values retrieved from other pages
     * of the dialog.
     */
    protected void updatePaths()
    {
        String reposType 	= 		(String)wizard.getWizardData("Type");
	    String pathReposText = this.getPath();
		String pathUsersText = this.getFolderPolicy();
	    String repName = (String) this.wizard.getWizardData("Name");
	    // 1A. If Repository Path is blank, generate one from the repository
	    // name under the default repository directory.
	    if( pathReposText == null ||
	    	pathReposText.length() == 0 )
	    {
    	    // The path is built by mapping the repository name into the default repository
    	    // directory with Names.mapNameToFilesystem.
    	    String validName = Names.mapNameToFilesystem(repName, 0, getDefaultRepositoryDirectoryName(), ""); 
			this.putPath(validName);
        }
        // If the repository name has changed since this tab was left,
        // regenerate the path from the new name.
        else 
        {
        	// The path is regenerated only when a name was remembered by onBack and the new name
        	// differs, ignoring case. This can overwrite a path the user typed by hand.
        	if(currentReposName != null && !currentReposName.equalsIgnoreCase(repName))
        	{
        	    String validName = Names.mapNameToFilesystem(repName, 0, getDefaultRepositoryDirectoryName(), ""); 
				this.putPath(validName);
        	}
        }
				
        if( reposType.equalsIgnoreCase(FOUNDATION))
		{
			if (getUserPolicy()){
				if((pathUsersText == null) || (pathUsersText.length() == 0)) {
					// The default folder policy is the bundle's default folder name with a leading
					// "/".
					this.putFolderPolicy(this.forwardSlash + bundle.getString("Common.DefaultFolderPolicy.txt"));
				}
			}
		}
		else
		{
			// Clear the default folder policy for other repository types.
			String folderPath = this.getFolderPolicy();
			// Everything up to and including the first "/" is stripped. If there is no "/",
			// indexOf returns -1 and the whole string is kept. For "/Users" the result is "Users".
			folderPath = folderPath.substring( folderPath.indexOf(this.forwardSlash)+1, folderPath.length());
			// The field is cleared only when it still holds the default folder policy, so a value
			// the user entered is left alone.
			if(folderPath.equals(bundle.getString("Common.DefaultFolderPolicy.txt")))
			{
				this.putFolderPolicy("");
			}
		}			
	}
    
	/**
     * Gets the name of the directory that will be used by default
     * when creating a repository on this metadata server.
	 */
	private String getDefaultRepositoryDirectoryName()
	{
		String reposDir = null;
	
		try 
		{
        	MdObjectStore m_objectStore = (MdObjectStore)wizard.getWizardData("OBJECTSTORE");

	        // Read the directory property from the logical metadata server.
	        ServerContext sContext = MetadataServerUtil.getDefaultServerContext(Workspace.getMdFactory(), m_objectStore);
			if( sContext != null)
			{
				LogicalServer lServer = MetadataServerUtil.getLogicalMetadataServerFromServerContext(Workspace.getMdFactory(), sContext);
				reposDir = getRepositoryDirectoryConfigProperty(lServer);
			}
		}
		catch (Exception e) 
		{
		}
		
		// If no directory was specified in the metadata server properties,
		// then use a generated directory path.
		if( reposDir == null )
		{
			reposDir = bundle.getString("NewReposWizard.BasicPathOptionsTab.DefaultReposDirectory.notrans");
		}

		return reposDir;
	}

	/**
	 * Gets a specified repository directory from the metadata server properties.
	 */
	private String getRepositoryDirectoryConfigProperty( SoftwareComponent scomp )
								throws Exception
	{
		String name = null;
		Map<String,String> publicProperties = new HashMap<String,String>();
		Map<String,String> privateProperties = new HashMap<String,String>();

		ConfigurablePropertiesUtil.getObjectProperties(scomp, publicProperties, privateProperties);
		
		if (privateProperties != null && privateProperties.size() > 0)
		{
			Set ks = privateProperties.keySet();
			Iterator iterator = ks.iterator();
			while (iterator.hasNext())
			{
				String propName = (String) iterator.next();
			
				// The property name is matched ignoring case, and only the private properties are
				// searched. The first match wins.
				if (propName.equalsIgnoreCase("iomsrv.metadatasrv.repository.dir"))
				{
					name = (String) privateProperties.get(propName);
					break;
				}
			}
		}
		
		return name;
	}	
	/**
	 *  Pushes the Wizard specific data values to the widgets.
	 */
    public boolean doDataExchange( boolean saveToModel )
    {
        // This method only pushes data into the widgets. Saving back to the model happens in
        // onNext, so a true saveToModel does nothing here.
        if( saveToModel == false )
        {
	        // The top-level ancestor is known only once the tab is showing, so wizard is set here
	        // rather than in the constructor.
	        this.wizard = (WAWizardDialog) this.getTopLevelAncestor();
		    this._initReposBrowseButton();
    		repositoryType	= (String)wizard.getWizardData("Type");

		    if(repositoryType!=null)
    		{
				// If the type is one the supports user policies,
				// modify the wizard page to include extra objects.
				int n = 4; // First grid row after the access controls.
				int x = 0;
				double w = 1.0;
                // This block adds components on every entry. A new accessMode combo box and a new
                // listener are created each time, so the previous combo box is removed first.
                if (this.accessMode != null)
                    this.remove(this.accessMode);
                if(	repositoryType.equalsIgnoreCase( FOUNDATION ) ||
                	repositoryType.equalsIgnoreCase( CUSTOM ))
				{
					//--------------------------------------------------------------
					boolean initializePolicies = false;
					if(	repositoryType.equalsIgnoreCase( FOUNDATION ) )
					{
						// Foundation offers only Full and Read-only access. validateData also
						// rejects Admin and None for Foundation in case the wizard data already
						// holds one of them.
						this.accessModes = new String[2];
						accessModes[0] = bundle.getString("NewReposWizard.RepositoryAccess.Full.txt");
						accessModes[1] = bundle.getString("NewReposWizard.RepositoryAccess.Readonly.txt");
						this.accessMode = new JComboBox(accessModes);
						this.accessMode.setToolTipText( bundle.getString("NewReposWizard.AccessFieldToolTip") );
						accessMode.addItemListener(new accessModeListener());
						accessLabel.setLabelFor(accessMode);
						initializePolicies = true;
					}
					else
					{
		        		//----------------------------------------------------------------------
						this.accessModes = new String[4];
						accessModes[0] = bundle.getString("NewReposWizard.RepositoryAccess.Full.txt");
						accessModes[1] = bundle.getString("NewReposWizard.RepositoryAccess.Readonly.txt");
						accessModes[2] = bundle.getString("NewReposWizard.RepositoryAccess.Admin.txt");
						accessModes[3] = bundle.getString("NewReposWizard.RepositoryAccess.None.txt");
						this.accessMode = new JComboBox(accessModes);
						this.accessMode.setToolTipText( bundle.getString("NewReposWizard.AccessFieldToolTip") );
						accessMode.addItemListener(new accessModeListener());
						accessLabel.setLabelFor(accessMode);
					}

					//---------------------------------------------------------------------
			        this.add(this.accessLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 
			        		GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
			        this.add(this.accessMode, new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, 
			        		GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));

					//---------------------------------------------------------------------
					this.add(this.userPolicy, new GridBagConstraints(x, n++, 2-x, 1, w, w, GridBagConstraints.SOUTHWEST, 
									GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
					//---------------------------------------------------------------------
					this.add(this.folderLabel, new GridBagConstraints(0, n++, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, 
							GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
					this.add(this.folderPolicy, new GridBagConstraints(1, n++, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, 
							GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
					//---------------------------------------------------------------------
					if(repositoryType.equalsIgnoreCase( FOUNDATION ) )// Foundation  - provide default
					{
						if (initializePolicies == true) {
							this.folderPolicy.setText(this.forwardSlash + bundle.getString("Common.DefaultFolderPolicy.txt"));
						}
						
						// Turned off changing of folderPolicy.
						folderPolicy.setEditable(false);
						folderPolicy.setEnabled(true);
					}
					else
					{
						folderPolicy.setText("");
						folderPolicy.setEditable(false);
						folderPolicy.setEnabled(false);
					}
					//---------------------------------------------------------------------
					userPolicy.setSelected(repositoryType.equalsIgnoreCase( FOUNDATION ) && initializePolicies);
					folderLabel.setVisible(repositoryType.equalsIgnoreCase( FOUNDATION ));
					folderPolicy.setVisible(repositoryType.equalsIgnoreCase( FOUNDATION ));
					// w is set to 0.0 so that the changeManaged row does not take extra space. The
					// blank panel, with weight 1.0, absorbs the leftover height instead.
					w = 0.0;
				}
				else // PROJECT and the rest
				{
					this.accessModes = new String[4];
					accessModes[0] = bundle.getString("NewReposWizard.RepositoryAccess.Full.txt");
					accessModes[1] = bundle.getString("NewReposWizard.RepositoryAccess.Readonly.txt");
					accessModes[2] = bundle.getString("NewReposWizard.RepositoryAccess.Admin.txt");
					accessModes[3] = bundle.getString("NewReposWizard.RepositoryAccess.None.txt");
					this.accessMode = new JComboBox(accessModes);
					this.accessMode.setToolTipText( bundle.getString("NewReposWizard.AccessFieldToolTip") );
					accessMode.addItemListener(new accessModeListener());
					accessLabel.setLabelFor(accessMode);

					//---------------------------------------------------------------------
			        this.add(this.accessLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 
			        		GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
			        this.add(this.accessMode, new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, 
			        		GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));

			        // Removes fields used for setting user polices for the repository.
					this.remove(this.userPolicy);
					this.remove(this.folderLabel);
					this.remove(this.folderPolicy);
				}
		    	//---------------------------------------------------------------------
				this.add(this.blankPanel, new GridBagConstraints(0, n++, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, 
						GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
				//---------------------------------------------------------------------
		        if(repositoryType.equalsIgnoreCase( FOUNDATION ) || repositoryType.equalsIgnoreCase( CUSTOM ))
		        {
                    this.add(this.changeManaged, new GridBagConstraints(0, n, 3, 1, w, w, GridBagConstraints.SOUTHWEST, 
                                    GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
                    // Default to a Change Managed.
                    this.changeManaged.setSelected(true);
				}
				//---------------------------------------------------------------------
				else  // PROJECT and the rest
				{
					this.changeManaged.setSelected(false);
					this.remove(this.changeManaged);
				}

				// access is dereferenced without a null check, so "Access" must already be present
				// in the wizard data. If it matches none of the four labels, the combo box keeps
				// its first entry.
				Object access = wizard.getWizardData("Access");
		        if(access.equals(bundle.getString("NewReposWizard.RepositoryAccess.Full.txt"))) 
		        {
				    this.accessMode.setSelectedIndex(0);
	           	}
		        else if(access.equals(bundle.getString("NewReposWizard.RepositoryAccess.Readonly.txt"))) 
		        {
				    this.accessMode.setSelectedIndex(1);
	           	}
		        else if(access.equals(bundle.getString("NewReposWizard.RepositoryAccess.Admin.txt"))) 
		        {
				    this.accessMode.setSelectedIndex(2);
	           	}
		        else if(access.equals(bundle.getString("NewReposWizard.RepositoryAccess.None.txt"))) 
		        {
				    this.accessMode.setSelectedIndex(3);
	           	}
            }
            // updatePaths needs the repository type and name from the wizard data, so it runs
            // after the widgets have been rebuilt.
            this.updatePaths();
        }
        return true;
    }

	/**
	 * String to display on the "Finish" or summary panel.
	 */
	public String createFinishString() 
	{
		StringBuffer finishString = new StringBuffer("");
		String options;

		finishString.append(MnemonicModel.getDisplayLabel(BasicPathOptionsTab.bundle.getString("NewReposWizard.BasicPathOptionsTab.Engine.txt")) + "\n" + "   ");
		finishString.append((String) wizard.getWizardData("Engine"));
		finishString.append("\n\n");

		finishString.append(MnemonicModel.getDisplayLabel(BasicPathOptionsTab.bundle.getString("NewReposWizard.BasicPathOptionsTab.ReposPath.txt")) + "\n" + "   ");
		finishString.append((String)wizard.getWizardData("Path"));
		finishString.append("\n\n");

		finishString.append(MnemonicModel.getDisplayLabel(BasicPathOptionsTab.bundle.getString("NewReposWizard.BasicPathOptionsTab.Access.txt")) + "\n" + "   ");
		finishString.append((String)wizard.getWizardData("Access"));
		finishString.append("\n\n");

		// Options come from the wizard data, which onNext sets from getOptions, so this is
		// normally an empty string rather than null.
		options = (String)wizard.getWizardData("Options");
		if (options != null)
		{
			finishString.append(MnemonicModel.getDisplayLabel(BasicPathOptionsTab.bundle.getString("NewReposWizard.BasicPathOptionsTab.Options.txt")) + "\n" + "   ");
			finishString.append(options);
			finishString.append("\n\n");
		}

		repositoryType	= (String)wizard.getWizardData("Type");
		if (repositoryType != null &&
		    (repositoryType.equalsIgnoreCase( FOUNDATION ) || repositoryType.equalsIgnoreCase( CUSTOM )))
		{
	        finishString.append(bundle.getString("NewReposWizard.ChangeManaged.txt") + "\n" + "   ");
			if (getChangeManaged())
			{
				finishString.append(MnemonicModel.getDisplayLabel(BasicPathOptionsTab.bundle.getString("Common.Yes.txt")));
			}
			else
			{
				finishString.append(MnemonicModel.getDisplayLabel(BasicPathOptionsTab.bundle.getString("Common.No.txt")));
			}
			finishString.append("\n\n");

        	finishString.append(bundle.getString("NewReposWizard.BasicPathOptionsTab.UserPolicy.Name.txt")  + "\n" + "   ");
			if (getUserPolicy())
			{
				finishString.append(MnemonicModel.getDisplayLabel(BasicPathOptionsTab.bundle.getString("Common.Yes.txt")));
			}
			else
			{
				finishString.append(MnemonicModel.getDisplayLabel(BasicPathOptionsTab.bundle.getString("Common.No.txt")));
			}
			finishString.append("\n\n");

        	finishString.append(bundle.getString("NewReposWizard.BasicPathOptionsTab.FolderPolicy.Name.txt")  + "\n" + "   ");
			// This reads the field directly rather than the PathToUserRootFolder entry saved by
			// onNext.
			finishString.append(this.getFolderPolicy());
			finishString.append("\n\n");
		}
		return finishString.toString();
	}
	
	/**
	 * Determine if a metadata repository exists at the specified path.
	 * @param factory a connection to a Metadata Server.
	 * @return  if null, the path does not specify a repository.
	 * 			if non-empty String, the path does specify a valid metadata repository.
	 */
	private  String doesRepositoryExistAtPath( MdFactory factory)
		throws MdException
	{
		String reposID = null;
		String path = null;
		String engine = null;
		String options = null;
		String exists = null;
	
		IServer serverConn = null;
		try 
		{
			// A null CMR handle makes MakeIServerConnection return null. This method then returns
			// null, which is treated the same as "no repository at this path".
			serverConn = this.MakeIServerConnection(factory.getConnection().getCMRHandle());
		} 
		catch (RemoteException re) 
		{
			throw new MdException(re);
		}
		if(serverConn==null)
		{
			return null;
		}

		StringHolder output= new StringHolder();

    	path = this.getPath();

    	// The path is read twice, at 1103 and here. If the cleaning call fails, the raw value from
    	// 1103 is the one that remains.
    	try
    	{
    		path = Workspace.getMdFactory().getOMIUtil().cleanStringForXML(this.getPath());
    	}
		catch (RemoteException ex) 
		{
			Workspace.handleRemoteException(ex);
		}    	
    	engine = this.getEngine();

    	options = this.getOptions();
    	try
    	{
    		options = Workspace.getMdFactory().getOMIUtil().cleanStringForXML(options);
    	}
		catch (RemoteException ex) 
		{
			Workspace.handleRemoteException(ex);
		}

		// The path and options are passed through cleanStringForXML before being placed inside
		// attribute quotes. If that call throws a RemoteException, the uncleaned path is used. The
		// engine is inserted as it stands.
		String inputXMLString = "<ReposId Path=\"" +path+ "\" "
										+ "Engine=\"" +engine+ "\" "
										+ "Options=\"" +options+ "\""
										+"/>";

		try
		{
			serverConn.Status(inputXMLString, output, "");

			String outputStr = output.value; 

    		// lastIndexOf takes the last "ReposId=" in the reply, so an earlier occurrence is
    		// ignored. beginQuoteIndex then points at the opening quote, and the id runs from the
    		// next character up to the closing quote.
    		int beginReposIdIndex = outputStr.lastIndexOf("ReposId=");
 			if (beginReposIdIndex == -1)
 			{
    			return null; // The string was not found.
    		}

			int beginQuoteIndex = beginReposIdIndex + "ReposId=".length(); 
            // The search starts one past the opening quote so the opening quote itself is not
            // found as the closing one. For ReposId="A0000001.B2", beginQuoteIndex is at the first
            // quote and endQuoteIndex at the second, a gap of 12.
            int endQuoteIndex = outputStr.indexOf( '"', beginQuoteIndex + 1 );

	        // If there is a valid ReposId string, return it.
		    if( (endQuoteIndex - beginQuoteIndex) > 1 )
    		{
                reposID = outputStr.substring( beginQuoteIndex + 1, endQuoteIndex );
                return reposID;
            }
            // This is the RegisterReposWizard where no ReposId is a failure.
            else if(	this.wizard instanceof RegisterReposWizard )
            {
		        return reposID;
            }

			// Check for Exists for New and Project wizard.
    		int beginExistsIndex = outputStr.indexOf( "Exists=" );
 			if (beginExistsIndex == -1)
 			{
    			return reposID;
    		}

			beginQuoteIndex = beginExistsIndex + "Exists=".length(); 
            endQuoteIndex = outputStr.indexOf( '"', beginQuoteIndex + 1 );

	        // If the path does not exist, report it as an unknown path.
		    if( (endQuoteIndex - beginQuoteIndex) > 1 )
    		{
    			exists = outputStr.substring( beginQuoteIndex + 1, endQuoteIndex );
                // Only Exists="No" produces the "unknownpath" marker. validateData depends on that
                // exact marker to offer the user a chance to create the directory instead of
                // failing outright.
                if( exists.equalsIgnoreCase( "No" ))
                {
                    // "unknownpath" is a marker, not a repository id. Callers must compare against
                    // it before treating the return value as a real id.
                    reposID = "unknownpath";
        			return reposID;
                }
            }
		}
		catch (Exception e)
		{
            // Report any failure of the status request as a failed check.
	        throw new MdException( bundle.getString("NewReposWizard.BasicPathOptionsTab.RepositoryExistsCheck.Exception.txt") );
		}

    	return null;
    }

	private IServer MakeIServerConnection(IOMI OMRConnection) throws MdException
	{
		try 
		{
			if(OMRConnection==null)
			{
				return null;
			}
			// _duplicate gives a separate object reference, so narrowing it leaves the factory's
			// own handle untouched.
			org.omg.CORBA.Object obj = OMRConnection._duplicate();
			IServer iServer = IServerHelper.narrow(obj);
			// If narrow yields null, the handle does not support IServer. This becomes an
			// MdException, but the catch at 1203 wraps it in a second MdException.
			if (iServer == null) {
				String eMsg = "UNKNOWN";
				throw new MdException(bundle.getString("MdOMRConnectionImpl.UnableToConnectToServer.msg.txt") + bundle.getString("MdOMRConnectionImpl.MsgSeperator.msg.txt") + eMsg);
			}
			return iServer;
		}
		catch (Exception e)
		{
			throw new MdException(e);
		}		
	}

	/**
	 * Determine the directory where the metadata server is started from.
	 * @param factory a connection to a Metadata Server.
	 * @return  A directory path specifing the current directory that a metadata server is running from.
	 */
	private  String getCurrentServerDirectory( MdFactory factory)
		throws MdException
	{
		String serverPath = null;
	
		IServer serverConn = null;
		try 
		{
			serverConn = this.MakeIServerConnection(factory.getConnection().getCMRHandle());
		} 
		catch (RemoteException re) 
		{
			throw new MdException(re);
		}
		if(serverConn==null)
		{
			return null;
		}

		StringHolder output= new StringHolder();
		
		// SERVERSTARTPATH is sent empty so that the server fills it in the reply. The reply is
		// parsed the same way as ReposId in doesRepositoryExistAtPath.
		String inputXMLString = "<OMA SERVERSTARTPATH=\"\" />";

		try
		{
			serverConn.Status(inputXMLString, output, "");

			String outputStr = output.value; 

    		int beginPathIndex = outputStr.lastIndexOf("SERVERSTARTPATH=");
 			if (beginPathIndex == -1)
 			{
    			return null; // The SERVERSTARTPATH string was not found.
    		}

			int beginQuoteIndex = beginPathIndex + "SERVERSTARTPATH=".length(); 
            int endQuoteIndex = outputStr.indexOf( '"', beginQuoteIndex + 1 );

	        // If there is a valid SERVERSTARTPATH string, return it.
		    if( (endQuoteIndex - beginQuoteIndex) > 1 )
    		{
                serverPath = outputStr.substring( beginQuoteIndex + 1, endQuoteIndex );
                return serverPath;
            }
            
		}
		catch (Exception e)
		{
            // Report any failure of the status request as a failed check.
	        throw new MdException( bundle.getString("NewReposWizard.BasicPathOptionsTab.RepositoryExistsCheck.Exception.txt") );
		}

    	return null;
    }

	/**
	 * Handles when the access mode is changed for this repository.
	 */
    public class accessModeListener implements ItemListener
    {
		/**
		 * When the access mode is changed, update the wizard data.
		 */
		public void itemStateChanged(ItemEvent e) 
		{
			// Only SELECTED events are handled. Each change also fires a DESELECTED event for the
			// old item, which is ignored here.
			if (e.getStateChange() == ItemEvent.SELECTED)
			{
			    int selectedAccessMode = accessMode.getSelectedIndex();
			    // The indices match the order of accessModes built in doDataExchange, which is
			    // Full, Read-only, Admin, None. Foundation has only indices 0 and 1.
			    switch( selectedAccessMode )
			    {
			        case 0:
			            wizard.replaceWizardData("Access", bundle.getString("NewReposWizard.RepositoryAccess.Full.txt"));
			            break;
			        case 1:
			            wizard.replaceWizardData("Access", bundle.getString("NewReposWizard.RepositoryAccess.Readonly.txt"));
			            break;
			        case 2:
			            wizard.replaceWizardData("Access", bundle.getString("NewReposWizard.RepositoryAccess.Admin.txt"));
			            break;
			        case 3:
			            wizard.replaceWizardData("Access", bundle.getString("NewReposWizard.RepositoryAccess.None.txt"));
			            break;
			    }
			}
	    }
    }
}
