package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.meta.SASOMI.ISecurity_1_1Helper;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.AuthenticationDomain;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Repository;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractTableModel;
import com.ralnoro.workspace.WsPopupMenuRequestListener;
import com.ralnoro.workspace.WsTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;

/**
 * AuthenticationDomainEditorTab is simple gui component for editing the authentication domain for a given repository.
 * 
 */
public class AuthenticationDomainsEditorTab extends WAPropertyTab implements
	ListSelectionListener, WsPopupMenuRequestListener {

    private static final long	serialVersionUID	= 1L;

    protected GridBagLayout m_gridBagLayout	= new GridBagLayout();

    /**
     * A button for creating a new metadata item.
     */
    protected JButton	m_newDomainButton;

    /**
     * A button for removing a existing authentication domain.
     */
    protected JButton	m_removeDomainButton;

    /**
     * A button for modifying a existing authentication domain.
     */
    protected JButton	m_modifyDomainButton;

    /**
     * The remote Security Interface reference.
     */
    protected ISecurity_1_1 m_iSecurity	= null;

    /**
     * A popup menu for the page.
     */
    protected JPopupMenu	m_popupMenu;

    /**
     * A <CODE>MouseListener</CODE> which will respond to table mouse events.
     */
    protected MouseListener	m_tableMouseListner;

    /**
     * Repository ID
     */
    protected String m_reposid = null;

    /**
     * Authentication domains table.
     */
    protected WsTable m_authenticationDomainsTable = null;

    /**
     * Authentication domains model.
     */
    protected AuthenticationDomainsTableModel m_tableModel = null;

    /**
     * Action to be used with the new authentication domains button
     */
    protected Action		m_addAction;

    /**
     * Action to be used with the edit authentication domains button
     */
    protected Action		m_modifyAction;

    /**
     * Action to be used with the delete authentication domains button
     */
    protected Action		m_removeAction;
    
    private MdObjectStore m_objectStore;

    private static final WAdminResource
	bundle = new WAdminResource(AuthenticationDomainsEditorTab.class);

    /**
     * Constructor
     * 
     */
    public AuthenticationDomainsEditorTab(MdObjectStore objectStore, String reposID)
    {
	super();
        
        m_objectStore = objectStore;
        m_reposid = reposID;

	initialize();
	layoutWidgets();
    }

    /**
     * Performs object initialization.
     * 
     */
    protected void initialize()
    {
	setHelpProduct("templatedata");
	setHelpTopic("auth_domain_mgmt");

	setName(bundle.getString("AuthenticationDomainsEditorTab.Title.txt"));

	// Establish a reference to the ISecurity interface.
	IOMI iOmi = Workspace.getWorkspace().getCMRHandle();
	if (iOmi != null) {
	    try {
		// The null check guards the workspace handle, but the narrowed handle comes from the
		// metadata factory connection; on failure m_iSecurity stays null and is passed to the
		// remove action as is.
		m_iSecurity = ISecurity_1_1Helper.narrow(Workspace.getMdFactory().getConnection().getCMRHandle());
	    } catch (Exception e) {
                String errMsg;
                // An exception with a null or empty message falls back to the generic bundle text,
                // so the user never sees a blank dialog.
                if ( e.getMessage() != null && e.getMessage().length() != 0) {
                    errMsg = e.getMessage();
                } else {
                    errMsg = bundle.getString("AuthenticationDomainsEditorTab.Error.txt");
                }
		MessageUtil.displayMessage(errMsg, 
		    0, -1);
	    }
	} else {
            String errMsg = bundle.getString("AuthenticationDomainsEditorTab.Error.txt");
	    MessageUtil.displayMessage(errMsg, 
		0, -1);
	}

	// Create list table model, table & selection listener
	m_tableModel = new AuthenticationDomainsTableModel(m_reposid, m_objectStore);
	// MyTable centres labels in every column past the description, which are the boolean flag
	// columns when the model has four columns.
	m_authenticationDomainsTable = new MyTable (m_tableModel);
	m_authenticationDomainsTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
	m_authenticationDomainsTable.setRowHeaderVisible(false);
	m_authenticationDomainsTable.setCellSelectionEnabled(false);
	m_authenticationDomainsTable.setRowSelectionAllowed(true);

	m_tableMouseListner = new MouseAdapter()
	{
	    public void mousePressed(MouseEvent e)
	    {
		// A read-only tab ignores double-clicks entirely, so neither the edit nor the create
		// action can be reached by mouse.
		if (!isEditable()) {
		    return;
		}

		int row = m_authenticationDomainsTable.rowAtPoint(e.getPoint());

		// Double-click edits the clicked row, or creates a new domain on empty space.
		if (e.getClickCount() >= 2) {
		    if (row != -1) {
			m_modifyDomainButton.doClick();
		    } else {
			m_authenticationDomainsTable.getSelectionModel().clearSelection();
			m_newDomainButton.doClick();
		    }
		}
	    }

	    public void mouseReleased(MouseEvent e)
	    {
		// Button states are refreshed on release because the click may have changed the selection
		// without a separate list selection event reaching here first.
		updateButtonStates();
	    }
	};
	m_authenticationDomainsTable.addMouseListener(m_tableMouseListner);
	m_authenticationDomainsTable.setTablePopupMenuEnabled(true);
	m_authenticationDomainsTable.setViewportPopupMenuRequestListener(this);
	m_authenticationDomainsTable.setTablePopupMenuRequestListener(this);
	
	// Keep the button states in sync with keyboard selection changes.
	m_authenticationDomainsTable.addKeyListener(new TableKeyListener());
	m_authenticationDomainsTable.getSelectionModel().addListSelectionListener(this);

	// Add model listener to monitor the more drastic data changes
	m_tableModel.addTableModelListener(new TableModelListener()
	{
	    @Override
	    public void tableChanged(TableModelEvent e)
	    {
		// Any model event, including the repopulation done by refresh, marks the tab as changed.
		setDataChanged(true);
	    }
	});
	
	// Create the actions associated with the buttons
	m_addAction = new AddAuthDomainTableAction (m_objectStore, m_reposid, m_authenticationDomainsTable);
	m_modifyAction = new EditAuthDomainTableAction (m_reposid, m_authenticationDomainsTable);
	// The remove action receives m_iSecurity as it stands after the try above, which may be null.
	m_removeAction = new RmvAuthDomainTableAction(m_authenticationDomainsTable, m_iSecurity);

	m_popupMenu = new JPopupMenu();
	// Tooltips are cleared on the menu items so the popup shows only the action names.
	m_popupMenu.add(m_addAction).setToolTipText(null);
	m_popupMenu.add(m_modifyAction).setToolTipText(null);
	m_popupMenu.add(m_removeAction).setToolTipText(null);

	m_newDomainButton = new JButton(m_addAction);
	m_modifyDomainButton = new JButton(m_modifyAction);
	m_removeDomainButton = new JButton(m_removeAction);

	// Every button takes the widest preferred width of the three, so the column of buttons lines
	// up regardless of label length; the height is fixed at 25.
	int maxWidth = Math.max(m_newDomainButton.getPreferredSize().width, m_modifyDomainButton.getPreferredSize().width);
	maxWidth = Math.max(maxWidth, m_removeDomainButton.getPreferredSize().width);

	// Standardize button text widths
	m_newDomainButton.setBorder(BorderFactory.createRaisedBevelBorder());
	m_newDomainButton.setPreferredSize(new Dimension(maxWidth, 25));

	m_modifyDomainButton.setBorder(BorderFactory.createRaisedBevelBorder());
	m_modifyDomainButton.setPreferredSize(new Dimension(maxWidth, 25));

	m_removeDomainButton.setBorder(BorderFactory.createRaisedBevelBorder());
	m_removeDomainButton.setPreferredSize(new Dimension(maxWidth, 25));
    }

    /**
     * Does the layout for this object
     */
    protected void layoutWidgets()
    {
	setLayout(new BorderLayout());

	// Add the top panel which includes the list 
	JPanel topPanel = new JPanel(new BorderLayout(5, 5));
	String strTitle = bundle.getString("AuthenticationDomainsEditorTab.Title.txt");
	topPanel.setBorder(BorderFactory.createTitledBorder(strTitle));

	Insets bttnInsets = new Insets(5, 0, 0, 0);

	JScrollPane scrollPane = new JScrollPane(m_authenticationDomainsTable);
	// The scroll pane gets the same mouse listener so a double-click in the empty viewport below
	// the rows also reaches the create branch.
	scrollPane.addMouseListener(m_tableMouseListner);
	// The viewport takes the table background so space below the last row looks like part of the
	// table.
	scrollPane.getViewport().setBackground(m_authenticationDomainsTable.getBackground());

	// Place everything in the top panel
	topPanel.add(scrollPane, BorderLayout.CENTER);

	// Layout the buttons
	JPanel rightButtonPanel = new JPanel(new BorderLayout());

	JPanel buttonPanel = new JPanel(new GridBagLayout());
	buttonPanel.add(m_newDomainButton, new GridBagConstraints(
	    0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, 
	    GridBagConstraints.HORIZONTAL, bttnInsets, 0, 0));
	buttonPanel.add(m_modifyDomainButton, new GridBagConstraints(
	    0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, 
	    GridBagConstraints.HORIZONTAL, bttnInsets, 0, 0));
	buttonPanel.add(m_removeDomainButton, new GridBagConstraints(
	    0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, 
	    GridBagConstraints.HORIZONTAL, bttnInsets, 0, 0));

	rightButtonPanel.add(buttonPanel, BorderLayout.NORTH);

	topPanel.add(rightButtonPanel, BorderLayout.EAST);

	add(topPanel, BorderLayout.CENTER);
    }

    @Override
    public boolean validateData()
    {
	    return true;
    }

    public boolean doDataExchange(boolean bSaveToModel)
    {
        if (bSaveToModel) {
	    try {

                // Only removals are written here; each removed domain's logins are deleted before
                // the domain itself so no login is left pointing at a deleted domain.
                List rmvdItems = m_tableModel.getRmvdTableItems();
                for (int i = 0; i < rmvdItems.size(); i++) {
                    AuthenticationDomain domain = (AuthenticationDomain) rmvdItems.get(i);
                    // Delete all the logins associated with this authentication domain
                    AssociationList logins = domain.getLogins(true);
                    for (int j = 0; j < logins.size(); j++) {
                        m_objectStore.deleteObject((CMetadata)logins.get(j));
                    }
                    m_objectStore.deleteObject(domain);
                }
                // The removal list is cleared only when every delete succeeded; after an exception
                // the list is kept and the same items would be tried again on the next save.
                m_tableModel.clearRmvdTableItems();

	    } catch (RemoteException e) {
		Workspace.handleRemoteException(e);
	    } catch (MdException e) {
		MessageUtil.displayMetadataExceptionMessage(e, "Writing");
	    }
	    
        } else {
            try {
                // Loading from the store reloads the whole domain list and drops any pending
                // in-memory state in the table.
                refresh();
            } catch (RemoteException e) {
                Workspace.handleRemoteException(e);
            } catch (MdException e) {
                MessageUtil.displayMetadataExceptionMessage(e, "Reading");
            }
        }
        return true;
    }

    public void refresh() throws MdException, RemoteException {
        m_tableModel.refreshModelData();
    }

    public void setEditable(boolean editable)
    {
	super.setEditable(editable);
	// Disabling sets all three buttons off directly; enabling recomputes them from the current
	// selection instead of turning them all on.
	if (!editable) {
	    m_newDomainButton.setEnabled(editable);
	    m_modifyDomainButton.setEnabled(editable);
	    m_removeDomainButton.setEnabled(editable);
	} else {
	    updateButtonStates();
	}
	m_authenticationDomainsTable.setEditable(editable);
	m_authenticationDomainsTable.setEnabled(editable);
	
	// For Project Repositories, we don't want to allow additons of new authentication domains.
	boolean isProjectRepos = isProjectRepository(m_reposid);
	// This check runs after the enable logic, so a project repository keeps the new button
	// disabled even when editable.
	if (isProjectRepos) {
	    m_newDomainButton.setEnabled(false);
	}
	
    }

    /**
     * Returns whether the given repository ID corresponds to a Project-type repository.
     * 
     * @param reposID
     *            The ID of the repository to check
     * @return TRUE if the repository is a Project repository; FALSE otherwise
     */
    public static boolean isProjectRepository(String reposID)
    {
	if (reposID == null) {
	    return false;
	}
	
	Repository[] allRepositoriesArray = getRepositories();
	for (int i = 0; i < allRepositoriesArray.length; i++) {
	    // Both the repository ID and the type are compared without case; a null or unknown ID
	    // returns false.
	    if (allRepositoriesArray[i].getFQID().equalsIgnoreCase(reposID) 
			    && allRepositoriesArray[i].getType().equalsIgnoreCase("Project"))
	    {
		return true;
	    }
	}
	
	// if we get here, we didn't find the repository or it's not a Project-type repository
	return false;
    }
    
    /**
     * Retrieves all available repositories in this workspace.
     * 
     * @return A collection of all available repositories.
     */
    public static Repository[] getRepositories()
    {
	try {
	    return Repository.getRepositories(Workspace.getWorkspace().getCMRHandle());
	} catch (Exception e) {
	    // On any failure the user is told and an empty array is returned, so callers see no
	    // repositories rather than an exception.
	    MessageUtil.displayMessage(e.getMessage());
	    return new Repository[0];
	}
    }

    // Event Handlers
    /**
     * Performs the necessary updates when the selected table item(s) change.
     * 
     * @param e
     *            A <CODE>ListSelectionEvent</CODE> that specifies the change.
     */
    public void valueChanged(ListSelectionEvent e)
    {
	// Intermediate events during a drag are skipped; buttons update once the selection settles.
	if (e.getValueIsAdjusting()) {
	    return;
	}
	updateButtonStates();
    }

    /**
     * Handles requests to display this table's popup menu.
     * 
     * @param e
     *            Contains event data for this event.
     */
    @Override
    public void popupMenuRequested(MouseEvent e)
    {
        updateButtonStates();
	m_popupMenu.show(m_authenticationDomainsTable, e.getX(), e.getY());
    }

    /**
     * Updates the "enabled" state of buttons in this tab to correspond to the current state of the table item selections.
     * 
     */
    protected void updateButtonStates()
    {
        m_addAction.setEnabled((isEditable() && !isProjectRepository(m_reposid)));
        // Remove works on one or more selected rows; modify needs exactly one.
        m_removeAction.setEnabled((isEditable() && m_authenticationDomainsTable.getSelectedRowCount() >= 1));
        m_modifyAction.setEnabled((isEditable() && m_authenticationDomainsTable.getSelectedRowCount() == 1));
    }

    // Table key press listener
    class TableKeyListener extends KeyAdapter	// And a key listener to the table itself
    {
	@Override
    public void keyReleased(KeyEvent e)
	{
	    updateButtonStates();
	}
    }

    /**
     * 
     * Get domain list.
     * 
     * @return The authentication domain list.
     */
    public List getDomainList() {
	return m_tableModel.getDomainList();
    }

    /**
     * 
     * Closes the security connection when this tab is finalized.
     * @throws Throwable if there is any problem
     * 
     */ 
    protected void finalize() throws Throwable {
        // The security connection is closed only if narrowing succeeded in initialize.
        if ( null != m_iSecurity ) {
            Workspace.getMdFactory().getConnection().closeISecurityConnection(m_iSecurity);
        }
        super.finalize();
    }
    
    class MyTable extends WsTable {
      public MyTable(WsAbstractTableModel mdl) {
        super(mdl);
      }
      
      public TableCellRenderer getCellRenderer(int row, int column) {
        TableCellRenderer renderer = super.getCellRenderer(row, column);
        // Columns 0 and 1 are name and description; only later columns are centred.
        if ((renderer instanceof JLabel) && column > 1) {
          ((JLabel)renderer).setHorizontalAlignment(JLabel.CENTER);
        }
        return renderer;
      }
    }
}
