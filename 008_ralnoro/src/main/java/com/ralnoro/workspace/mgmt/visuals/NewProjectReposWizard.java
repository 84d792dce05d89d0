/*
 * Builds a modal four-step wizard that collects the settings for a new project repository and
 * submits it through a MetadataRepositoryService, and it also offers static routines that prepare
 * an existing repository for use. The constructor stores the connection objects, then _initialize
 * builds the tabs, chains them with NEXT transitions and seeds the shared wizard data map that the
 * tabs and onFinish read by key. onFinish copies those keys into a ProjectRepository and runs
 * ReposCreationRunnable under an OpRequestUI progress indicator. The outcome is recorded in a
 * ReturnCode and shown beside the action log in a details dialog. initializeProjectRepository
 * needs no wizard instance and reports through the static _initResult flag.
 */
package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.IServer;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataRepositoryService;
import com.ralnoro.svcs.metadata.mgmt.client.ProjectRepository;
import com.ralnoro.svcs.metadata.mgmt.client.Repository;
import com.ralnoro.svcs.metadata.mgmt.client.RepositoryCreationResult;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.OpRequestUI;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WATransitionWizardModel;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.mgmt.IdentityReposPair;
import com.ralnoro.workspace.mgmt.NewReposIdentityTabInfo;
import com.ralnoro.workspace.mgmt.RepositoryUtil;
import com.ralnoro.workspace.visuals.WizardFinishTab;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * NewProjectReposWizard is a wizard for creating a new project repository in Metadata.
 * It shows the following wizard tabs:
 * 1) Identity
 * 2) Name and Description
 * 3) Path and Options
 * 4) Summary
 */
