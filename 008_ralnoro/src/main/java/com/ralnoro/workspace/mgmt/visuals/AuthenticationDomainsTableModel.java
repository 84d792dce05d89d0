package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.metadata.remote.AuthenticationDomain;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractTableColumn;
import com.ralnoro.workspace.WsAbstractTableModel;
import com.ralnoro.workspace.WsBooleanTableColumn;
import com.ralnoro.workspace.WsStringTableColumn;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Implements a <CODE>TableModel</CODE> for authentication domains.
 * 
 */
public class AuthenticationDomainsTableModel extends WsAbstractTableModel
{
    private static final long	serialVersionUID	= 1L;

    /**
     * A constant that represents the column containing the authentication domain's name data.
     */
    public static final int	NAME_COLUMN		= 0;

    /**
     * A constant that represents the column containing the authentication domain's description.
     */
    public static final int	DESC_COLUMN		= 1;
    
    /**
     * A constant that represents the column containing the authentication domain's outbound only flag.
     */
    public static final int	OUTBOUNDONLY_COLUMN	= 2;

    /**
     * A constant that represents the column containing the authentication domain's trusted only flag.
     */
    public static final int	TRUSTED_COLUMN	= 3;
    
    /**
     * A reference to the object store against which any data updates that need to be written out are performed.
     */
    protected MdObjectStore	m_objectStore;

    /**
     * The authentication domain list for the current repository. 
     */
    private List m_domainList;
    
    // The table model administration resources
    protected static WAdminResource bundle = new WAdminResource(AuthenticationDomainsTableModel.class);

    // Administrative data
    protected boolean		m_bModelObjChanged	= false;
    protected boolean		m_bContentsChanged	= false;

    /**
     * An <CODE>ArrayList</CODE> that will hold any table items that should be removed from the database on update.
     */
    protected ArrayList		m_rmvdTableItems	= new ArrayList(4);
    
    /**
     * The repository id of the selected repository
     */
    private String m_reposID;

    protected Boolean m_model16OrLater;
    
    /**
     * Public constructor.
     * 
     */
    public AuthenticationDomainsTableModel(String reposID, MdObjectStore objectStore)
    {
	super();
	m_reposID = reposID;
	m_objectStore = objectStore;

	m_domainList = new ArrayList();
	/*
	 * The flag columns are only shown for model version 16 or later.
	 */
	m_model16OrLater = isVersionAtLeast16(AuthenticationDomainDialog.getModelVersion());
	// The column array length decides how many columns the table shows; OUTBOUNDONLY_COLUMN and
	// TRUSTED_COLUMN are filled only when the array has four slots.
	m_aColumns = (m_model16OrLater? new WsAbstractTableColumn[4] : new WsAbstractTableColumn[2]);
	m_aColumns[NAME_COLUMN] = new WsStringTableColumn(NAME_COLUMN, bundle.getString("AuthDomain.Label.Name.txt"), 200);
	m_aColumns[DESC_COLUMN] = new WsStringTableColumn(DESC_COLUMN, bundle.getString("AuthDomain.Label.Desc.txt"), 200);
	if (m_model16OrLater) {
	    m_aColumns[OUTBOUNDONLY_COLUMN] = new WsBooleanTableColumn(OUTBOUNDONLY_COLUMN, bundle.getString("AuthDomain.OutboundOnly.Label.txt"), 150);
	    m_aColumns[TRUSTED_COLUMN] = new WsBooleanTableColumn(TRUSTED_COLUMN, bundle.getString("AuthDomain.TrustedOnly.Label.txt"), 150);
	}
	
    }

    static boolean isVersionAtLeast16(String version)
    {
	String v = version.trim();
	int end = 0;
	while (end < v.length() && Character.isDigit(v.charAt(end))) {
	    end++;
	}
	if (end == 0 || end > 9) {
	    return v.compareToIgnoreCase("16") >= 0;
	}
	return Integer.parseInt(v.substring(0, end)) >= 16;
    }

