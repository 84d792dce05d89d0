/*
 * Builds the dialog that registers an existing repository with the metadata server through a
 * five-tab flow: type, identity (project only), name and description, path options, and summary.
 * _initialize creates the tabs, wires the tab transitions, seeds the shared wizard-data keys the
 * tabs fill in, and checks whether the connected user may register repositories. onFinish reads
 * those keys back, builds a Foundation, Custom or Project repository object, maps the chosen
 * access text to access levels and hands the object to the repository service. onCancel and
 * onFinish both release the object store a tab may have placed under OBJECTSTORE.
 */
package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.IServer;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.svcs.metadata.mgmt.client.CustomRepository;
import com.ralnoro.svcs.metadata.mgmt.client.FoundationRepository;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataRepositoryService;
import com.ralnoro.svcs.metadata.mgmt.client.ProjectRepository;
import com.ralnoro.svcs.metadata.mgmt.client.Repository;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WATransitionWizardModel;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WizardTabInfo;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.mgmt.IdentityReposPair;
import com.ralnoro.workspace.mgmt.NewReposIdentityTabInfo;
import com.ralnoro.workspace.mgmt.RepositoryUtil;
import com.ralnoro.workspace.visuals.WizardFinishTab;

import java.awt.Cursor;
import java.awt.Frame;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.WindowConstants;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Wizard for registering a repository.
 *
 */
public class RegisterReposWizard extends WAWizardDialog {
	private static final long serialVersionUID = 1L;

	protected RepositoryTypeView reposTypeTab = null;

	protected GeneralRepositoryPropertyView nameDescTab = null;

	protected BasicPathOptionsTab pathOptionsTab = null;

	protected WizardFinishTab summaryTab = null;

	protected NewReposIdentityListPanel identityTab = null;

	/**
	 * Hold the tab info that addTab returned for the summary tab and the path-options tab.
	 */
	protected WizardTabInfo lastTabInfo = null;

	protected WizardTabInfo pathTabInfo = null;

	private static WAdminResource bundle = WAdminResource
			.getBundle(RegisterReposWizard.class);
	protected static String defaultTitle = bundle
			.getString("RegisterReposWizard.DefaultTitle.txt");
	protected static String nameDescTabTitle = bundle
			.getString("NewReposWizard.GeneralRepositoryPropertyView.Title.txt");
	protected static String pathTabTitle = bundle
			.getString("NewReposWizard.BasicPathOptionsTab.Title.txt");
	protected static String summaryTabTitle = bundle
			.getString("NewReposWizard.SummaryTab.Title.txt");
	protected static String typeTabTitle = bundle
			.getString("NewReposWizard.TypeTab.Title.txt");
	protected static String identityTabTitle = bundle
			.getString("NewReposWizard.IdentityTab.Title.txt");

	/**
	 * Connection, server and frame come from the constructor; the m_rep fields and m_type are
	 * filled from wizard data inside onFinish.
	 */
	protected IOMI m_omiConnection;

	protected String m_serverName;

	protected IServer m_server;

	/**
	 * Starts null and stays null unless onFinish recognises the chosen type; after registration it
	 * holds whatever the service returned, which getRepository then filters.
	 */
	protected Repository m_newRepos = null;

	protected Frame m_frame;

	protected String m_type;

	protected String m_repName;

	protected String m_repDesc;

	protected String m_repPath;

	protected String m_repOptions;

	protected String m_repEngine;
	/**
	 * Starts true and is cleared in _initialize when the authorization check fails or throws,
	 * which makes show() do nothing.
	 */
	protected boolean m_UserAllowedToRegister = true;
	protected static SessionContextInterface _session = null;
	MetadataRepositoryService repositoryService = null;
	protected static boolean _initResult = true;
	List<Logger> _loggers = null;

	/**
	 * Log4j logger name handed to the ActionLogger in onFinish, so only output under this package
	 * goes into the registration log.
	 */
	private static final String MGMTSVCS_PACKAGE = "com.ralnoro.svcs.metadata.mgmt";

