/*
 * Collects the settings for a new metadata repository over three wizard tabs and creates it
 * through a MetadataRepositoryService. The tabs and the dialog share their values as named wizard
 * data: _initialize seeds the keys, and the tabs fill them in. _initialize also chooses Foundation
 * or Custom, depending on whether a foundation repository already exists, and checks whether the
 * connected user may create that kind. On finish, onFinish copies the wizard data into a typed
 * Repository and runs ReposCreationRunnable under a progress indicator. It then shows a dialog
 * with the creation log, whose outcome is carried in a shared ReturnCode.
 */
package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.IServer;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.svcs.metadata.mgmt.client.CustomRepository;
import com.ralnoro.svcs.metadata.mgmt.client.FoundationRepository;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataRepositoryService;
import com.ralnoro.svcs.metadata.mgmt.client.Operation;
import com.ralnoro.svcs.metadata.mgmt.client.ProjectRepository;
import com.ralnoro.svcs.metadata.mgmt.client.Repository;
import com.ralnoro.svcs.metadata.mgmt.client.RepositoryCreationResult;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.OpRequestUI;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WATransitionWizardModel;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WizardTabInfo;
import com.ralnoro.workspace.Workspace;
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
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This dialog allows the user to enter in information to create
 * a new repository
 */
public class NewReposWizard extends WAWizardDialog
{
   private static final long serialVersionUID = 1L;

   // tabs for data collection
   protected GeneralRepositoryPropertyView nameDescTab=null;
   protected BasicPathOptionsTab pathOptionsTab=null;
   protected WizardFinishTab      summaryTab=null;
   /**
    * Holds the WizardTabInfo values that addTab returns for the path tab and the summary tab.
    */
   protected WizardTabInfo        lastTabInfo = null;
   protected WizardTabInfo        pathTabInfo = null;

   /**
    * Loaded once per class; every localized title, message and image in this dialog comes from
    * this bundle.
    */
   private static WAdminResource bundle = WAdminResource.getBundle(NewReposWizard.class);

    // Loc'd resources
   protected static String defaultTitle    = bundle.getString("NewReposWizard.DefaultTitle.txt");
   protected static String nameDescTabTitle  = bundle.getString("NewReposWizard.GeneralRepositoryPropertyView.Title.txt");
   protected static String pathTabTitle    = bundle.getString("NewReposWizard.BasicPathOptionsTab.Title.txt");
   protected static String summaryTabTitle = bundle.getString("NewReposWizard.SummaryTab.Title.txt");
   
   // global data, shared between wizard pages
   protected IOMI m_omiConnection;
   protected String m_serverName;
   protected IServer m_server;
   /**
    * Starts null. onFinish builds it from the wizard's Type, and ReposCreationRunnable then
    * replaces it with the repository returned by the service.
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
    * Decided once in _initialize from isAuthorized; when it is false, show() never displays the
    * dialog.
    */
   protected boolean m_UserAllowedToCreate = true;

   protected static SessionContextInterface _session = null;
   MetadataRepositoryService repositoryService = null;
   
   protected Vector m_dependencyList = null;
   protected static OpRequestUI  m_pIndicator;
   protected static  boolean _initResult = true;
   
   // logger variables
   List<Logger> _loggers = null;
   /**
    * The action logger is handed the log4j logger of this package name, so its output is captured
    * in the creation log.
    */
   private static final String MGMTSVCS_PACKAGE = "com.ralnoro.svcs.metadata.mgmt";

   // Constructor
   public NewReposWizard(
         Frame              frame    ,
         String             title    ,
         IOMI               omiConnection,
         IServer              server,
         String             serverName,
         MetadataRepositoryService repositoryService)
   {
      super(frame,title,true);
      setHelpProduct("newrepository");
      m_omiConnection       = omiConnection;
      m_serverName          = serverName;
      m_server              = server;
      this.repositoryService = repositoryService;
      // Runs last, because _initialize reads m_omiConnection and m_serverName, and
      // determineRepositoryType calls repositoryService; running it before these assignments would
      // find them null.
      _initialize();
   }

    public NewReposWizard(
        Frame              frame             ,
        IOMI               omiConnection     ,
        IServer            server            ,
        String             serverName        ,
        MetadataRepositoryService repositoryService)
    {
       // Same as the main constructor, but uses the localized default title.
       this(frame, defaultTitle, omiConnection, server, serverName, repositoryService);
    }

