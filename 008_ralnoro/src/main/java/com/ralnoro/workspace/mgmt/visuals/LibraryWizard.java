/*
 * Builds a modal wizard that defines a new library metadata object, wrapped in a Library that
 * every tab edits. All constructors funnel into _init. It chooses or creates the
 * DeployedDataPackage, normalizes the engine names and then takes one of two paths. With exactly
 * one engine it looks up a prototype and swaps the package for one built from it. Otherwise it
 * adds a server-type tab ahead of the others. addWizardTabs then adds the common tabs and their
 * transitions. On Finish, onFinish checks the server, disposes the dialog and runs onCompletion
 * through an OpRequestUI, which persists the library and, for the SASIOLA engine, sets administer
 * permission through the authorization tab.
 */
package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.metadata.logical.UtilMetadata;
import com.ralnoro.metadata.remote.DeployedDataPackage;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertyType;
import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.OpRequestUI;
import com.ralnoro.workspace.WATransitionWizardModel;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.visuals.WizardFinishTab;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * LibraryWizard UI component used to create a new SAS Library.
 * Based on Library descriptor.
 */
public class LibraryWizard extends WAWizardDialog {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The library being defined; every tab receives it, and addWizardTabs also stores it as wizard
	 * data under "Library".
	 */
	protected Library m_library;

	/**
	 * Cleared by _init when no prototype is found for a single engine, or when the server-type tab
	 * throws PrototypeNotFoundException; show() then does nothing.
	 */
	protected boolean m_bShowWizard = true;
	
	/**
	 * Stays null until addWizardTabs runs; onCompletion uses it to grant administer permission.
	 */
	private AuthorizationView m_authTab = null;
	
	//Get the resources (images and text).       
	private static final WAdminResource bundle = WAdminResource.getBundle(LibraryWizard.class);


	/**
	 * Each frame-owned constructor fills the missing arguments with null and delegates down to the
	 * full form that takes a Tree.
	 */
	public LibraryWizard(JFrame frame, String strContext) {
		// The cast picks the MdObjectStore overload, since an untyped null would be ambiguous with
		// the overload taking a String engine.
		this(frame,strContext,null,(MdObjectStore)null);
	}

	public LibraryWizard(JFrame frame, String strContext, String strTitle) {
		this(frame,strContext,strTitle,(MdObjectStore)null);
	}

	public LibraryWizard(JFrame frame, String strContext, String strTitle, MdObjectStore objectStore) {
		// The cast selects the String[] overload over the single-String engine form.
		this(frame,strContext,strTitle,(String[])null,objectStore);
	}

	public LibraryWizard(JFrame frame, String strContext, String strTitle, String strEngine) {
		this(frame,strContext,strTitle,strEngine,null);
	}

	public LibraryWizard(JFrame frame, String strContext, String strTitle, String strEngine, MdObjectStore objectStore) {
		// Wrapping the engine in a one-element array sends it down the prototype path in _init,
		// which applies only when the array has length 1.
		this(frame,strContext,strTitle,new String[] {strEngine},objectStore);
	}

	public LibraryWizard(JFrame frame, String strContext, String strTitle, String[] engineArray) {
		this(frame,strContext,strTitle,engineArray,null);
	}

	public LibraryWizard(JFrame frame, String strContext, String strTitle, String[] engineArray, MdObjectStore objectStore) {
		this(frame,strContext,strTitle,engineArray,objectStore,null);
	}

	public LibraryWizard(JFrame frame, String strContext, String strTitle, String[] engineArray, MdObjectStore objectStore, Hashtable propertiesTable) {
		this(frame,strContext,strTitle,engineArray,objectStore,propertiesTable,null);
	}
	