	public RegisterReposWizard(Frame frame, String title,
			IOMI omiConnection, IServer server, String serverName,
			MetadataRepositoryService repositoryService) {
		super(frame, title, true);

		setHelpProduct("newrepository");

		m_omiConnection = omiConnection;
		m_serverName = serverName;
		m_server = server;
		m_frame = frame;
		this.repositoryService = repositoryService;

		// Runs last because the tabs it builds take the connection, server name and repository
		// service assigned just above.
		_initialize();
	}

	public RegisterReposWizard(Frame frame, IOMI omiConnection,
			IServer server, String serverName,
			MetadataRepositoryService repositoryService) {
		// Same as the main constructor but with the localized default title.
		this(frame, RegisterReposWizard.defaultTitle, omiConnection, server,
				serverName, repositoryService);
	}

	/**
	 * Creates the individual wizard tabs, adds help topic strings to each of
	 * the tabs, adds the wizard tabs to the wizard model, and sets up the tab
	 * transition conditions.
	 */
	protected void _initialize() {
		// Wait cursor while tabs are built and the authorization check runs; it is set back to the
		// default at the end of this method.
		Workspace.getWorkspace().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		WATransitionWizardModel model = new WATransitionWizardModel();
		setWizardModel(model);

		reposTypeTab = new RepositoryTypeView(this.repositoryService);
		nameDescTab = new GeneralRepositoryPropertyView(m_omiConnection, 0);
		pathOptionsTab = new BasicPathOptionsTab(m_serverName);

		summaryTab = new WizardFinishTab(bundle.getString("RegisterReposWizard.SummaryTab.txt"));
		identityTab = new NewReposIdentityListPanel(new NewReposIdentityTabInfo(), this.repositoryService);

		reposTypeTab.setHelpTopic("newreposwiz_1");
		nameDescTab.setHelpTopic("reposinfo_2");
		pathOptionsTab.setHelpTopic("reposdsources_3");
		identityTab.setHelpTopic("reposowner");
		summaryTab.setHelpProduct("newrepository");
		summaryTab.setHelpTopic("cursets_6");

		// The second argument of each addTab is the tab ID that the transition table below refers
		// to; only the summary tab passes true as the last argument.
		addTab(RegisterReposWizard.typeTabTitle, "TypeTab", reposTypeTab,
				"TypeTabImage", bundle
						.getImageIcon("NewReposWizard.TypeTab.image"), false);
		addTab(RegisterReposWizard.nameDescTabTitle, "NameDescTab",
				nameDescTab, "NameDescImage", bundle
						.getImageIcon("Common.NameDescriptionTab.image"),
				false);
		pathTabInfo = addTab(RegisterReposWizard.pathTabTitle,
				"BaseEngineTab", pathOptionsTab, "PathOptionsImage", bundle
						.getImageIcon("NewReposWizard.PathOptionsTab.image"),
				false);
		addTab(RegisterReposWizard.identityTabTitle, "IdentityTab",
				identityTab, "IdentityTab", bundle
						.getImageIcon("NewReposWizard.IdentityTab.image"),
				false);
		lastTabInfo = addTab(RegisterReposWizard.summaryTabTitle,
				"SummaryTab", summaryTab, "FinishTab",
				bundle.getImageIcon("Common.FinishTab.image"), true);

		/*
		 * Add the tab transitions to the model
		 */
		String Transitions[][] = {
				{ "TypeTab", "NEXT",
						"NameDescTab" },
				{ "TypeTab", "PROJECT",
						"IdentityTab" },
				{ "IdentityTab", "NEXT",
						"NameDescTab" },
				{ "NameDescTab", "NEXT",
						"BaseEngineTab" },
				{ "BaseEngineTab", "NEXT",
						"SummaryTab" }
		};
		model.addTransitions(Transitions);

		// Seeds every key that tabs and onFinish read; Access starts as the Full text, which
		// onFinish maps to ONLINE, and ChangeManaged starts as "No", so both have a value even if
		// no tab changes them.
		addWizardData("Access", bundle.getString("NewReposWizard.RepositoryAccess.Full.txt"));
		addWizardData("Name", null);
		addWizardData("Description", null);
		addWizardData("Engine", null);
		addWizardData("Path", null);
		addWizardData("Options", null);
		addWizardData("Readonly", null);
		addWizardData("Server", m_serverName);
		addWizardData("Connection", m_omiConnection);
		addWizardData("Type", null);
		addWizardData("ChangeManaged", "No");

		addWizardData("IdentityForProject", null);
		addWizardData("StoreUserDefinitions", null);
		addWizardData("PathToUserRootFolder", null);
		// A refusal and an exception both end with a message and m_UserAllowedToRegister false, so
		// the wizard never appears for that user.
		try {
			m_UserAllowedToRegister = RepositoryUtil.isConnectedUserAuthorizedforRepositoryAction(Workspace.getMdFactory());
			if (!m_UserAllowedToRegister) {
				MessageUtil.displayMessage(bundle
						.getString("RegisterReposWizard.UserNotAuthorized.Error.txt"),
						0, -1);
			}
		} catch (Exception e) {
			MessageUtil.displayMessage(
					e.getLocalizedMessage(),
					0, -1);
			m_UserAllowedToRegister = false;
		}
	
		setResizable(false);

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		Workspace.getWorkspace().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	protected void onBack() {
		super.onBack();
	}

	protected boolean onFinish() {
		try{
			// The base class gets the first say; when it declines, nothing is built or registered.
			if (!super.onFinish())
				return false;

			Workspace.getWorkspace().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// A fresh action log is opened for each finish and is closed and its file deleted on
			// both the success and the registration-failure paths.
			_loggers = new ArrayList<>();
			_loggers.add(Logger.getLogger(RegisterReposWizard.MGMTSVCS_PACKAGE));

	        ActionLogger registerLogger = new ActionLogger("RegisterRepository", _loggers);
			registerLogger.setTimestampsEnabled(true);
			registerLogger.setLogLevel(Level.INFO);
			try {
				registerLogger.open();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
	
			// Type is written by the type tab as Project, Foundation or Custom; any other value
			// leaves m_newRepos null, and the method restores the cursor and returns false.
			m_type = (String) super.getWizardData("Type");
	
			if ("Foundation".equalsIgnoreCase(m_type))
				m_newRepos = new FoundationRepository();
			else if ("Custom".equalsIgnoreCase(m_type))
				m_newRepos = new CustomRepository();
			else if ("Project".equalsIgnoreCase(m_type))
				m_newRepos = new ProjectRepository();
	
			if (m_newRepos == null) {
				Workspace.getWorkspace().setCursor(
						Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				return false;
			}
	
			m_repName = (String) super.getWizardData("Name");
			m_repDesc = (String) super.getWizardData("Description");
			m_repOptions = (String) super.getWizardData("Options");
			m_repEngine = (String) super.getWizardData("Engine");
	
			m_repPath = (String) super.getWizardData("Path");
	
			m_newRepos.setName(m_repName);
			m_newRepos.setDescription(m_repDesc);
			// When the engine equals the localized Default label, an empty engine string is stored
			// instead of the label text.
			if (m_repEngine.equals(bundle
					.getString("NewReposWizard.GeneralRepositoryPropertyView.Default.txt")))
				m_newRepos.setEngine("");
			else
				m_newRepos.setEngine(m_repEngine);
			m_newRepos.setPath(m_repPath);
			m_newRepos.setOptions(m_repOptions);
	
			try {
				String wizardAccess = (String) super
						.getWizardData("Access");
	
				// Access text maps to registered and effective levels: Admin gives ADMIN/ADMIN,
				// Full gives ONLINE/ONLINE, None gives OFFLINE/ADMIN and Readonly gives
				// READONLY/ADMIN; text matching none of these sets neither level.
				if (wizardAccess.equals(bundle
						.getString("NewReposWizard.RepositoryAccess.Admin.txt"))) {
					m_newRepos.setRegisteredAccess(Repository.Access.ADMIN);
					m_newRepos.setEffectiveAccess(Repository.Access.ADMIN);
				} else if (wizardAccess.equals(bundle
						.getString("NewReposWizard.RepositoryAccess.Full.txt"))) {
					m_newRepos.setRegisteredAccess(Repository.Access.ONLINE);
					m_newRepos.setEffectiveAccess(Repository.Access.ONLINE);
				} else if (wizardAccess.equals(bundle
						.getString("NewReposWizard.RepositoryAccess.None.txt"))) {
					m_newRepos.setRegisteredAccess(Repository.Access.OFFLINE);
					m_newRepos.setEffectiveAccess(Repository.Access.ADMIN);
				} else if (wizardAccess.equals(bundle
						.getString("NewReposWizard.RepositoryAccess.Readonly.txt"))) {
					m_newRepos.setRegisteredAccess(Repository.Access.READONLY);
					m_newRepos.setEffectiveAccess(Repository.Access.ADMIN);
				}
	
				// Projects take the owner name from the identity tab's pair when one was chosen;
				// Foundation and Custom repositories instead get the change-managed flag, true
				// only for a case-insensitive "Yes".
				if (m_newRepos.isProject()) {
					IdentityReposPair projUser = (IdentityReposPair) super
							.getWizardData("IdentityForProject");
					if (projUser != null) {
						((ProjectRepository)m_newRepos).setProjectOwner(projUser.getOwner().getName());
					}
				} else {
					boolean isChangeMgmt = false;
					String changeManaged = (String) super.getWizardData("ChangeManaged");
					if (changeManaged.equalsIgnoreCase("Yes")) {
						isChangeMgmt = true;
					}
					if (m_newRepos instanceof FoundationRepository)
						((FoundationRepository)m_newRepos).setChangeManaged(isChangeMgmt);
					else if (m_newRepos instanceof CustomRepository)
						((CustomRepository)m_newRepos).setChangeManaged(isChangeMgmt);
				}
	
				// The service's return value replaces the local object, so getRepository reports
				// what the server registered; a null return only shows the failure message.
				m_newRepos = repositoryService.registerRepository(m_newRepos);
				
				Workspace.getWorkspace().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				
				if (m_newRepos == null) {
					MessageUtil.displayMessage(bundle
							.getString("RegisterReposWizard.RegisterFailed.Error.txt"),
							0, -1);
				}
			} catch (Exception e) {
				// Shows the exception text, or prints the stack trace when there is none, then
				// closes and deletes the log and returns true, skipping the object-store disposal
				// below.
				Workspace.getWorkspace().setCursor(
						Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				String strMessage = e.getMessage();
				if (strMessage != null) {
					MessageUtil.displayMessage(strMessage,
							0, -1);
				} else {
					e.printStackTrace();
				}
				registerLogger.close();
				registerLogger.deleteLogFile();						
				return true;
			}
			// A tab may have stored an object store under OBJECTSTORE; it is disposed once
			// registration has been attempted.
			MdObjectStore oStore = (MdObjectStore) super.getWizardData("OBJECTSTORE");
			if (oStore != null)
				oStore.dispose();
	
			registerLogger.close();
			registerLogger.deleteLogFile();
		}
		catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
		}
		return true;
	}

	/**
	 * Lets the base class decide the cancel result first, then disposes any object store a tab
	 * created, and returns the base result unchanged.
	 */
	protected boolean onCancel() {
		boolean brc = super.onCancel();

		try {
			MdObjectStore oStore = (MdObjectStore) super.getWizardData("OBJECTSTORE");
			if (oStore != null)
				oStore.dispose();
		} catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
		}
		return brc;
	}

	/**
	 * Always accepts; per-tab checks such as the type tab's validateData decide whether the user
	 * may move on.
	 */
	public boolean validateData() {
		return true;
	}

	/**
	 * Returns null when nothing was registered, or when the repository id equals the fixed string
	 * "A0000001.A0000001".
	 */
	public Repository getRepository() {
		if (m_newRepos != null && !"A0000001.A0000001".equals(m_newRepos.getId()))
			return m_newRepos;
		return null;
	}

	/**
	 * Skips showing the dialog entirely when _initialize found the user not authorized; the user
	 * has already seen the error message.
	 */
	public void show() {
		if (!m_UserAllowedToRegister)
			return;
		super.show();
	}


}