   /**
    * Builds the three tabs, links them with NEXT transitions, seeds every wizard data key with a
    * default, and settles the repository type and the user's permission. The wait cursor is
    * restored at the end.
    */
   protected void _initialize()
   {
      Workspace.getWorkspace().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      WATransitionWizardModel model = new WATransitionWizardModel();
      setWizardModel(model);

      nameDescTab = new GeneralRepositoryPropertyView(m_omiConnection, 0);      
      pathOptionsTab= new BasicPathOptionsTab(m_serverName);
      summaryTab = new WizardFinishTab(bundle.getString("NewReposWizard.SummaryTab.txt"));
      
      // set the help topic for each tab individually
      nameDescTab.setHelpTopic("reposinfo_2");
      pathOptionsTab.setHelpTopic("reposdsources_3");
      summaryTab.setHelpProduct("newrepository");
      summaryTab.setHelpTopic("cursets_6");
      
      // The second argument is the tab key, and the transition table below refers to tabs by these
      // keys.
      addTab(
         nameDescTabTitle,
         "NameDescTab",
         nameDescTab,
         "NameDescImage",
         bundle.getImageIcon("Common.NameDescriptionTab.image"),
         false);

      pathTabInfo =addTab(
         pathTabTitle,
         "BaseEngineTab",
         pathOptionsTab,
         "PathOptionsImage",
         bundle.getImageIcon("NewReposWizard.PathOptionsTab.image"),
         false);

      // The summary tab is the only one added with true as the last argument.
      lastTabInfo = addTab(
         summaryTabTitle,
         "SummaryTab",
         summaryTab,
         "FinishTab",
         bundle.getImageIcon("Common.FinishTab.image"),
         true);

      // Define the Transitions
      String[][] Transitions = {
         {"NameDescTab","NEXT","BaseEngineTab"},
         {"BaseEngineTab","NEXT","SummaryTab"}};
      // Gives a linear path: NameDescTab, then BaseEngineTab, then SummaryTab, each reached by
      // NEXT.
      model.addTransitions(Transitions);

      // set the default access of the repository
      addWizardData("Access", bundle.getString("NewReposWizard.RepositoryAccess.Full.txt"));
      // Keys are registered with null so the tabs can fill them in. onFinish later casts these
      // values straight to String.
      addWizardData("Name", null);
      addWizardData("Description", null);
      addWizardData("Engine", null);
      addWizardData("Path", null);
      addWizardData("Options", null);
      addWizardData("Readonly", null);
      addWizardData("Server", m_serverName);
      addWizardData("Connection", m_omiConnection);

      // for the new repository creation parameters
      addWizardData("ChangeManaged", "No");
      addWizardData("IdentityForProject", null);
      addWizardData("StoreUserDefinitions", null);
      addWizardData("PathToUserRootFolder", null);
      addWizardData("CreateReposPath", "No"); //"Yes" will cause the path to be created
      
      
      // Also stores "Type" in the wizard data, which onFinish reads to choose the repository
      // class.
      String reposType = determineRepositoryType();
      try
      {
          // Both a refusal and an exception leave the flag false, so show() will quietly skip the
          // dialog after the message appears.
          m_UserAllowedToCreate = isAuthorized(Workspace.getMdFactory(), reposType);
          if(!m_UserAllowedToCreate)
              MessageUtil.displayMessage (bundle.getString("NewReposWizard.UserNotAuthorized.Error.txt"),
                                              0,
                                              -1); 
      }
      catch(Exception e)
      {
          // Exceptions from isAuthorized carry localized text, which is shown here as it stands.
          MessageUtil.displayMessage (e.getLocalizedMessage(),
                  0,
                  -1); 
          m_UserAllowedToCreate = false;
      }
      
      // don't allow resizes
      setResizable(false);
      // dispose the dialog when the user closes the window
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      // Restored only at the end, so the cursor stays busy throughout tab construction and the
      // authorization round trip.
      Workspace.getWorkspace().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
   }

   protected void onBack()
   {
      super.onBack();      
   }