	public LibraryWizard(JFrame frame, String strContext, String strTitle, String[] engineArray, MdObjectStore objectStore, Hashtable propertiesTable, Tree tree) {
		// Modal; _init reads the store back through the wizard data key "OBJECTSTORE" rather than
		// taking it as a parameter.
		super(frame, true, objectStore);
		_init(frame,strContext,strTitle,engineArray,propertiesTable,tree);
	}

	/**
	 * Dialog-owned constructors mirror the frame-owned chain exactly.
	 */
	public LibraryWizard(Dialog dialog, String strContext) {
		this(dialog,strContext,null,(MdObjectStore)null);
	}

	public LibraryWizard(Dialog dialog, String strContext, String strTitle) {
		this(dialog,strContext,strTitle,(MdObjectStore)null);
	}

	public LibraryWizard(Dialog dialog, String strContext, String strTitle, MdObjectStore objectStore) {
		this(dialog,strContext,strTitle,(String[])null,objectStore);
	}

	public LibraryWizard(Dialog dialog, String strContext, String strTitle, String strEngine) {
		this(dialog,strContext,strTitle,strEngine,null);
	}

	public LibraryWizard(Dialog dialog, String strContext, String strTitle, String strEngine, MdObjectStore objectStore) {
		this(dialog,strContext,strTitle,new String[] {strEngine},objectStore);
	}

	public LibraryWizard(Dialog dialog, String strContext, String strTitle, String[] engineArray) {
		this(dialog,strContext,strTitle,engineArray,null);
	}

	public LibraryWizard(Dialog dialog, String strContext, String strTitle, String[] engineArray,MdObjectStore objectStore) {
		this(dialog,strContext,strTitle,engineArray,objectStore,null);
	}

	public LibraryWizard(Dialog dialog, String strContext, String strTitle, String[] engineArray,	MdObjectStore objectStore, Hashtable propertiesTable) {
		this(dialog,strContext,strTitle,engineArray,objectStore,propertiesTable,null);
	}
		
