package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.metadata.remote.AuthenticationDomain;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsTable;
import com.ralnoro.workspace.mgmt.MnemonicModel;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 
 * Generic Remove action for tables. If there is no selection in this table, then
 * we set the action as not enabled. Otherwise, we just remove rows from the model based on the selection.
 * There is a listener that checks for table selections changes so that the button only
 * gets enabled if something is selected.
 */
public class RmvAuthDomainTableAction extends AbstractAction implements ListSelectionListener 
{
    private static final long serialVersionUID = 1L;
    // The WAdminResource bundle used to retrieve the property values
    private static WAdminResource bundle = new WAdminResource(RmvAuthDomainTableAction.class);
    /**
     * Count of completed removals; nothing in this class reads or updates it.
     */
    protected int m_rmvsCompleted = 0;
    protected AuthenticationDomainsTableModel m_authDomainTableModel = null;
    protected WsTable m_table = null;
    protected ISecurity_1_1 m_iSecurity;
    
    /**
     * constructor
     * @param table
     */
    public RmvAuthDomainTableAction (WsTable table, ISecurity_1_1 iSecurity)
    {
    	m_table = table;
    	// The cast means the table must be backed by an AuthenticationDomainsTableModel, or
    	// construction throws ClassCastException.
    	m_authDomainTableModel = (AuthenticationDomainsTableModel) m_table.getModel();
    	m_iSecurity = iSecurity;
	    // Add event handler for when selection in the table changes
    	m_table.getSelectionModel().addListSelectionListener(this); 
		// Sets the initial enabled state, because the listener only fires on later selection
		// changes.
		enableBasedOnSelection(m_table.getSelectionModel());
		// Mnemonic
		MnemonicModel.setActionTextAndMnemonic(
    		this,
    		bundle.getString("RmvAuthDomainTableAction.Name.txt"),
    		null,
    		null);
    }
    /**
     * the action listener for the remove button
     */
    public void actionPerformed(ActionEvent e) 
    {
    	// Guards against an invocation with no selection, since the action can still be fired
    	// directly even when disabled.
    	if(m_table.getSelectedRowCount()<1){
    		return;
    	}

    	String msgTitle = bundle.getString("RmvAuthDomainsTableAction.ConfirmationTitle.txt");
    	// Display confirmation dialog for remove operation
    	// If yes, then delete row(s) from table
    	// If no, do nothing and return
    	boolean hasLogins = false;
    	boolean hasServerConnections = false;
    	
    	// see existence of logins and server connections
    	int [] slctRows = m_table.getSelectedRows();
        // Stops scanning once both kinds of association are found, because further metadata
        // queries cannot change which prompt is shown.
        for (int i = 0; i < slctRows.length; i++) 
        {
			// Convert i from a view row index to model row index
        	int index =  m_table.convertRowIndexToModel(slctRows[i]);
            // getObjectAt takes a model index, so the view index must be converted first or a
            // sorted or filtered table would check the wrong domain.
            AuthenticationDomain domain = m_authDomainTableModel.getObjectAt(index);
        	if(haveAssociationsInDomain(domain, "Logins"))
        		hasLogins = true;
        	if(haveAssociationsInDomain(domain, "Connections"))
        		hasServerConnections = true;
        	if(hasLogins && hasServerConnections)
        		break;
        }
    	// Selects one of four confirmation prompts depending on whether any selected domain still
    	// has logins, server connections, or both.
    	if(!hasLogins &&!hasServerConnections){
    		String prompt = bundle.getString("RmvAuthDomainsTableAction.ConfirmationPrompt.txt");
    		int response =
    			MessageUtil.displayMessage(prompt, msgTitle, 2, 0);
    		// Every prompt proceeds only on OK, so Cancel or closing the dialog leaves the rows
    		// in place.
    		if(response != JOptionPane.OK_OPTION)
    			return;    	
    	}
    	else{
    		if(hasLogins && hasServerConnections){
        		String prompt = bundle.getString("RmvAuthDomainsTableAction.DeleteDomains.LoginsAndServersDefined.ConfirmationPrompt.txt");
        		int response =
        			MessageUtil.displayMessage(prompt, msgTitle, 2, 0);
        		if(response != JOptionPane.OK_OPTION)
        			return;
        	}
        	else if(hasLogins){
        		String prompt = bundle.getString("RmvAuthDomainsTableAction.DeleteDomains.LoginsDefined.ConfirmationPrompt.txt");
        		int response =
        			MessageUtil.displayMessage(prompt, msgTitle, 2, 0);
        		if(response != JOptionPane.OK_OPTION)
        			return;
        	}
        	else if(hasServerConnections){
        		// server connection defined
        		String prompt = bundle.getString("RmvAuthDomainsTableAction.DeleteDomains.ServerDefined.ConfirmationPrompt.txt");
        		int response =
        			MessageUtil.displayMessage(prompt, msgTitle, 2, 0);
        		if(response != JOptionPane.OK_OPTION)
        			return;
        	}
    	}
    	
    	// If line selected from table is added to the list before line above, moving up
    	// in the selection, then the indecies of the lines selected are off because once the first one
    	// is removed, all the entries that were below that first entry have shifted up 1 more than
    	// they originally selected.
    	ArrayList indcList = new ArrayList(slctRows.length);
    	for (int i = 0; i < slctRows.length; i++) 
        {
			// Convert i from a view row index to model row index
        	int index =  m_table.convertRowIndexToModel(slctRows[i]);
        	// Model indices are collected before any removal, because removing a row shifts the
        	// model rows below it up by one.
        	indcList.add(new Integer(index));
        }
    	
    	// Now we have a sorted list of indeces to remove.
    	// If we go bottom up of the list, we can reliably call remove rows on the table.
    	Collections.sort(indcList);
    	// Now we go backward, from the last index in the list, up to the first
    	for (int i = indcList.size()-1; i >= 0; i--) {
    		int modelIndx = (Integer)indcList.get(i);
    		m_authDomainTableModel.removeTableItem(modelIndx);	
		}
    }
    