public class NewProjectReposWizard extends WAWizardDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Tab containing repository name and description
	 */
	protected GeneralRepositoryPropertyView nameDescTab = null;

	/**
	 * Tab containing the repository engine and repository extended properties
	 */
	protected BasicPathOptionsTab pathOptionsTab = null;

	/**
	 * Tab containing summary of the input for creating the repository
	 */
	protected WizardFinishTab summaryTab = null;

	/**
	 * Tab containing identity information for the repository
	 */
	protected NewReposIdentityListPanel identityTab = null;

	/**
	 * Tab titles, retrieved from the resource bundle.
	 */
	private static WAdminResource bundle = WAdminResource.getBundle(NewProjectReposWizard.class);
	/**
	 * Resolved once when the class loads; the same title strings are passed to addTab in
	 * _initialize, and defaultTitle is the title used by the shorter constructor.
	 */
	protected static String defaultTitle = bundle.getString("NewProjectReposWizard.DefaultTitle.txt");
	protected static String nameDescTabTitle = bundle.getString("NewReposWizard.GeneralRepositoryPropertyView.Title.txt");
	protected static String pathTabTitle = bundle.getString("NewReposWizard.BasicPathOptionsTab.Title.txt");
	protected static String summaryTabTitle = bundle.getString("NewReposWizard.SummaryTab.Title.txt");
	protected static String identityTabTitle = bundle.getString("NewReposWizard.IdentityTab.Title.txt");


	/**
	 * Connection to the OMI server for general information about the repository
	 */
	protected IOMI m_omiConnection;

	/**
	 * Name of the OMI server for general information about the repository
	 */
	protected String m_serverName;

	/**
	 * IServer object
	 */
	protected IServer m_server;

	/**
	 * New repository to create
	 */
	protected ProjectRepository m_newRepos = null;

	/**
	 * Dialog frame
	 */
	protected Frame m_frame;

	/**
	 * Repository Name
	 */
	protected String m_repName;

	/**
	 * Repository Description
	 */
	protected String m_repDesc;

	/**
	 * Repository Path
	 */
	protected String m_repPath;

	/**
	 * Repository Options
	 */
	protected String m_repOptions;

	/**
	 * Repository Engine
	 */
	protected String m_repEngine;

	/**
	 * Set by the authorization check in _initialize; when false, show() returns without displaying
	 * the dialog.
	 */
	protected boolean m_UserAllowedToCreate = true;

	/**
	 * SessionContextInterface value
	 */
	protected static SessionContextInterface _session = null;

	/**
	 * MetadataRepositoryService
	 */
	MetadataRepositoryService repositoryService = null;

	/**
	 * ProgressIndicator value
	 */
	protected static OpRequestUI m_pIndicator;

	/**
	 * Static result of the latest initializeProjectRepository run; it is shared by all callers and
	 * reset to true at the start of each run.
	 */
	protected static boolean _initResult = true;

	/**
	 * Filled in onFinish with the logger for the management services package, so that the
	 * ActionLogger captures that package's messages during creation.
	 */
	List<Logger> _loggers = null;

	private static final String MGMTSVCS_PACKAGE = "com.ralnoro.svcs.metadata.mgmt";

	/**
	 * Constructs a new NewProjectReposWizard.
	 */
	public NewProjectReposWizard(Frame frame, String title, IOMI omiConnection, IServer server, String serverName, MetadataRepositoryService repositoryService) {
		// The third argument makes the dialog modal.
		super(frame, title, true);

		setHelpProduct("newrepository");

		// Save the omi connection and server name
		m_omiConnection = omiConnection;
		// These fields must be set before _initialize runs, because the tabs it builds take the
		// OMI connection, the server name and the repository service.
		m_serverName = serverName;
		m_server = server;
		this.repositoryService = repositoryService;

		m_frame = frame;

		// Initialize
		_initialize();
	}

	public NewProjectReposWizard(Frame frame, IOMI omiConnection, IServer server, String serverName, MetadataRepositoryService repositoryService) {
		this(frame, defaultTitle, omiConnection, server, serverName, repositoryService);
	}

	/**
	 * Initializes the dialog.
	 */
	protected void _initialize() {
		// The wait cursor stays on for the whole tab and authorization setup and is restored at
		// the end of _initialize.
		Workspace.getWorkspace().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// Use transition model
		WATransitionWizardModel model = new WATransitionWizardModel();
		setWizardModel(model);

		// Create tabs
		nameDescTab = new GeneralRepositoryPropertyView(m_omiConnection, 0);
		pathOptionsTab = new BasicPathOptionsTab(m_serverName);
		summaryTab = new WizardFinishTab(bundle.getString("NewProjectReposWizard.SummaryTab.txt"));
		// The identity tab receives the repository service directly.
		identityTab = new NewReposIdentityListPanel(new NewReposIdentityTabInfo(), repositoryService);

		// setup help topics
		nameDescTab.setHelpTopic("reposinfo_2");
		pathOptionsTab.setHelpTopic("reposdsources_3");
		identityTab.setHelpTopic("reposowner");
		summaryTab.setHelpProduct("newrepository");
		summaryTab.setHelpTopic("cursets_6");

		// Add wizard tab
		addTab(identityTabTitle, "IdentityTab", identityTab, "IdentityTab",
		bundle.getImageIcon("NewReposWizard.IdentityTab.image"), false);
		addTab(nameDescTabTitle, "NameDescTab", nameDescTab, "NameDescImage",
		bundle.getImageIcon("Common.NameDescriptionTab.image"), false);
		addTab(pathTabTitle, "BaseEngineTab", pathOptionsTab, "PathOptionsImage",
		bundle.getImageIcon("NewReposWizard.PathOptionsTab.image"), false);
		addTab(summaryTabTitle, "SummaryTab", summaryTab, "FinishTab",
		bundle.getImageIcon("Common.FinishTab.image"), true);

		// Each row is {from tab id, action, to tab id} and uses the ids given as the second addTab
		// argument. The rows give the order Identity, NameDesc, BaseEngine, Summary, and only NEXT
		// moves are declared.
		String[][] Transitions = {
			{"IdentityTab", "NEXT", "NameDescTab"},
			{"NameDescTab", "NEXT", "BaseEngineTab"},
			{"BaseEngineTab", "NEXT", "SummaryTab"},
		};

		model.addTransitions(Transitions);

		// Add wizard data placeholder
		addWizardData("Access" ,  bundle.getString("NewReposWizard.RepositoryAccess.Full.txt"));
		// Keys seeded with null are filled by the tabs; onFinish reads Name, Description, Options,
		// Engine, Path, Access, IdentityForProject and CreateReposPath back by these exact names.
		addWizardData("Name"     , null);
		addWizardData("Description" , null);
		addWizardData("Engine" , null);
		addWizardData("Path" , null);
		addWizardData("Options" , null);
		addWizardData("Readonly" , null);

		addWizardData("Server" , m_serverName);
		addWizardData("Connection", m_omiConnection);
		addWizardData("Type", "Project");
		addWizardData("ChangeManaged", "No" );

		addWizardData("IdentityForProject", null);
		addWizardData("StoreUserDefinitions", null);
		addWizardData("PathToUserRootFolder", null);
		// Only a case-insensitive "Yes" makes onFinish request creation of the repository path, so
		// the "No" default leaves it off.
		addWizardData("CreateReposPath", "No");

		try
		{
			// Any exception from the check is shown to the user and treated like a refusal, so
			// show() will not open the wizard in either case.
			m_UserAllowedToCreate = RepositoryUtil.isConnectedUserAuthorizedforRepositoryAction(Workspace.getMdFactory());

			if ( !m_UserAllowedToCreate )
			{
				MessageUtil.displayMessage(bundle.getString("NewReposWizard.UserNotAuthorized.Error.txt"), 0, -1 );
			}
		}
		catch ( Exception e)
		{
			MessageUtil.displayMessage(e.getLocalizedMessage(), 0, -1 );
			m_UserAllowedToCreate = false;
		}

		setResizable(false);
		setDefaultCloseOperation(WAWizardDialog.DISPOSE_ON_CLOSE);

		Workspace.getWorkspace().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}


	/**
	 * Some preprocessing for onBack.
	 *
	 */
	protected void onBack()
	{
		super.onBack();
	}

	/**
	 * Validate each tab before executing.
	 * <p>
	 * @return boolean true to execute command.
	 */
	protected boolean onFinish() {

		try
		{
			// If the base class rejects finishing, nothing is built or submitted.
			if (!super.onFinish()) {
				return false;
			}
			
			Workspace.getWorkspace().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	
			_loggers = new ArrayList<Logger>();
			_loggers.add(Logger.getLogger(MGMTSVCS_PACKAGE));
			
			// The logger's file collects output from the attached loggers with timestamps at INFO
			// level. The file is read into the details dialog afterwards and then deleted.
			ActionLogger creationLogger = new ActionLogger("CreatePrjRepository", _loggers);
			creationLogger.setTimestampsEnabled(true);
			creationLogger.setLogLevel(Level.INFO);
			
			try {
				// A failed open is only printed; creation still goes ahead.
				creationLogger.open();
			} catch (IOException e1) {
				// Log for the exception, go on anyway
				e1.printStackTrace();
			}
			
			m_newRepos = new ProjectRepository();
	
			// Safety catch
			if ((m_newRepos == null ))
			{
				// Reset the cursor
				Workspace.getWorkspace().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				return(false);
			}
			// Values come from the shared wizard data that the tabs filled in, keyed as seeded in
			// _initialize.
			m_repName = (String)getWizardData("Name");
			m_repDesc = (String)getWizardData("Description");
			m_repOptions = (String)getWizardData("Options");
			m_repEngine = (String)getWizardData("Engine");
			m_repPath = (String)getWizardData("Path");
	
			m_newRepos.setName(m_repName);
			m_newRepos.setDescription(m_repDesc);
	
			// Set up engine with empty string if the default
			// is chosen
			if (m_repEngine.equals(bundle.getString("NewReposWizard.GeneralRepositoryPropertyView.Default.txt"))) {
	  			// When the engine equals the localized Default text, an empty engine string is
	  			// sent.
	  			m_newRepos.setEngine("");
			}
			else {
	  			m_newRepos.setEngine(m_repEngine);
			}
	
			m_newRepos.setPath(m_repPath);
			m_newRepos.setOptions(m_repOptions);
			String createDir = (String)getWizardData("CreateReposPath");
			
			// Starts as SUCCESS with no error message; ReposCreationRunnable writes any failure
			// into it.
			ReturnCode rc = new ReturnCode();
	
			try
			{
				String wizardAccess = ((String)getWizardData("Access"));
	
				// Access text is matched against localized strings. Admin and Full set the same
				// registered and effective access, while None and Readonly register OFFLINE or
				// READONLY with ADMIN effective access. Text matching none of them leaves access
				// unset.
				if(wizardAccess.equals(bundle.getString("NewReposWizard.RepositoryAccess.Admin.txt"))) {
        			m_newRepos.setRegisteredAccess(Repository.Access.ADMIN);
        			m_newRepos.setEffectiveAccess(Repository.Access.ADMIN);
				}
				else if (wizardAccess.equals(bundle.getString("NewReposWizard.RepositoryAccess.Full.txt"))) {
        			m_newRepos.setRegisteredAccess(Repository.Access.ONLINE);
        			m_newRepos.setEffectiveAccess(Repository.Access.ONLINE);
				}
				else if(wizardAccess.equals(bundle.getString("NewReposWizard.RepositoryAccess.None.txt"))) {
        			m_newRepos.setRegisteredAccess(Repository.Access.OFFLINE);
        			m_newRepos.setEffectiveAccess(Repository.Access.ADMIN);
				}
				else if(wizardAccess.equals(bundle.getString("NewReposWizard.RepositoryAccess.Readonly.txt"))) {
        			m_newRepos.setRegisteredAccess(Repository.Access.READONLY);
        			m_newRepos.setEffectiveAccess(Repository.Access.ADMIN);
				}
	
				// The project owner is set only when an identity was chosen on the identity tab.
				IdentityReposPair projUser = (IdentityReposPair)getWizardData("IdentityForProject");
	
				if (createDir.equalsIgnoreCase("Yes")) {
	                m_newRepos.setCreateRepositoryPath(true);
				}
				if ( projUser != null )
				{
					m_newRepos.setProjectOwner(projUser.getOwner().getName());
				}
	
				OpRequestUI progressIndicator = new OpRequestUI(Workspace.getWorkspace(),
				bundle.getString("NewReposWizard.Exec.Desc.txt"),
				bundle.getString("NewReposWizard.Exec.Title.txt"),
				bundle.getString("NewReposWizard.Exec.Cancel.txt"));
	
				// The value 300 is passed as the delay before the progress and cancel dialog
				// appears.
				progressIndicator.setDelayBeforeProgressCancelDialog(300);
	
				// specify the preferred size of the message pane inside the progress indicator dialog
				Dimension indicatorSize = new Dimension(320, 15);
				progressIndicator.setMessagePreferredSize(indicatorSize);
	
				// The ReturnCode is read right after execute returns, so the runnable's results
				// are expected to be written by then.
				progressIndicator.execute( new ReposCreationRunnable(m_newRepos, rc));
				String error = rc.getErrorMessage();
				if ( error != null )
				{
					// A reported error is rethrown so that the catch below handles it the same way
					// as any other exception.
					throw new Exception(error);
				}
			}
			catch (Exception e)
			{
				// On failure the repository reference is cleared, so getRepository returns null.
				// The log is still shown, then closed and deleted, and the method returns true as
				// on success.
				Workspace.getWorkspace().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				showDetailsMessageDialog(creationLogger, rc);
				m_newRepos = null;
				creationLogger.close();
				creationLogger.deleteLogFile();
				return true;
			}
	
	
			// Release the ObjectStore connection
	        MdObjectStore oStore = (MdObjectStore)getWizardData("OBJECTSTORE");
	        // The object store is fetched under the key OBJECTSTORE, which _initialize does not
	        // seed. It is disposed only if some tab stored one.
	        if ( oStore != null )
	        {
	            oStore.dispose();
	        }
	
			Workspace.getWorkspace().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	
			// The status dialog reads the log file, so the logger is closed and its file deleted
			// only afterwards.
			showDetailsMessageDialog(creationLogger, rc);
			creationLogger.close();
			creationLogger.deleteLogFile();
			return true;
		}
		catch (RemoteException ex){
			// A RemoteException raised anywhere in the outer block goes to the workspace handler,
			// and the method still returns true.
			Workspace.handleRemoteException(ex);
		}
		return true;
	}

	/**
	 * Displays logger details upon completion of a repository creation operation.
	 *
	 * @param creationLogger ActionLogger object for obtaining details of the repository creation operation completion
	 * @param rc ReturnCode object that is used for obtaining error message
	 */
	protected void showDetailsMessageDialog(ActionLogger creationLogger, ReturnCode rc) {

		String msg;
		int type;
		
		// Get operation status
		int status = rc.getReturnCode();

		// Prepare message, depending on the status
		if (status == ReturnCode.SUCCESS) {
			// Type 1 goes with the success message and type 0 with the error message; the error
			// text is inserted into a localized template.
			msg = bundle.getString("NewReposWizard.RepositoryCreation.txt");
			type = 1;
		} else {
			String error = rc.getErrorMessage();
			msg = bundle.formatString("NewReposWizard.RepositoryCreation.Error.txt", error);
			type = 0;
		}

		WATextArea textArea = new WATextArea();
		textArea.setEditable(false);
		textArea.setAutoSelect(false);
		textArea.setMargin(new Insets(5, 5, 5, 5));
		textArea.setBehavior(0);

		Font fnt = textArea.getFont();
		// Switches to a Courier face but keeps the text area's current style and size.
		fnt = new Font("Courier", fnt.getStyle(), fnt.getSize());
		textArea.setFont(fnt);

		// Create Details scroll pane
		JScrollPane scrollPane = new JScrollPane(textArea);
		scrollPane.setPreferredSize(new Dimension(600, 350));

		// Populate 
		try {
			String details = readFile(creationLogger.getLogFileName());
			textArea.setText(details);
			// Moving the caret to the end scrolls the view to the last logged line.
			textArea.setCaretPosition(details.length());
		} catch (IOException e) {
			// If the log cannot be read, the pane shows a localized message containing the
			// exception text instead of the log.
			textArea.setText(bundle.formatString("NewReposWizard.ReadLogFileFail.txt", e.getMessage()));
		}

		// Actual message dialog
		MessageUtil.displayDetailsMessage(msg, bundle.getString("NewReposWizard.DefaultTitle.txt"), type, -1, scrollPane);
	}
	
	/**
	 * Reads content from given file name into a String.
	 *
	 * @param fileName File name for reading content
	 * @return String with content from given file name
	 * @throws IOException for disk I/O exceptions
	 */
	public static String readFile(String fileName) throws IOException {
	    // Each line returned by readLine has its terminator removed and "\n" appended, so "a\r\nb"
	    // becomes "a\nb\n" and an empty file gives "".
	    String newLine = "\n";
	    File file = new File(fileName);
	    BufferedReader br = new BufferedReader(new FileReader(file));
	    StringBuffer sb = new StringBuffer();
	    String in;

	    while ((in = br.readLine()) != null) {
			sb.append(in);
			sb.append("\n");
	    }
	    br.close();
	    return sb.toString();
	}

	/**
	 * Some pre-processing for onCancel.
	 *
	 */
	protected boolean onCancel(){

		// The base cancel runs first, and its result is returned even if disposing the object
		// store fails with a RemoteException.
		boolean brc = super.onCancel();

		try{
	        // Release the ObjectStore connection
	        MdObjectStore oStore = (MdObjectStore)getWizardData("OBJECTSTORE");
	        if ( oStore != null )
	        {
	            oStore.dispose();
	        }
		}
		catch (RemoteException ex){
			Workspace.handleRemoteException(ex);
		}
		return brc;
	}

	/**
	 * Always accepts; no data checks are made here.
	 */
	public boolean validateData() {
		return true;
	}


	/**
	 * Return the new repository.
	 * @return Repository The created repository
	 */
	public Repository getRepository()
	{
		// Returns null if creation failed, never ran, or gave a repository whose id equals the
		// fixed string compared here.
		if ((m_newRepos != null ) && !"A0000001.A0000001".equals(m_newRepos.getId()))
		{
			return(m_newRepos);
		}
		else
		{
			return(null);
		}
	}

	/**
	 * Override to prevent non-privileged users
	 * from creating the repository
	 *
	 */
	public void show()
	{
		// When the authorization check in _initialize failed, the dialog is never displayed.
		if ( !m_UserAllowedToCreate )
		{
			return;
		}
		super.show();
	}



	/**
	 * ProjectRepository creation runnable.
	 */
	protected class ReposCreationRunnable implements Runnable {

		protected Repository repos;
		protected ReturnCode rc;

		public ReposCreationRunnable(Repository repos, ReturnCode rc) {
			this.repos = repos;
			this.rc = rc;
		}

		/**
		 * Runs the service call and writes both the error state and the returned repository back
		 * to the outer wizard.
		 */
		public void run() {
			try
			{
				RepositoryCreationResult result = repositoryService.createRepository(repos);
				if (result.getErrorMessage() != null )
				{
					rc.setErrorMessage(result.getErrorMessage());
					rc.setReturnCode(ReturnCode.ERROR);
				}
				// m_newRepos is replaced by the service's returned repository even when an error
				// message was reported.
				m_newRepos = (ProjectRepository) result.getRepository();
			}
			catch( Exception e )
			{
				rc.setErrorMessage(e.getMessage());
				rc.setReturnCode(ReturnCode.ERROR);
			}
		}
	}

	public static boolean getInitializeResult()
	{
		return (_initResult);
	}


	/**
	 * Holds the creation status and message shared between onFinish and ReposCreationRunnable.
	 */
	class ReturnCode
	{
        public static final int SUCCESS = 0;
        public static final int ERROR   = 8;

        private int _rc = SUCCESS;
        private String _errorMessage;

        public int getReturnCode() {
            return _rc;
        }

        public void setReturnCode(int rc) {
            // Codes are OR-ed in and never cleared: with SUCCESS 0 and ERROR 8, one
            // setReturnCode(ERROR) gives 0 | 8 = 8, and status stays nonzero afterwards.
            _rc |= rc;
        }

        public void setErrorMessage(String msg) {
            _errorMessage = msg;
        }

        public String getErrorMessage() {
            return _errorMessage;
        }

	}


    /**
     * Runs the initialization without a progress indicator, so all messages go to the factory's
     * output, and returns the static result flag it leaves behind.
     */
    public static boolean initializeProjectRepository(MdFactory m_Factory,  com.ralnoro.workspace.Repository repos )
    {
    	// Clears the shared static indicator before passing it on, so the three-argument version
    	// takes its no-UI branches.
    	m_pIndicator = null;
        initializeProjectRepository(m_Factory, repos, m_pIndicator);
	    boolean initResult = NewProjectReposWizard.getInitializeResult();
	    return initResult;
    }

    /**
     * A non-null pi selects dialog messages and status updates, and null selects output through
     * the factory's util object. Results go to the static _initResult, not a return value.
     */
    public static void initializeProjectRepository(MdFactory m_Factory, com.ralnoro.workspace.Repository repos, OpRequestUI pi )
    {
   	    // The fully qualified id is used by the release, fix pack and ACT removal steps further
   	    // down.
   	    String strReposid = repos.getFQID();
   	    // Reset so that a false left by an earlier run does not carry over.
   	    _initResult = true;

	   	try{
		    // Verify the connected user is authorized for repository actions
		    boolean isAuthorized = RepositoryUtil.isConnectedUserAuthorizedforRepositoryAction(m_Factory);
		
		    // An unauthorized user stops the run before any repository changes, with _initResult
		    // false.
		    if ( !isAuthorized  )
		    {
		    	// Console output is wrapped in setDebug(true) and setDebug(false), and a
		    	// RemoteException from that output is ignored.
		    	if ( pi != null )
		    	{
		            MessageUtil.displayMessage(bundle.getString("NewReposWizard.UserNotAuthorized.Error.txt"), 0, -1);
		    	}
		    	else
		    	    try{ m_Factory.setDebug(true); m_Factory.getUtil().printOutputln(bundle.getString("NewReposWizard.UserNotAuthorized.Error.txt")); m_Factory.setDebug(false); } catch (RemoteException re){ }

		        _initResult = false;
		        return;
		    }
		}
		catch( Exception e )
		{
			if ( pi != null )
			{
				e.printStackTrace();
			}
			else
			{
	    	    try{ m_Factory.setDebug(true); m_Factory.getUtil().printStackTrace(e); m_Factory.setDebug(false); } catch (RemoteException re){ }
			}
	
	        // An authorization check that throws is treated like the unauthorized branch:
	        // the flag is set false and the initialization steps below are skipped.
	        _initResult = false;
	        return;
		}

	    // The steps run in the order written, and the first exception skips all the remaining
	    // ones.
	    try{
            // We must do the following:

			if ( pi != null )
			{
				pi.setMessage(bundle.getString("NewReposWizard.Exec.ACT.txt"));
			}
			else
			{
			    m_Factory.setDebug(true); m_Factory.getUtil().printOutputln(bundle.getString("NewReposWizard.Exec.ACT.txt")); m_Factory.setDebug(false);
			}
            // 1) Create an Access Control Template
			RepositoryUtil.createRepositoryACTs(m_Factory, repos );


			if ( pi != null )
			{
				pi.setMessage(bundle.getString("NewReposWizard.Exec.ApplyAdminACT.txt"));
			}
			else
			{
			    m_Factory.setDebug(true); m_Factory.getUtil().printOutputln(bundle.getString("NewReposWizard.Exec.ApplyAdminACT.txt")); m_Factory.setDebug(false);
			}
			// 2) apply the AdminIdentity ACT
			RepositoryUtil.applyAdminACT(m_Factory, repos );

			// Release and fix pack are looked up by the repository id and then written into the
			// update record.
			String upgradeRelease = RepositoryUtil.getUpgradeReleaseBasedonServerVersion(m_Factory, strReposid);

			String upgradeFixPack = RepositoryUtil.getUpgradeFixpackBasedonServerVersion(m_Factory, strReposid);

			// Create the update record for the repository
			RepositoryUtil.createUpdateRecord(m_Factory, repos, upgradeRelease, upgradeFixPack);

            // Remove the connected identity from the repository ACT
            RepositoryUtil.removeConnectedIdentityFromRepositoryACT(m_Factory, strReposid);

			// The success message is shown only if every step above finished.
			if ( pi != null )
			{
				MessageUtil.displayMessage(bundle.getString("NewReposWizard.RepositoryInitialization.txt"), 1, -1);
			}
			else
			{
			    m_Factory.setDebug(true); m_Factory.getUtil().printOutputln(bundle.getString("NewReposWizard.RepositoryInitialization.txt")); m_Factory.setDebug(false);
			}
        }
        catch (Exception e)
        {
			// With a UI the exception message goes into a localized error dialog. Without one, the
			// message is printed if present and the stack trace otherwise, followed by a fixed
			// error line.
			if ( pi != null )
			{
	        	String error = e.getMessage();
	        	MessageUtil.displayMessage( bundle.formatString("NewReposWizard.RepositoryInitialization.UIError.txt", error ), 0, -1);
			}
			else
			{
				try{
				m_Factory.setDebug(true);
            	String error = e.getMessage();
            	if ( error != null )
            	{
            		m_Factory.getUtil().printOutputln(error);
            	}
            	else
            	{
            		m_Factory.getUtil().printStackTrace(e);
            	}
                m_Factory.getUtil().printOutputln(bundle.getString("NewReposWizard.RepositoryInitialization.Error.txt"));
                m_Factory.setDebug(false);
				} catch(RemoteException re){}
			}
            // Any failed step leaves _initResult false for callers that read getInitializeResult.
            _initResult = false;
        }
    }

}