    /**
     * Utility method for converting a list of authentication domains to a collection of table presentable items.
     * 
     * @param collection
     *            The authentication domain list to convert.
     * 
     * @return A collection of table presentable items.
     */
    protected List buildTableItems(List collection)
    {
	List tItems = new ArrayList();
	try {
	    // An item that is not an AuthenticationDomain stops the copy at that point; items before
	    // it are kept and the rest are dropped.
	    for (int i = 0; i < collection.size(); i++) {
		AuthenticationDomain currObj = (AuthenticationDomain) collection.get(i);
		tItems.add(currObj);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return tItems;
    }

    /**
     * Populates the model with objects from an existing collection.
     * 
     * @param rowItems
     *            The <CODE>Collection</CODE> object to fill the model with.
     */
    public void setItemList(Collection rowItems)
    {
	clear();
	// clear runs first so the table never holds rows from an earlier load.
	m_lData.addAll(rowItems);
	fireTableModelPopulated();
    }
    
    public void refreshModelData() {
	int flags = 0x2108;
	try {
	    // On either failure the domain list becomes empty, so the table is cleared rather than
	    // left with old rows.
	    m_domainList = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(m_objectStore, m_reposID, "AuthenticationDomain", flags, "");
	} catch (MdException e) {            
            e.printStackTrace();
            m_domainList = new ArrayList();
        } catch (RemoteException re) {
            m_domainList = new ArrayList();
            Workspace.getDefaultLogger().error("", re);
        }
	setItemList(buildTableItems(m_domainList));
	// A fresh load resets both change flags, since the table now matches the store.
	setModelObjChanged(false);
	setContentsChanged(false);
    }

    /**
     * Indicates whether the table cell in question is editable.
     * 
     * @param rowIndex
     *            The cell's row.
     * @param columnIndex
     *            TJhe cell's column.
     * 
     * @return Always false, since the model does not accept direct updates.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
	return false;
    }

    /**
     * Gets the class type for column data.
     * 
     * @param columnIndex
     *            The column to query about.
     * @return Always <CODE>String.class</CODE>
     */
    public Class getColumnClass(int columnIndex)
    {
	// Every column reports String even though the flag columns return Boolean values from
	// getValueAt.
	return String.class;
    }

    /**
     * Retrieves the data to display in a table cell.
     * 
     * @param rowIndex
     *            The cell's row.
     * @param columnIndex
     *            The cell's column.
     * 
     * @return The object that represents the requested property.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
	
        try {

	    Object retval = "";

	    // Rows past the end of the data return an empty string instead of throwing.
	    if (rowIndex < m_lData.size()) {
		AuthenticationDomain tableItem = (AuthenticationDomain)m_lData.get(rowIndex);

		switch (columnIndex) {
		    case NAME_COLUMN:
                        try {
                            retval = (null == tableItem.getName() ? "" : tableItem.getName());
                        } catch (RemoteException re) {
                            retval = "";
                            Workspace.getDefaultLogger().error("", re);
                        }
			break;
	
		    case DESC_COLUMN:
			retval = (null == tableItem.getDesc() ? "" : tableItem.getDesc());
			break;
	
		    case OUTBOUNDONLY_COLUMN:
			// The flag fields are numeric; any non-zero value shows as true.
			retval = (tableItem.getOutboundOnly() != 0);
			break;
 		    case TRUSTED_COLUMN:
 			retval = (tableItem.getTrustedOnly() != 0);
 			break;
		    default:
			retval = "";
			break;
		}
	    }
	    return retval;
	}
	catch (RemoteException ex) {
            Workspace.handleRemoteException(ex);            
	    return "";
	}
    }

    /**
     * Searches the table collection for an object.
     * 
     * @param matchTarget
     *            The object for which to look.
     * 
     * @return True if the object is found; false otherwise.
     */
    public boolean containsMetaObj(CMetadata matchTarget)
    {
        try {

    	    boolean retval = false;

    	    for (int i = 0; i < m_lData.size(); i++) {
    		AuthenticationDomain currAuthenticationDomain = (AuthenticationDomain) m_lData.get(i);

    		// Objects match by FQID, not by name or identity.
    		if (currAuthenticationDomain.getFQID().compareTo(matchTarget.getFQID()) == 0) {
    		    retval = true;
    		    break;
    		}
    	    }
    	    return retval;
        }
        catch (RemoteException ex) {
                Workspace.handleRemoteException(ex);
                return false;
            }
    }
    
    /**
     * Retrieves the authentication domain list.
     * 
     * @return The authentication domains of the current repository.
     */
    public List getDomainList() {
	return m_domainList;
    }
    
    /**
     * Checks the table metadata object name against the domain list.
     * 
     * @param domainName
     *            The name to search for.
     * 
     * @return True if set contains the authentication domain; false otherwise.
     */
    public boolean containsDomainName(String domainName)
    {
	if (domainName == null) {
	    return false;
	}
	
	try {
	    for (int index = 0; index < m_domainList.size(); index++) {
		AuthenticationDomain authDomain = (AuthenticationDomain) m_domainList.get(index);
		// Names match without case, so "Default" and "DEFAULT" count as the same domain.
		if (authDomain != null && authDomain.getName().equalsIgnoreCase(domainName)) {
		    return true;
		}
	    }
	    return false;
	}
	catch (RemoteException ex) {
            Workspace.handleRemoteException(ex);
	    return false;
	}
    }
    
    /**
     * Checks existence of table item and adds item to table, if not already added.
     * 
     * @param domain
     *            The object to be added.
     * 
     * @return True if object successfully added; false otherwise.
     */
    public boolean addAuthenticationDomain(AuthenticationDomain domain)
    {
	// Adding a domain already in the table by FQID is refused and returns false without firing an
	// event.
	if (domain != null && !containsMetaObj(domain)) {
	    // First add to the full table
	    m_lData.add(domain);
	    // Next, add to the global domain list
	    try {
		// m_lData and m_domainList can differ: a domain whose name already exists in the domain
		// list is added to the table only.
		if (!containsDomainName(domain.getName())) {
		    m_domainList.add(domain);
		}
	    } catch(RemoteException re) {
	        Workspace.getDefaultLogger().error("", re);
	    }
	    setContentsChanged(true);
	    // The new row is always the last one, so the insert event covers that single index.
	    fireTableRowsInserted(m_lData.size() - 1, m_lData.size() - 1);
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Removes a meta item from the table
     * 
     * @param row
     *            The row to remove.
     * 
     * @return True if item successfully removed; false otherwise.
     */
    public boolean removeTableItem(int row)
    {
	// Move the table item into the metadata removal set
	m_rmvdTableItems.add(m_lData.get(row));
	// The item is queued for deletion before removal from the table; an out-of-range row throws
	// before either list changes, since the first get fails.
	if (m_lData.remove(row) != null) {

	    setContentsChanged(true);

	    fireTableRowsDeleted(row, row);
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Clear the removed items since they are already deleted from dabase
     * 
     */
    public void clearRmvdTableItems() {
        m_rmvdTableItems.clear();
    }
    
    /**
     * Retrieves the metadata items that need to be removed during the database update.
     * 
     * @return A collection of metadata items to be removed.
     */
    public List getRmvdTableItems()
    {
	return m_rmvdTableItems;
    }

    /**
     * Retrieves the metaobject at a specific row in the table.
     * 
     * @param index
     *            The row to be queried.
     * 
     * @return the <code>Metaobject</code> at the given table row.
     */
    public AuthenticationDomain getObjectAt(int index)
    {
	return (AuthenticationDomain) m_lData.get(index);
    }

    // Administrative Data Methods (Set, Has)
    public void setModelObjChanged(boolean bChanged)
    {
	m_bModelObjChanged = bChanged;
    }

    public boolean hasModelObjChanged()
    {
	return m_bModelObjChanged;
    }

    public void setContentsChanged(boolean bChanged)
    {
	m_bContentsChanged = bChanged;
    }

    public boolean haveContentsChanged()
    {
	return m_bContentsChanged;
    }

    public void populateStore() throws MdException, RemoteException
    {
    }

    public void moveDataToModel() throws MdException, RemoteException
    {
    }

    public void moveDataToStore() throws MdException, RemoteException
    {
    }
}