	public LibraryWizard(Dialog dialog, String strContext, String strTitle, String[] engineArray,	MdObjectStore objectStore, Hashtable propertiesTable, Tree tree) {
		super(dialog, true, objectStore);
		_init(dialog,strContext,strTitle,engineArray,propertiesTable,tree);
	}

	
	/**
	 * Order matters here: the Library and its package must exist before the engine handling,
	 * because the prototype path replaces the package and the server-type tab is built on the
	 * Library. addWizardTabs runs last on both paths.
	 */
	protected void _init(Component component, String strContext, String strTitle, String[] engineArray, Hashtable propertiesTable, Tree tree) {

		try {	
			setHelpProduct("newlibrary");
			if (strTitle == null || strTitle.length() == 0)
				strTitle = bundle.getString("LibraryWizard.Title.txt");  //use WA wizard name for default
			MdObjectStore objectStore = (MdObjectStore)getWizardData("OBJECTSTORE");
			// Records that the wizard does not dispose the object store when it finishes.
			Boolean bDisposeStore = new Boolean(false);		//set default
			replaceWizardData("DisposeStore", bDisposeStore);
			
			//has the DeployedDataPackage already been defined?  (DeployedDataPackage passed in descriptor properties)
			DeployedDataPackage ddPackage = null;
			// Takes the first key whose metadata type is DeployedDataPackage or SASLibrary as an
			// existing package. Every key must be a Root or the cast fails. Hashtable key order is
			// unspecified, so with several matches the choice is not defined.
			if (propertiesTable != null) {
				Enumeration e = propertiesTable.keys();
				while (e.hasMoreElements()) {
					Root elementRoot = (Root) e.nextElement();
					if (elementRoot.getCMetadataType().equalsIgnoreCase("DeployedDataPackage") || 
						elementRoot.getCMetadataType().equalsIgnoreCase("SASLibrary")) {
						ddPackage = (DeployedDataPackage) elementRoot;
						break;
					}
				}
			}
			if (ddPackage != null)
				m_library = new Library(strContext, ddPackage, objectStore);
			else
				m_library = new Library(strContext, objectStore);

			// Add to a tree object associated with the library.
			try {
				// The tree is attached to this package now; the prototype path attaches it again
				// to the replacement package.
				if (tree != null)
					m_library.getDeployedDataPackage().getTrees().add(tree);
			}
			catch (MdException mdex) {
				Workspace.getDefaultLogger().error(mdex.getLocalizedMessage());
			} catch (RemoteException rex) {
				Workspace.getDefaultLogger().error(rex.getLocalizedMessage());
			}
			
			m_library.setParentComponent(component);

            // The model is installed before any tab is added, so both the server-type branch and
            // addWizardTabs can register transitions on it.
            WATransitionWizardModel model = new WATransitionWizardModel();
            setWizardModel(model);
            
			if (propertiesTable != null)
				replaceWizardData("Properties", propertiesTable);
			
			// Rewrites the caller's array in place. For example, {"V9"} becomes {"BASE"}, so the
			// prototype lookup below searches for engine BASE.
			for (int i=0; engineArray != null && i<engineArray.length; i++) {
				String strEngine = engineArray[i];
				if (strEngine.equalsIgnoreCase("SAS") || strEngine.equalsIgnoreCase("V7") || strEngine.equalsIgnoreCase("V701") || strEngine.equalsIgnoreCase("V8") || strEngine.equalsIgnoreCase("V9"))      //update engine type in UI if need be
					engineArray[i] = "BASE";
			}
			//there are two different DB2 prototype values: DB2OS390, DB2UNXPC
			boolean bFoundDB2UNXPC = false, bFoundDB2OS390 = false;
			// The flags are read only on the single-engine path, to choose the lookup attributes.
			for (int i=0; engineArray != null && i<engineArray.length; i++) {
				String strEngine = engineArray[i];
				if (strEngine.equalsIgnoreCase("DB2UNXPC"))
					bFoundDB2UNXPC = true;
				if (strEngine.equalsIgnoreCase("DB2OS390"))
					bFoundDB2OS390 = true;
			}			
				
			//verify that Wizard has library prototype to use before displaying
			if (engineArray != null && engineArray.length == 1) {
				//support a prototype per wizard option (but only for a single library type for prototype)
				String strAssociation = "PrototypeProperties", 
					   strAttribute = "Engine";
				// DB2 prototypes are matched on the Extensions association's ServerClassIdentifier
				// instead of the Engine attribute of PrototypeProperties.
				if (bFoundDB2UNXPC || bFoundDB2OS390) {     //must use different attribute
					strAssociation = "Extensions"; 
					strAttribute = "ServerClassIdentifier";
				}
				Prototype prototype = ServerWizard.getPrototype(strAssociation, strAttribute, 
					engineArray[0], strContext, objectStore, component, this, "DeployedDataPackagePrototype");   //$NON-NLS-1$ 
				//do not show wizard if prototype not found
				m_bShowWizard = (prototype != null);
				if (prototype != null) {
					String strType = prototype.getMetadataType();
					// substring(9) drops the first nine characters of the context, so the context
					// must be at least nine characters long or this throws
					// StringIndexOutOfBoundsException.
					Root root = (Root)Workspace.getMdFactory().createComplexMetadataObject(objectStore, 
						null, bundle.getString("Library.LibraryIdentifierName.Library.txt"), strType, strContext.substring(9));   //$NON-NLS-1$
					//remove original created DataDeployedPackage from store
					DeployedDataPackage ddp = m_library.getDeployedDataPackage();
					try {
						// Collects the package made earlier and its dependents, namely each
						// property, its owning type, that type's stored text configuration and,
						// for a SASLibrary, its default login. All of them are removed from the
						// store in one call, so the replaced object leaves nothing behind.
						List objectsToRemoveList = new Vector();
						objectsToRemoveList.add(ddp);
						List propList = ddp.getProperties();
						for (int propIndex=0; propIndex<propList.size(); propIndex++) {
							Property prop = (Property)propList.get(propIndex);
							objectsToRemoveList.add(prop);
							PropertyType propType = prop.getOwningType();
							if (propType != null) {
								objectsToRemoveList.add(propType);
								TextStore propTypeText = (TextStore)propType.getStoredConfiguration();
								if (propTypeText != null)
									objectsToRemoveList.add(propTypeText);
							}
						}
						if (ddp instanceof SASLibrary) {
							SASLibrary lib = (SASLibrary)ddp;
							objectsToRemoveList.add(lib.getDefaultLogin());
						}
						((MdObjectStore)ddp.getObjectStore()).removeObjectsFromStore(objectsToRemoveList);	
						if (propertiesTable != null) {
							// Re-keys the caller's property entry from the discarded package to
							// the new object, so later lookups by the current package still find
							// it.
							Object ddpProperties = propertiesTable.remove(ddp);
							if (ddpProperties != null)
								propertiesTable.put(root, ddpProperties);				//update reference
							replaceWizardData("Properties", propertiesTable);
						}
					}
					catch (MdException exc) {
						// Read errors are reported, but the swap at the next statement still
						// happens.
						MessageUtil.displayMetadataExceptionMessage(exc, "Accessing");   //metadata read error
					} catch (RemoteException re) {
						Workspace.getDefaultLogger().error("", re);
					}
					m_library.setDeployedDataPackage((DeployedDataPackage)root);

					// Add to a tree object associated with the library.
					try {
						// Repeated because the tree added earlier belongs to the discarded
						// package.
						if (tree != null)
							m_library.getDeployedDataPackage().getTrees().add(tree);
					}
					catch (MdException mdex) {
						Workspace.getDefaultLogger().error(mdex.getLocalizedMessage());
					} catch (RemoteException rex) {
						Workspace.getDefaultLogger().error(rex.getLocalizedMessage());
					}
				}
			}
			else {
				// Reached for a null, empty or multi-engine array. Both DB2 prototype values
				// collapse to the single engine name "DB2" for the type-selection tab.
				try {
					for (int i=0; engineArray != null && i<engineArray.length; i++) {
						String strEngine = engineArray[i];
						if (strEngine.equalsIgnoreCase("DB2UNXPC") || strEngine.equalsIgnoreCase("DB2OS390"))   //both DB2 prototype types use engine "DB2"
							engineArray[i] = "DB2";
					}
					// Its constructor throws PrototypeNotFoundException when no prototype is
					// usable; the catch below then hides the wizard.
					ServerTypePropertyView libraryTypeTab = new ServerTypePropertyView(
						m_library, objectStore, engineArray);
					addTab(strTitle,                                                                                            //context
						   "ServerType",																                //tabKey
						   libraryTypeTab, 	                                                                                    //JPanel
						   bundle.getString("Common.NameDescriptionTab.image"),                                                //tooltip
						   bundle.getImageIcon("Common.NameDescriptionTab.image")                                              //icon
					);
					// Only the first step is defined here; addWizardTabs supplies every transition
					// onward from General.
					String[][] transition = {
						{"ServerType","NEXT","General"}
					};
					model.addTransitions(transition);
				}
				catch (PrototypeNotFoundException exc) {
					m_bShowWizard = false;
				}
			}

	        // Runs even when m_bShowWizard is false, so the tabs exist although show() will not
	        // display them.
	        addWizardTabs(model,strTitle);
			
		} catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
		}
	}
	
	
	/** Set the preferred size of this dialog.
	 *  @param dimension the preferred size.
	 */
	public void setPreferredSize(Dimension dimension) {
		// Size the main panel rather than the dialog itself
		getMainPanel().setPreferredSize(dimension);
	}
	
	
	/** Show the dialog. */
	public void show() {
		// A wizard without a prototype is silently never displayed.
		if (m_bShowWizard)
			super.show();
	}
	
	
    /**
     * Called after the Finish button is pushed and the dialog has closed.
     * Returns false if there were errors during the execution of this method
     * (typically because data didn't validate).
     */
    public boolean onCompletion() {
    	
		// The wait cursor is restored after the try, because both exception types are caught and
		// execution always continues to that line.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	    try {
	        // Persisting first means the query below can find the new library in the repository.
	        m_library.persist();
			if (m_library.getDeployedDataPackage() instanceof SASLibrary) {
				SASLibrary library = (SASLibrary)m_library.getDeployedDataPackage();
				// Permission is adjusted only for SASIOLA libraries; persist errors skip this step
				// entirely.
				if (library.getEngine().equalsIgnoreCase("SASIOLA")) {    //update authorization
					//get the libraries with the new library's name

					MdStore store = library.getObjectStore();
					String strReposID = this.m_library.getContext();
					// Builds a name filter. For a library named Sales it yields <XMLSELECT
					// search="*[@Name='Sales']" />.
					String strSelect = "<XMLSELECT search=" + '"' + "*[@Name='" + library.getName() + "']" + '"' + " />";
					int selectflags = 8600;
					List lstLibraries = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(
						store, strReposID, "SASLibrary", selectflags, strSelect);
					// Names can repeat across folders, so the first match whose first tree path
					// equals the chosen FolderLocation, ignoring case, is taken as the new
					// library. Only that one receives administer permission.
					for (int index=0; index<lstLibraries.size(); index++) {
						SASLibrary lib = (SASLibrary)lstLibraries.get(index);   //library on path selected
						String strPath = (String)getWizardData("FolderLocation");
						if (strPath != null && UtilMetadata.getPath((Tree)lib.getTrees().get(0), true).equalsIgnoreCase(strPath)) {  //on directory selected
							m_authTab.setAdministerPermission(lib.getFQID());
							break;
						}
					}
				}
			}
	    } catch (MdException exc) {
			MessageUtil.displayMetadataExceptionMessage(exc, "Writing");   //unable to save metadata definition
		} catch (RemoteException exc) {
			Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
		}

		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));   //change back

		// A failed base cleanup is the only way this method returns false; persist errors are
		// reported but still return true.
		if (!super.doCleanup())
			return false;

		return true;
    }
    
	
    /**
     * Called when the Finish button on the wizard is pushed. Calls the
     * onCompletion() hook during this method, and shares the return code.
     */
    protected boolean onFinish() {
		
		// The status check runs before dispose, so a server error or pause leaves the dialog open
		// and returns false.
		Workspace workspace = Workspace.getWorkspace();
		// If the server status check isn't enabled, or if there is no connection, then just go on.
		if (workspace.isServerStatusCheckEnabled() && workspace.getCMRHandle() != null) {
			// Return immediately if server status is error or paused.
			int iRC = workspace.checkMetadataServerStatus(true);
			if (iRC == Workspace.SERVERSTATUS_ERROR || iRC == Workspace.SERVERSTATUS_PAUSED)
				return false;
		}
		
		// Shut down wizard dialog.
		dispose();
		        
        // Created after dispose, with this dialog as owner; progress is not shown on the status
        // bar.
        OpRequestUI request = new OpRequestUI(this,
			bundle.getString("WriteMetadataProgressIndicator.Msg.Message.txt"),
			bundle.getString("WriteMetadataProgressIndicator.Msg.Title"));
        request.setProgressShownOnStatusBar(false);

		cOnCompletionRunnable ocr = createOnCompletionRunnable();
		request.execute(ocr);
        
		// The result is whatever the runnable holds when it is read, and that stays false until
		// run has finished.
		return ocr.getReturnValue();
    }

    /**
     * Both methods are synchronized, so a read waits for a running onCompletion and sees the value
     * it wrote.
     */
    protected class cOnCompletionRunnable implements Runnable {
    	boolean returnValue = false;
    	public cOnCompletionRunnable() {
    		super();
    	}
		public synchronized void run() {
			returnValue = onCompletion();
		}
		public synchronized boolean getReturnValue() {
			return returnValue;
		}
    };
    
    /**
     * Subclasses can override this to supply their own completion runnable.
     */
    protected cOnCompletionRunnable createOnCompletionRunnable() {
    	return new cOnCompletionRunnable();
    }
    
	
	/**
	 * Adds the tabs for this wizard. 
     */
	protected void addWizardTabs(WATransitionWizardModel model, String strTitle) {
		
		setTitle(strTitle);
		
		// The string keys given to addTab are the names used in the transition table below; the
		// order tabs are added differs from the order they are visited.
		GeneralPropertyView generalTab = new GeneralPropertyView(m_library, 0);
		addTab(strTitle,								//context
			   "General",									//key
			   generalTab,									//JPanel
			   bundle.getString("Common.NameDescriptionTab.image"),	//tip
			   bundle.getImageIcon("Common.NameDescriptionTab.image")	//icon
		);
			
		LibraryPropertyView propertyTab = new LibraryPropertyView(m_library, 0);
		addTab(strTitle,								//context
				"Library",									//key
				propertyTab,									//JPanel
				bundle.getString("Common.PropertiesTab.image"),		//tip
				bundle.getImageIcon("Common.PropertiesTab.image")		//icon
		);					

		DBMSLibnamePropertyView dbmsTab = new DBMSLibnamePropertyView(m_library, 0);
		addTab(strTitle,										//context
				"DBMSLibname",									//key
				dbmsTab,										//JPanel
			   	bundle.getString("Common.NameDescriptionTab.image"),	//tip
			   	bundle.getImageIcon("Common.NameDescriptionTab.image")	//icon
		);


		AssignLibraryView assignTab = new AssignLibraryView(m_library, 0);
		addTab(strTitle,										//context
				   "AssignLibrary",													//key
				   assignTab,													//JPanel
				   bundle.getString("LibraryWizard.assignTab.image"),			//tip
				   bundle.getImageIcon("LibraryWizard.assignTab.image")			//icon
		);
		
		// Kept in a field so onCompletion can set permissions after the dialog closes.
		m_authTab = new AuthorizationView(m_library);
		addTab(strTitle,										//context
				"Authorization",													//key
				m_authTab,													//JPanel
				bundle.getString("Common.PropertiesTab.image"),				//tip
				bundle.getImageIcon("Common.PropertiesTab.image")				//icon
		);
		
		WizardFinishTab finishTab = new WizardFinishTab(bundle.getString("LibraryWizard.DefinitionSuccess.txt"));
		finishTab.setHelpProduct("newlibrary");
		finishTab.setHelpTopic("libwiz_6");
		addTab(strTitle,								//context
			   "Completion",									//key
			   finishTab,                                   //JPanel
			   bundle.getString("Common.FinishTab.image"),  //tip
			   bundle.getImageIcon("Common.FinishTab.image") //icon
		);

		// Main flow: General, AssignLibrary, Library, Completion. From Library, the ISDBMSLIBNAME
		// condition leads to DBMSLibname, which goes to Completion on NEXT or to Authorization on
		// AUTHORIZATION. Authorization can be reached only that way.
		String[][] transitions = {
			{"General","NEXT","AssignLibrary"},
			{"AssignLibrary","NEXT","Library"},
			{"Library","NEXT","Completion"},
			{"Library","ISDBMSLIBNAME","DBMSLibname"},
			{"DBMSLibname","NEXT","Completion"},
			{"DBMSLibname","AUTHORIZATION","Authorization"},
			{"Authorization", "NEXT", "Completion"}
		};
		model.addTransitions(transitions);
		
		addWizardData("Library", m_library);
		
	}

}
