/*
 * Builds a wizard that defines server components under a server context. The constructor copies
 * the given context into a shared object store and builds two Server objects: m_server, which
 * holds the copied context, and m_childServer, which backs the General and Server tabs.
 * addWizardTabs registers the tabs, the transition table and the wizard data that the tabs share.
 * Finishing calls onFinish, which disposes the dialog and runs onCompletion through a progress
 * request. onCompletion loads each queued metadata request into the store, links the new
 * components to their logical servers, then persists m_server.
 */
package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.metadata.remote.LogicalServer;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.ServerContext;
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
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class SASAppServerComponentWizard extends WAWizardDialog {

	private static final long serialVersionUID = 1L;
	
	protected Server m_server;
	protected Server m_childServer;
	protected LogicalServer m_logicalServer;
	protected ServerContext m_serverContext;
	protected JFrame m_frame;
	protected Dialog m_dialog;
	protected Component m_component;
	protected String m_strContext;
	protected String m_strTitle;
	protected MdObjectStore m_objectStore = null;
	
	protected SASAppServerTypeView m_appTab;
	
	protected boolean m_bShowWizard=true;

	private static final WAdminResource bundle = WAdminResource.getBundle(SASAppServerComponentWizard.class);
	
	public SASAppServerComponentWizard(JFrame frame, String strContext,
			ServerContext serverContext) {
		super(frame, true);
		try {
			setHelpProduct("newserver");
			// Only an MdObjectStore found under OBJECTSTORE is adopted. Otherwise m_objectStore
			// stays null when it is handed to the factory below.
			Object storedata = getWizardData("OBJECTSTORE");
            Boolean bDisposeStore=false;
            replaceWizardData("DisposeStore",bDisposeStore);
            if( storedata instanceof MdObjectStore)
            {
                m_objectStore = (MdObjectStore)storedata;
                m_objectStore.setIsObjectCopiedFromParentOnCreation(false);
            }
            // The caller's context is not edited directly. A new object with the same name, type
            // and id is created in m_objectStore, and that copy is what m_server and the
            // ServerContext wizard data use.
            ServerContext tempServerContext = (ServerContext)(Workspace.getMdFactory().createComplexMetadataObject(m_objectStore, null, serverContext.getName(), serverContext.getCMetadataType(), serverContext.getId(), null));
            m_serverContext = tempServerContext;
			m_server = new Server(m_objectStore, strContext, tempServerContext);
            m_server.setParentComponent(frame);
			// Unlike m_server, the child server gets no context.
			m_childServer = new Server(m_objectStore, strContext);
            m_childServer.setParentComponent(frame);
			m_component = frame;
            m_strContext = strContext;

			String strTitle = bundle.getString("SASAppServerComponentWizard.Title.txt");
			m_strTitle = strTitle;
			WATransitionWizardModel model = new WATransitionWizardModel();
			setWizardModel(model);

			//Add Wizard Tabs
			addWizardTabs(model, strTitle);

		} catch (java.rmi.RemoteException ex) {
			// If the call fails before addWizardTabs, the dialog is left with no tabs or wizard
			// data.
			Workspace.handleRemoteException(ex);

		}
	}

	public Root getMetadataObject() {
		// This returns the child server's deployed component stored by addWizardTabs, unless a tab
		// has since replaced that key.
		return (Root) getWizardData("DeployedComponent");
	}
	
	public String getTitle() {
		return m_strTitle;
	}
	
	public void setPreferredSize(java.awt.Dimension dimension) {
		getMainPanel().setPreferredSize(dimension);
	}
	
	public void show()
	{
		// The wizard opens only when m_server reports at least one component prototype. An empty
		// list shows an information message instead and leaves m_bShowWizard false.
		m_bShowWizard = !(m_server.getLogicalServerComponentPrototypes(m_component).isEmpty());
		if( m_bShowWizard)
			super.show();
		else
			MessageUtil.displayMessage( bundle.getString("SASAppServerComponentWizard.NoComponentsToAdd.txt"),
                                        bundle.getString("Common.Information.txt"),
                                        JOptionPane.INFORMATION_MESSAGE);
	}

	protected void addWizardTabs(WATransitionWizardModel model,
			String strTitle) {
		setTitle(strTitle);

		m_appTab = new SASAppServerTypeView(m_server,0);
		this.addTab(strTitle, "SASAppServer", m_appTab, bundle.getString("ServerWizard.ServerTypeImage.image"), bundle.getImageIcon("ServerWizard.ServerTypeImage.image"));

		ServerConfigView configTab = new ServerConfigView(m_server);
		this.addTab(strTitle, "ServerConfig", configTab, bundle.getString("Common.NameDescriptionTab.image"), bundle.getImageIcon("Common.NameDescriptionTab.image"));

		GeneralPropertyView generalTab = new GeneralPropertyView(
				m_childServer, 0);
		this.addTab(strTitle, "General", generalTab, bundle.getString("Common.NameDescriptionTab.image"), bundle.getImageIcon("Common.NameDescriptionTab.image"));

		ServerPropertyView propertyTab = new ServerPropertyView(
				m_childServer, 0);
		this.addTab(strTitle, "Server", propertyTab, bundle.getString("Common.PropertiesTab.image"), bundle.getImageIcon("Common.PropertiesTab.image"));

		ConnectionTypeView connTypeTab = new ConnectionTypeView();
		this.addTab(strTitle, "ConnectionType", connTypeTab, bundle.getString("ServerWizard.ConnectionInfoImage.image"), bundle.getImageIcon("ServerWizard.ConnectionInfoImage.image"));

		ConnectionPropertyView connectionTab = new ConnectionPropertyView(0);
		this.addTab(strTitle, "Connection", connectionTab, bundle.getString("ServerWizard.ConnectionInfoImage.image"), bundle.getImageIcon("ServerWizard.ConnectionInfoImage.image"));
        
		OLAPSchemaView olapTab = new OLAPSchemaView(m_server,0);
		this.addTab(strTitle, "OLAPSchema", olapTab, bundle.getString("Common.PropertiesTab.image"), bundle.getImageIcon("Common.PropertiesTab.image"));
        
        WizardFinishTab finishTab = new WizardFinishTab(bundle
				.getString("ServerWizard.DefinitionSuccess.txt"));
        finishTab.setHelpProduct("newserver");
        finishTab.setHelpTopic("servwiz_6");
		this.addTab(strTitle, "Completion", finishTab, bundle.getString("Common.FinishTab.image"), bundle.getImageIcon("Common.FinishTab.image"));

		// Each row is {from tab, event, to tab}. For example, NEXT from SASAppServer reaches
		// ServerConfig, and NEXT from there goes straight to Completion. ConnectionType can be
		// reached only by CONNECTIONTYPE from Server, and OLAPSchema only by OLAPSCHEMA from
		// Connection.
		String transitions[][] = { 
				{ "SASAppServer", "NEXT", "ServerConfig" },
				{ "SASAppServer", "BATCH", "General" },
				{ "ServerConfig", "NEXT", "Completion" },
				{ "ServerConfig", "CUSTOM", "General" },
				{ "General", "NEXT", "Connection" },
				{ "General", "SERVER", "Server" },
				{ "Server", "NEXT", "Completion" },
				{ "Server", "CONNECTION", "Connection" },
				{ "Server", "CONNECTIONTYPE", "ConnectionType" },
				{ "ConnectionType", "NEXT", "Connection" },
				{ "Connection", "NEXT", "Completion" },
                { "Connection", "OLAPSCHEMA", "OLAPSchema" },
				{ "OLAPSchema", "NEXT", "Completion" }
		};

		model.addTransitions(transitions);

		addWizardData("Server", m_server);
		addWizardData("ChildServer", m_childServer);
		addWizardData("ServerContext", m_serverContext);
		// Tabs and getMetadataObject read the child's component through this key, so it must be
		// set before the wizard is shown.
		addWizardData("DeployedComponent",
				m_childServer.getDeployedComponent());

		try {
			// When this throws, no ServerContextPrototype entry is added, so tabs reading it get
			// whatever getWizardData returns for a missing key.
			addWizardData("ServerContextPrototype", m_server.getDeployedComponentPrototype(this));
		} catch (com.ralnoro.metadata.remote.MdException exc) {
			MessageUtil.displayMetadataExceptionMessage(exc, "Accessing");
		} catch (java.rmi.RemoteException re) {
			Workspace.getDefaultLogger().error("", re);
		}
	}
	
	public boolean onCompletion()
	{
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// The two lists are read in step. Request i is paired with logical server i, so
			// LogicalServersList must be at least as long as the request list.
			List requestList = (List)getWizardData("MetadataRequestList");
			List logicalServerList = (List)getWizardData("LogicalServersList");
			LogicalServer logicalServer;
			if( requestList != null)
			{
				for( int i=0 ; i<requestList.size() ; i++)
				{
					String strRequest = (String)requestList.get(i);
					logicalServer = (LogicalServer)logicalServerList.get(i);
								
					try {
						String strStart = "<Metadata>";
						String strEnd = "</Metadata>";
						// The text is cut from the first <Metadata> through the end of the first
						// </Metadata>. For example, "<R><Metadata><A/></Metadata></R>" gives
						// "<Metadata><A/></Metadata>". A missing tag makes substring throw, which
						// lands in the generic catch, where only an MdException is shown.
						String strXML = strRequest.substring(strRequest.indexOf(strStart), strRequest.indexOf(strEnd)+strEnd.length());
						Workspace.getMdFactory().getOMIUtil().populateStoreFromString(m_server.getDeployedComponent().getObjectStore(), strXML,1,true);		
					}
					catch (Exception exc) {
						String strMessage = exc.getMessage();
						if( exc instanceof com.ralnoro.metadata.remote.MdException)
							MessageUtil.displayMessage(strMessage, JOptionPane.ERROR_MESSAGE);
					}

					// The whole change list is scanned after every request. Each changed
					// ServerComponent whose class identifier equals this logical server's is added
					// to its using components.
					java.util.List changeList = m_server.getDeployedComponent().getObjectStore().getChangedObjects();
					for( int changeIndex=0 ; changeIndex<changeList.size() ; changeIndex++)
					{
						Root changeRoot = (Root)(changeList.get(changeIndex));
						if( changeRoot.getCMetadataType().equals("ServerComponent") && ((ServerComponent)changeRoot).getClassIdentifier().equals(logicalServer.getClassIdentifier()))
						{
							try {
								logicalServer.getUsingComponents().add(changeRoot);
							} catch (com.ralnoro.metadata.remote.MdException exc) {
								MessageUtil.displayMetadataExceptionMessage(exc, "Accessing");
							} catch (java.rmi.RemoteException re) {
								Workspace.getDefaultLogger().error("", re);
							}
						}
					}
				}
			}
			// Persisting runs once, after all requests, even if some of them failed to load.
			try {
				m_server.persist();
			} catch (com.ralnoro.metadata.remote.MdException exc) {
				MessageUtil.displayMetadataExceptionMessage(exc, "Writing");
			}
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			// The superclass onFinish is called here. Calling the override would dispose the
			// dialog and start another completion run from inside this one.
			if( super.onFinish())
				return true;
			else
				return false;
		} 
		catch (RemoteException ex) {
                    Workspace.handleRemoteException(ex);
                    return false;
		}
	}
    
    protected boolean onFinish() {
        // The dialog is closed first, so the progress request owns the screen while the metadata
        // is written.
        dispose();
        OpRequestUI request =
          new OpRequestUI(this,
                          bundle.getString("WriteMetadataProgressIndicator.Msg.Message.txt"),
                          bundle.getString("WriteMetadataProgressIndicator.Msg.Title"));
        cOnCompletionRunnable ocr = createOnCompletionRunnable();
        request.execute(ocr);
        // The runnable's stored result is returned. It is still false unless run has already
        // finished when execute returns.
        return ocr.getReturnValue();
    }

    /**
     * run and getReturnValue are synchronized, so the result written by the thread that ran
     * onCompletion is visible to the thread that reads it.
     */
    protected class cOnCompletionRunnable implements Runnable {
        boolean returnValue = false;

        public cOnCompletionRunnable() {
   	
        }

        public synchronized void run() {
            returnValue = onCompletion();
        }

        public synchronized boolean getReturnValue() {
            return this.returnValue;
        }

    }
    
    /**
     * This is the single point where the runnable is created, so a subclass can return its own
     * cOnCompletionRunnable.
     */
    protected cOnCompletionRunnable createOnCompletionRunnable() {
    	return new cOnCompletionRunnable();
    }

}