    /**
     * Helper method to enable action
     * @param lsm
     */
    protected void enableBasedOnSelection(ListSelectionModel lsm)
    {
        // check to see if the table is empty (no rows selected)
        // if so, then we disable the action. This implies that the
        // button that is attached to the action will also get disabled
        if (lsm.isSelectionEmpty())
        {
            // Disabling the action also disables any button bound to it.
            setEnabled(false);
        } 
        else 
        {
            setEnabled(true);
        }
    }
    
    /**
     * Implementing this method so that if there is nothing
     * selected in the table, then the Remove button associated
     * with this action is disabled.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        // The source is the table's selection model, which was registered in the constructor.
        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
		enableBasedOnSelection(lsm);
    }
    
    /**
	 * This method will check if a logon definition or server connection
	 * is defined within the specified domain.
	 * @returns true if the domain has association with the specified type.
	 */
	public boolean haveAssociationsInDomain(AuthenticationDomain domain, String associationType){
		boolean isAssociatedWithDomain = false;
		
		VariableArray2dOfStringHolder iAssociatedObjects = new VariableArray2dOfStringHolder();
		StringBuffer templateBuf = new StringBuffer("<GetMetadataObjects><Reposid>A0000001." );		
		try{	
			// The repository id is taken from the first 8 characters of the FQID. A shorter FQID
			// throws, which the generic catch below swallows, leaving the result false.
			templateBuf.append(domain.getFQID().substring(0,8));
			templateBuf.append("</Reposid>");
			templateBuf.append("<Type>AuthenticationDomain</Type>");
			templateBuf.append("<Objects/>");
			templateBuf.append("<NS>SAS</NS>");
			templateBuf.append("<Flags>");
			// Combined metadata request flags
			templateBuf.append(388);
			templateBuf.append("</Flags>");
			templateBuf.append("<Options>"); 
			// The XMLSelect restricts the query to this single domain by its full FQID.
			templateBuf.append("<XMLSelect search=\"*[@Id='");
			templateBuf.append(domain.getFQID());
			templateBuf.append("']\"/>");  // Specific object ID
			templateBuf.append("<Templates>");
			templateBuf.append("<AuthenticationDomain id=\"\" Name=\"\" >");
    		// associationType becomes an element name inside the template, so it must be a valid
    		// association name such as "Logins" or "Connections".
    		templateBuf.append("<" + associationType +"/>");
    		templateBuf.append("</AuthenticationDomain>");
    		templateBuf.append("</Templates>");
    		templateBuf.append("</Options>");
    		templateBuf.append("</GetMetadataObjects>");
			
    		String resTemp = templateBuf.toString();
    		System.out.println(resTemp);
    		
    		m_iSecurity.GetAuthorizations("getCountNoSecurity",
    				"", 
    				resTemp, 
    				associationType,
    				iAssociatedObjects);
		}
		catch (RemoteException e) {
			Workspace.handleRemoteException(e);
		} catch (Exception e) {
			e.printStackTrace();
		}  

		//The first returned value is not used, starting with the second value.
		int numOfAssociatedObjs = 0;
		// When the call fails, the holder value stays null and the method reports no associations,
		// so the plain confirmation prompt is shown instead.
		if (iAssociatedObjects.value != null){
			// The count is read from row 0, column 1. A non-numeric value throws
			// NumberFormatException, which is not caught here.
			numOfAssociatedObjs = Integer.valueOf(iAssociatedObjects.value[0][1]).intValue();
			if(numOfAssociatedObjs > 0)
				isAssociatedWithDomain = true;
		}
		
		return isAssociatedWithDomain;
	}
}