   /**
    * Override this method to lauch up the wait cursor when the finish method is called.
    * In the superclass, onFinish() method returns a true to indicate that the finish went 
    * well. 
    */
   protected boolean onFinish()
   {
       // The outer try only catches RemoteException. Any such exception from the inner creation
       // block is caught there instead, so this handler deals with calls outside it, such as the
       // object store dispose.
       try
       {

      // If the base class refuses to finish, nothing is created and the wizard stays open.
      if(!super.onFinish())
         return false;

      // Shared with ReposCreationRunnable: the runnable records the status and error message, and
      // this method reads them back.
      ReturnCode rc= new ReturnCode();

      Workspace.getWorkspace().setCursor(
         Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      // set up our logging
      _loggers = new ArrayList<Logger>();
      // The logger must be opened before creation runs so the service's messages land in the log
      // file that is read later.
      _loggers.add(Logger.getLogger(MGMTSVCS_PACKAGE));        
      ActionLogger creationLogger = new ActionLogger("CreateRepository", _loggers);
      creationLogger.setTimestampsEnabled(true);
      creationLogger.setLogLevel(Level.INFO);
      // Failing to open the log only prints a stack trace; creation still goes ahead.
      try
      {
        creationLogger.open();     
      }
      catch (IOException ex1)
      {
         ex1.printStackTrace();
      }   
      // Only Foundation, Custom and Project, matched case-insensitively, produce a repository; any
      // other value returns false below.
      m_type = (String) getWizardData("Type");
       if("Foundation".equalsIgnoreCase(m_type) )
           m_newRepos = new FoundationRepository();
       else if("Custom".equalsIgnoreCase(m_type))
           m_newRepos = new CustomRepository();
       else if("Project".equalsIgnoreCase(m_type))
           m_newRepos = new ProjectRepository();
           
      // Returning false leaves the wizard open without creating anything.
      if (m_newRepos == null)
      {
         Workspace.getWorkspace().setCursor(
                     Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));      
            return false;
      }

      m_repName   = (String) getWizardData("Name");
      m_repDesc   = (String) getWizardData("Description");
      m_repOptions  = (String) getWizardData("Options");
      m_repEngine = (String) getWizardData("Engine");
      m_repPath   = (String) getWizardData("Path");
      
      m_newRepos.setName(m_repName);
      m_newRepos.setDescription(m_repDesc);
      // The localized "default" engine text is sent to the service as an empty engine name.
      if(m_repEngine.equals(bundle.getString("NewReposWizard.GeneralRepositoryPropertyView.Default.txt")))
          m_newRepos.setEngine("");
      else
          m_newRepos.setEngine(m_repEngine);
      m_newRepos.setPath(m_repPath);
      m_newRepos.setOptions(m_repOptions);      

      // Both flags default to "No" in _initialize, so they only change when a tab sets them to
      // "Yes".
      String createDir = (String) getWizardData("CreateReposPath");
      // handle now all the additonal attributes/props needed for repository creation
      String changeManaged = (String) getWizardData("ChangeManaged");
       try
       {
           String wizardAccess = (String) getWizardData("Access");

           // Matches the localized access text. Admin gives ADMIN/ADMIN and Full gives
           // ONLINE/ONLINE. None and Readonly register OFFLINE or READONLY, with effective access
           // ADMIN. An unmatched text leaves access unset.
           if (wizardAccess.equals(bundle.getString("NewReposWizard.RepositoryAccess.Admin.txt")))
           {
              m_newRepos.setRegisteredAccess(Repository.Access.ADMIN);
              m_newRepos.setEffectiveAccess(Repository.Access.ADMIN);
           }
           else if (wizardAccess.equals(bundle.getString("NewReposWizard.RepositoryAccess.Full.txt")))
           {
              m_newRepos.setRegisteredAccess(Repository.Access.ONLINE);
              m_newRepos.setEffectiveAccess(Repository.Access.ONLINE);
           }
           else if (wizardAccess.equals(bundle.getString("NewReposWizard.RepositoryAccess.None.txt")))
           {
              m_newRepos.setRegisteredAccess(Repository.Access.OFFLINE);
              m_newRepos.setEffectiveAccess(Repository.Access.ADMIN);
           }
           else if (wizardAccess.equals(bundle.getString("NewReposWizard.RepositoryAccess.Readonly.txt")))
           {
              m_newRepos.setRegisteredAccess(Repository.Access.READONLY);
              m_newRepos.setEffectiveAccess(Repository.Access.ADMIN);
           }
           
           // Change management is set only on Foundation and Custom repositories; a Project
           // repository ignores the flag.
           boolean isChangeMgmt = false;
           if(changeManaged.equalsIgnoreCase("Yes"))
               isChangeMgmt = true;
           
           if(m_newRepos instanceof FoundationRepository)
               ((FoundationRepository)m_newRepos).setChangeManaged(isChangeMgmt);
           else if(m_newRepos instanceof CustomRepository)
               ((CustomRepository)m_newRepos).setChangeManaged(isChangeMgmt);
           
           // "No" or any other value leaves the default path-creation setting on the repository.
           if(createDir.equalsIgnoreCase("Yes"))
               m_newRepos.setCreateRepositoryPath(true);
           
           // Cancel and description texts come from the bundle; the 300 passed below sets the
           // delay before the progress cancel dialog.
           OpRequestUI m_progressIndicator = new OpRequestUI(Workspace.getWorkspace(),
               bundle.getString("NewReposWizard.Exec.Desc.txt"),
               bundle.getString("NewReposWizard.Exec.Title.txt"),
               bundle.getString("NewReposWizard.Exec.Cancel.txt"));
           m_progressIndicator.setDelayBeforeProgressCancelDialog(300);
           Dimension indicatorSize = new Dimension(320,15);
           m_progressIndicator.setMessagePreferredSize(indicatorSize);
           // execute the progress indicator
           m_progressIndicator.execute(new ReposCreationRunnable(m_newRepos, rc));
          
           // any error message from the creation is stored in the return code
           String error = rc.getErrorMessage();
           // Turning the stored error message into an exception sends the error into the catch
           // block, which shows the log dialog.
           if (error != null)
                throw new Exception(error);

       }
       catch (Exception e1 )
       {
           // The cursor is reset before the modal details dialog appears, so the user does not see
           // a busy cursor while reading it.
           Workspace.getWorkspace().setCursor(
                   Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
           // The dialog reads the log file, so it must run before close and deleteLogFile; in the
           // other order the text area would show the read-failure message.
           showDetailsMessageDialog(creationLogger, rc);
           // cleanup
           creationLogger.close();
           creationLogger.deleteLogFile();
           // Returns true even when creation failed, after the error details have been shown.
           return true;
       }

      // The object store is disposed here only after a creation run without errors; onCancel
      // disposes it on the cancel path.
      MdObjectStore oStore = (MdObjectStore) getWizardData("OBJECTSTORE");
      if(oStore != null)
       oStore.dispose();

       Workspace.getWorkspace().setCursor(
                   Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
       showDetailsMessageDialog(creationLogger, rc);
       // cleanup
       creationLogger.close();
       creationLogger.deleteLogFile();

      // getRepository then exposes m_newRepos, which now holds the service's result.
      return true;
       }
       catch (RemoteException ex)
       {
           // Delegates RemoteException handling to the workspace, then treats the finish as done.
           Workspace.handleRemoteException(ex);
       }
       return true;
   }

    /**
     * Shows a success or error summary with the full creation log below it, in a scrollable
     * read-only text area. Status SUCCESS (0) selects message type 1; any other status selects
     * type 0.
     */
    protected void showDetailsMessageDialog(ActionLogger creationLogger,
       ReturnCode rc)
    {
       int msgType;
       int optCode = -1;
       String singleMsg = null;
       int status = rc.getReturnCode();
       if (status == ReturnCode.SUCCESS)
          
       {
          singleMsg =
             bundle.getString("NewReposWizard.RepositoryCreation.txt");
          msgType = 1;
       }
       else
      {
          singleMsg =
             bundle.getString("NewReposWizard.RepositoryCreation.Error.txt");
          msgType = 0;
       }
       // create a text area with the contents of the log file
       WATextArea textArea = new WATextArea();
       textArea.setEditable(false);
       textArea.setAutoSelect(false);
       textArea.setMargin(new Insets(5,5,5,5));
       textArea.setBehavior( 0 );

       Font fnt = textArea.getFont();
       // Only the family changes to Courier; the original style and size are kept.
       fnt = new Font("Courier", fnt.getStyle(), fnt.getSize());
       textArea.setFont(fnt);

       // nest this in a scroller, so that
       // we can handle a large amount of messages
       // in the read
       JScrollPane scrollPane = new JScrollPane(textArea);
       scrollPane.setPreferredSize(new Dimension(600, 350));

       String details = "";
       try {
         details = (readFile(creationLogger.getLogFileName()));
         textArea.setText(details);
         // Putting the caret at the end scrolls to the last log lines, where the outcome is
         // usually reported.
         textArea.setCaretPosition(details.length());
       } catch (IOException e) {
          // A read failure puts an explanatory message in the text area instead of throwing, so
          // the summary dialog still appears.
          textArea.setText(bundle.formatString("NewReposWizard.ReadLogFileFail.txt", e.getMessage()));
       }
       // display the actual details
       MessageUtil.displayDetailsMessage(singleMsg,
         bundle.getString("NewReposWizard.DefaultTitle.txt"),
         msgType,  optCode, scrollPane);
    }

    
    /**
     * Read a file and convert to a string
     *             
     * @param fileName input file
     * @return string          
     * @throws IOException if the file cannot be read
     */
    public static String readFile(String fileName) throws IOException {
       // Each line read gets a "\n" appended, including the last one. For example, a file with
       // lines "a" and "b" gives "a\nb\n", and an empty file gives "".
       String newLine = "\n";
       File file = new File(fileName);
       BufferedReader br = new BufferedReader(new FileReader(file));
       StringBuffer sb = new StringBuffer();
       String in;
       while((in = br.readLine()) != null) {
          sb.append(in);
          sb.append(newLine);
       }
       br.close();
       return sb.toString();
    }   
   
   @Override
   protected boolean onCancel()
   {
      // The base result is captured first and returned unchanged; disposing the object store does
      // not affect whether the cancel goes ahead.
      boolean brc = super.onCancel();
      try
      {
        // Same "OBJECTSTORE" cleanup as a finish without errors; a RemoteException here is passed
        // to the workspace handler.
        MdObjectStore oStore = (MdObjectStore) getWizardData("OBJECTSTORE");
        if(oStore != null)
        oStore.dispose();
      }
      catch(RemoteException ex)
      {
          Workspace.handleRemoteException(ex);
      }
      return brc;
   }

   public boolean validateData(){
      return true;
   }

   public Repository getRepository()
   {
      // Returns null before creation and whenever the repository's id equals the fixed
      // "A0000001.A0000001" string.
      if (this.m_newRepos!=null && !"A0000001.A0000001".equals(m_newRepos.getId()))
         return this.m_newRepos;
      else
         return null;
   }
   
   /**
    * Because _initialize runs in the constructor, this flag is already decided when show is
    * called.
    */
   public void show() 
   {
       // user does not meet criteria, don't show the window
       if(!m_UserAllowedToCreate)
           return;
       
       super.show();
   }
   
   // a foundation repository is created if none exists yet, otherwise a custom one
   protected String determineRepositoryType(){
       
       String reposType = null;
       // Example: with no foundation repository, Type becomes "Foundation"; once one exists, every
       // later run of the wizard gets "Custom".
       Repository foundation =  this.repositoryService.getFoundationRepository();
       if (foundation == null)
       {
           addWizardData("Type", "Foundation");
           reposType = "Foundation";
       }    
       else
       {
           addWizardData("Type", "Custom");
           reposType = "Custom";
       }       
       return reposType;       
   }
  
   
   // protected class for repository creation
   protected class ReposCreationRunnable implements Runnable
   {
       /**
        * The repository to send to the service, and the return code shared with onFinish for
        * reporting the result.
        */
       protected Repository repos;
       protected ReturnCode rc;
       
       public ReposCreationRunnable(Repository repos, ReturnCode rc)
       {
           this.repos = repos;
           this.rc = rc;
       }
       
       /**
        * Records ERROR either when the status is ERROR or when any error message is present.
        * Otherwise it records SUCCESS.
        */
       public void run()
       {
           try
           {
               // This call is where the repository is actually created on the server.
               RepositoryCreationResult result = repositoryService.createRepository(this.repos);
               // any error message is returned in the results object
               if (result.getStatus() == Operation.Status.ERROR || result.getErrorMessage() != null)
               {
                   // A status of ERROR without a message sets only the code; onFinish then skips
                   // the exception path and still shows the error summary.
                   if(result.getErrorMessage() != null)
                       rc.setErrorMessage(result.getErrorMessage());
                   rc.setReturnCode(ReturnCode.ERROR);                   
               }
               else
                   rc.setReturnCode(ReturnCode.SUCCESS);
               // Replaces the outer wizard's repository with the service's result, whether or not
               // an error was reported.
               m_newRepos = result.getRepository();
           }
           catch(Exception e)
           {
               // Any exception, including a null result, becomes an ERROR with the exception's
               // message.
               rc.setErrorMessage(e.getMessage());
               rc.setReturnCode(ReturnCode.ERROR);
           }               
       }        
   }
   
   /**
    * Returns the static flag, which starts as true.
    */
   public static boolean getInitializeResult() {return _initResult; }
   
   /**
    * No longer supported; always returns false.
    *
    @param mdFactory - the metadata factory
    @param repos - the repository
    @param session - the session context
    @return always false
    */
   @Deprecated
   public static boolean initializeRepository( MdFactory          mdFactory,
                                               com.ralnoro.workspace.Repository repos,
                                               SessionContextInterface session)
   {
       return false;
   }
   
   /**
    * Decides whether the connected identity may create a repository of the given type.
    * Unrestricted users pass unless their unrestricted source is non-null, does not contain
    * "ConfigFile", and the type is Foundation. Other users may never create a Foundation
    * repository. For other types, the Public identity group throws, and Administrator or Operator
    * classes pass if the service check succeeds. Anyone else gets false.
    */
   private static boolean isAuthorized(MdFactory m_Factory, String reposType) throws Exception
   {
       RepositoryUtil.ConnectedIdentityInfo connUserInfo = null;       
       try {
           // Any failure to read the identity becomes a localized exception, which _initialize
           // displays.
           connUserInfo = new RepositoryUtil.ConnectedIdentityInfo(m_Factory);
       } catch (Exception e) {
           throw new Exception(bundle.getString("NewReposWizard.UnableToDetermineAdminPermission.Error.txt"));
       }
       // unrestricted users may create any repository, unless the foundation
       // repository is requested and the unrestricted status is not from the config file;
       // otherwise administrators or operators may create non-foundation repositories
       if ( connUserInfo.m_UserClass.indexOf("Unrestricted") != -1 )
       {
           // Example: class "Unrestricted" with source "ConfigFile" returns true for Foundation,
           // while the same class with some other source returns false for Foundation but true for
           // Custom.
           if (connUserInfo.m_UnrestrictedSource != null)
           {
               if (connUserInfo.m_UnrestrictedSource.indexOf("ConfigFile") != -1)
                   return true;
               else if (reposType.equalsIgnoreCase("Foundation"))
                   return false;
               else
                   return true;
           }
           else
               return true;
       }
       else if (reposType.equalsIgnoreCase("Foundation"))
           return false;
       else
       {
           // Both name and type are compared case-insensitively; the group is rejected with an
           // exception rather than false, so _initialize shows this specific message.
           if (connUserInfo.m_Name.equalsIgnoreCase("Public") && connUserInfo.m_Type.equalsIgnoreCase("IdentityGroup"))
           {
               throw new Exception(bundle.getString("NewReposWizard.PublicUserNotAuthorizedToInitialize.Error.txt"));
           } 
           // Substring tests, so any user class containing "Administrator" or "Operator"
           // qualifies.
           if ( connUserInfo.m_UserClass.indexOf("Administrator") != -1 ||
                   connUserInfo.m_UserClass.indexOf("Operator") != -1 )
           {
               try
               {
                   // Success means this call returned without throwing; its exception is rethrown
                   // unchanged to _initialize.
                   RepositoryUtil.isConnectedUserAuthorizedOnBIPService(m_Factory);
                   return true;
               }
               catch (Exception e)
               {
                   throw e;
               }
           }
       }               
       // Reached by non-unrestricted users whose class contains neither Administrator nor
       // Operator.
       return false;
   }
   
   
   /**
    * Carries the creation status from the runnable to onFinish and showDetailsMessageDialog. It
    * starts at SUCCESS with no error message.
    */
   class ReturnCode
   {   
       /**
        * SUCCESS is 0, so it has no bits set; this is why setReturnCode can combine codes with OR.
        */
       public static final int SUCCESS = 0;
       public static final int ERROR   = 8;
       
       private int _rc = SUCCESS;
       private String _errorMessage;
       
       public int getReturnCode() { return this._rc; } 
       /**
        * OR-combines rather than assigns, so an error sticks: starting at 0, setting 8 gives 8,
        * and a later SUCCESS gives 8 | 0 = 8.
        */
       public void setReturnCode(int rc) { _rc |= rc;} 
       public void setErrorMessage(String msg) {_errorMessage = msg;}
       public String getErrorMessage() { return _errorMessage;}
   }   
   
}
