package com.ralnoro.workspace.mgmt.visuals.customizers.grid;

import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractTableColumn;
import com.ralnoro.workspace.WsAbstractTableModel;
import com.ralnoro.workspace.WsStringTableColumn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Table of grid application to grid option set mappings. Each row is one application key from
 * m_dataMap: application, its identities joined by ';', the option set name and its metadata id.
 */
public class GaoMappingTableModel extends WsAbstractTableModel {
	
	
	private static final long serialVersionUID = 1L;
	
	// Initialize column number constants
	
	public static final int APP_COLUMN = 0; 
	public static final int IDENTITIES_COLUMN = 1;
	public static final int OBJECT_COLUMN = 2; 
	public static final int GAOID_COLUMN = 3; 
	
	private int appColWidth = 199;
	
	private int objColWidth = 199;
	
	private int identColWidth = 244;
	
	private int gaoIdColWidth = 0;
	
	private final WAdminResource bundle = WAdminResource.getBundle(GaoMappingTableModel.class);
	private final String GOS_COLNAME = bundle.getString("GridServerPropertyPanel.gridappcol.label.txt");
	private final String IDENTITY_COLNAME = bundle.getString("GridServerPropertyPanel.identitiescol.label.txt");
	
	private HashMap<GAOTemplate, List<HashMap<String,List<BasicMetadataUser>>>> m_dataMap;
	
	private ServerInterface m_server = null;
	
	private GridServerPropertyPanel m_panel = null;
	
	

	 
	/*
	 * Constructor
	 */
	public GaoMappingTableModel(final HashMap<GAOTemplate, List<HashMap<String, List<BasicMetadataUser>>>> dataMap, ServerInterface server, final GridServerPropertyPanel panel)
	{
		this.m_dataMap = dataMap;
		this.m_server = server;
		this.m_panel = panel;
		
		_buildColumn();
		
		moveDataToModel();
	    

	}
	
	/**
	 * Do nothing
	 */
	public void moveDataToStore() {
		
		//nothing to do for now, will populate the hashmap when adding/removing/editing the grid-application mappings
		
	}
	
	/**
	 * Build columns for GridApplication to GridOptionSet Mapping 
	 */
	private void _buildColumn()
	{
	  m_aColumns = new WsAbstractTableColumn[4];
	  // create columns and set column properties
	    m_aColumns[APP_COLUMN] = new WsStringTableColumn(APP_COLUMN, 
	        bundle.getString("GridServerPropertyPanel.sasappcol.label.txt"), appColWidth);
	    
	    m_aColumns[IDENTITIES_COLUMN] = new WsStringTableColumn(
	    		IDENTITIES_COLUMN, IDENTITY_COLNAME, identColWidth);
	    
	    m_aColumns[OBJECT_COLUMN] = new WsStringTableColumn(
	    		OBJECT_COLUMN, GOS_COLNAME, objColWidth);
	    
	    // The id column is zero width, so it is carried in each row without being shown.
	    m_aColumns[GAOID_COLUMN] = new WsStringTableColumn(
	    		GAOID_COLUMN, "", gaoIdColWidth);
	    
	    // Every column is read-only; edits go through updateGAO and updateUserBySASApp, which
	    // rebuild the rows.
	    m_aColumns[2].setEditable(false);
	    m_aColumns[0].setEditable(false);
	    m_aColumns[1].setEditable(false);
	    m_aColumns[3].setEditable(false);

	}
	
	/**
	 * Populate the table model with data from HashMap
	 */
	public void moveDataToModel()
	{
		 populateModel(m_dataMap);
	}
	
	
	/**
	  * Populate model's data from the hashmap which contains SAS App names and Identities, and GAO names
	  * the key in the HashMap is the GAO template, the value is name-identities pairs 
	 */
	@SuppressWarnings("unchecked")
	private void populateModel(final HashMap<GAOTemplate, List<HashMap<String,List<BasicMetadataUser>>>> m_dataMap)
	{
		
		
		// One row is added for every application key of every map in every option set's list, so
		// the row count is the total number of those keys.
		Iterator<Map.Entry<GAOTemplate, List<HashMap<String,List<BasicMetadataUser>>>>> it = m_dataMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<GAOTemplate, List<HashMap<String,List<BasicMetadataUser>>>> pairs = (Map.Entry<GAOTemplate, List<HashMap<String,List<BasicMetadataUser>>>>)it.next();
			GAOTemplate t = pairs.getKey();
			List<HashMap<String,List<BasicMetadataUser>>> mapList= pairs.getValue();
			for(HashMap<String,List<BasicMetadataUser>> map : mapList)
			{
				for (Map.Entry<String, List<BasicMetadataUser>> entry : map.entrySet() ) {
					List<String> row = new ArrayList<String>();
					
		    		String sasAppName = entry.getKey().toString();
		    		List<BasicMetadataUser> identityList = entry.getValue();
		    		// Identities are concatenated with a trailing ';', e.g. two users give "a;b;"
		    		// before cleaning.
		    		String userList = "";
		    		Iterator<BasicMetadataUser> it2 = identityList.iterator();
					while (it2.hasNext()) {
						BasicMetadataUser user = (BasicMetadataUser)it2.next();
						userList = userList + user + ";";
					}
		    		
		    		row.add(APP_COLUMN, sasAppName);
		    		row.add(IDENTITIES_COLUMN, getStringCleaned(userList));
		    		row.add(OBJECT_COLUMN, t.getName());
		    		row.add(GAOID_COLUMN, t.getMetaId());
		    		m_lData.add(row);
						
				}
			}
		}
		fireTableModelPopulated();
		
		
	}
	
	/**
	 * Removes everything from the last ';' on, turning "a;b;" into "a;b". An empty string or one
	 * without ';' is returned unchanged. The trim result is discarded, so surrounding spaces stay.
	 */
	private String getStringCleaned(String origS){
		origS.trim();
		int pos = origS.lastIndexOf(";");
		String newString = null;
		if(pos != -1){
			newString = origS.substring(0, pos);
			return newString;
		}
		else
		return origS;
	}
	
	
	
	/**
	 * Mark the store as populated
	 */
	public void populateStore() {
		setStorePopulated(true);
		
		
	}
	
	/**
	 * Delete rows with selected indices.
	 * 
	 * @param rows The selected row indices as an array.
	 */
	public void deleteSelectedRows(int[] rows)
	{
		    // sort the rows so we can walk them in reverse order
		    Arrays.sort(rows);
		    for(int index = rows.length - 1; index >= 0; index--)
		    {
		   	  // The row values are read before deleteRow, because afterwards that index names a
		   	  // different row.
		   	  String sasApp = this.getValueAt(rows[index], APP_COLUMN).toString();
		   	  String gaoName = this.getValueAt(rows[index], OBJECT_COLUMN).toString();
		      deleteRow(rows[index]);
		      deleteMappedRow(sasApp, gaoName);
		      if(Workspace.isDebug())
		      System.out.println("Delete selected mapped row : gao=" +gaoName+"||sasApp="+sasApp);
		    }
		    
		    // Rebuilding from the data map after the deletes makes the rows match whatever
		    // deleteMappedRow left in the map.
		    this.clear();
	        this.populateModel(this.m_dataMap);

	}
	
	/**
	 * Delete the mapping of the specified sasApp name from the GAO with the specified name
	 */
	@SuppressWarnings("unchecked")
	private void deleteMappedRow(String sasApp, String gaoName){
		Iterator<Map.Entry<GAOTemplate, List<HashMap<String,List<BasicMetadataUser>>>>> it = m_dataMap.entrySet().iterator();
		while (it.hasNext()) {
			
			Map.Entry<GAOTemplate, List<HashMap<String,List<BasicMetadataUser>>>> pairs = (Map.Entry<GAOTemplate, List<HashMap<String,List<BasicMetadataUser>>>>)it.next();
			GAOTemplate t = pairs.getKey();
			List<HashMap<String,List<BasicMetadataUser>>> mapList= pairs.getValue();
			
			for(HashMap<String,List<BasicMetadataUser>> map : mapList)
			{
					// Option set and application names are matched ignoring case; only the first
					// matching application in each map is removed, and the break avoids iterating
					// the entry set after changing it.
					if(t.getName().equalsIgnoreCase(gaoName)){
						for (Map.Entry<String, List<BasicMetadataUser>> entry : map.entrySet()) {
				    		String sasAppName = entry.getKey().toString();
				    		if(sasAppName.equalsIgnoreCase(sasApp)){
				    			map.entrySet().remove(entry);
				    			break;
				    		}
				    	}
					}
			}
					
		}
		
	}
	
	/**
	 * Update the mapping of sasApp to the given GAO with the given users,
	 * removing these users from the mapping of sasApp in the other GAOs
	 * @param sasApp
	 * @param t
	 * @param users
	 * @param isDeleted
	 */
		@SuppressWarnings("unchecked")
		public void updateGAO(String sasApp, GAOTemplate t,  List<BasicMetadataUser> users, boolean isDeleted){
			boolean update = false;
			Iterator<Map.Entry<GAOTemplate, List<HashMap<String,List<BasicMetadataUser>>>>> it = m_dataMap.entrySet().iterator();
			
			while (it.hasNext()) {
				
					Map.Entry<GAOTemplate, List<HashMap<String,List<BasicMetadataUser>>>> pairs = (Map.Entry<GAOTemplate, List<HashMap<String,List<BasicMetadataUser>>>>)it.next();
					GAOTemplate t1 = pairs.getKey();
					// Rows belonging to any other option set lose the given users for sasApp, so
					// one identity is mapped to sasApp under only one option set at a time.
					if(!t.getName().equalsIgnoreCase(t1.getName())){
					//in a GOS other than the given one, drop the given users from the sasApp mapping
					List<HashMap<String,List<BasicMetadataUser>>> mapList= pairs.getValue();
							
					for(HashMap<String,List<BasicMetadataUser>> map : mapList)
					{
						boolean updateGAO = false;
						//extract the key from this map
						Set<String> theKeys = map.keySet();
						Iterator<String> itr = theKeys.iterator();
						while(itr.hasNext())
						{ 
							String key = itr.next();
							if(key.equalsIgnoreCase(sasApp)){
								updateGAO = true;
								List<BasicMetadataUser> userList = map.get(key);
								List<BasicMetadataUser> deleteList = users == null ? null : getCommonUserLists(userList, users);
								// Only users present in both lists are removed; an empty overlap
								// leaves this mapping untouched.
								if(deleteList != null && deleteList.size() > 0){
									userList.removeAll(deleteList);
									if(userList != null && userList.size() > 0){
										map.put(key, userList);	
										if(Workspace.isDebug())
										{ 
									    	 Iterator<BasicMetadataUser> ui = userList.iterator();
									    	 String userString = "";
									    	 while(ui.hasNext()){
									    		 BasicMetadataUser user = (BasicMetadataUser)ui.next();
									    	 	 userString = userString + user.userName + ";";	
									        }
									    	 System.out.println("Update existing map in different GOS of updateGAO:"+sasApp+"gao="+t1.getName()+ " userList="+userString);
										}
									}
									else{
										// An application left with no identities is dropped from
										// this option set rather than kept with an empty list.
										map.remove(key);
									    System.out.println("Delete map due to empty identity list in SAS Application \" " +sasApp + "\" and Grid options set ="+t1.getName());
									}
														
								}	
								
								break;
							}
						}
						// Once a map in this option set holds sasApp, the other maps of the same
						// option set are not examined.
						if(updateGAO){
							break;
						}
					}
					}
					else if(isDeleted == false || users != null)
					{
						//search for the map with gao and sasApp specified
						List<HashMap<String,List<BasicMetadataUser>>> mapList= pairs.getValue();
						for(HashMap<String,List<BasicMetadataUser>> map : mapList)
						{
							Set<String> theKeys = map.keySet();
							Iterator<String> itr = theKeys.iterator();
							while(itr.hasNext())
							{ 
								String key = itr.next();
								if(key.equalsIgnoreCase(sasApp)){
									if(isDeleted){
										// Removes sasApp's mapping from this option set.
										itr.remove();
										if(Workspace.isDebug())
								    	System.out.println("Delete map in updateGAO:gao="+t1.getName()+" sasApp="+sasApp);
									}
									
									else{
										map.put(key, users);
									    if(Workspace.isDebug())
									    { 
									    	 Iterator<BasicMetadataUser> ui = users.iterator();
									    	 String userString = "";
									    	 while(ui.hasNext()){
									    		 BasicMetadataUser user = (BasicMetadataUser)ui.next();
									    	 	 userString = userString + user.userName + ";";	
									        }
									    	 System.out.println("Update existing map in the same GOS of updateGAO:"+sasApp+"gao="+t1.getName()+ " userList="+userString);
										}
										
										update = true;
										break;
									}
								}
							}
						}
					}
					else{
						// Deleting with a null user list drops the whole option set, and the break
						// stops the walk so no later option set is visited.
						m_dataMap.entrySet().remove(pairs);
						update = true;
						if(Workspace.isDebug())
				    	System.out.println("Delete GAO in updateGAO:gao="+t1.getName());
						break;
					}
			}
			
				
				
			
			// When no existing entry took the change and this is not a delete, a new
			// single-application map is appended under t, creating the list if t has none yet.
			if(update == false && isDeleted == false){
				//not found the map with sasApp and gao name specified and not in the mapping yet, so add it into the Map
				List<HashMap<String,List<BasicMetadataUser>>> values = m_dataMap.get(t);
                if(values == null){
                	values = new ArrayList<HashMap<String,List<BasicMetadataUser>>> ();
                }
				HashMap<String,List<BasicMetadataUser>> newMap = new HashMap<String,List<BasicMetadataUser>>();
				newMap.put(sasApp, users);
				values.add(newMap);
				m_dataMap.put(t, values);
				if(Workspace.isDebug()){
					 Iterator<BasicMetadataUser> ui = users.iterator();
					 String userString = "";
					 while(ui.hasNext()){
						 BasicMetadataUser user = (BasicMetadataUser)ui.next();
					 	 userString = userString + user.userName + ";";	
					 }
					System.out.println("Write new map in updateGAO:"+sasApp+" gao="+t.getName()+ " userList="+userString);
				}
				
			}
		
			// The table rows are always rebuilt from m_dataMap, so the map is the single source of
			// truth and row indices change after every update.
			this.clear();
	        this.populateModel(this.m_dataMap);
		
	}
		
	
	/**
	 * Return the hashmap
	 **/
	public HashMap<GAOTemplate, List<HashMap<String, List<BasicMetadataUser>>>> getDataMap(){
		return this.m_dataMap;
	}
	
	/**
	 * Returns elements of list1 whose userName equals, ignoring case, the userName of some element
	 * in list2; an element of list1 is added once per such match, so duplicates in list2 give
	 * repeated entries.
	 */
	public List<BasicMetadataUser> getCommonUserLists(List<BasicMetadataUser> list1, List<BasicMetadataUser> list2){
		List<BasicMetadataUser> userList = new ArrayList<BasicMetadataUser>();
		Iterator<BasicMetadataUser> it = list1.iterator();
		while (it.hasNext()) {
			BasicMetadataUser user = (BasicMetadataUser)it.next();
			
			Iterator<BasicMetadataUser> it2 = list2.iterator();
			while(it2.hasNext())
			{
				BasicMetadataUser user2 = (BasicMetadataUser)it2.next();
				if(user.userName.equalsIgnoreCase(user2.userName))
					userList.add(user);
					
			}
		}
		
		return userList;
		
	}
	
	/**
	 * Get the list of identities for specified GAO from the given data map
	 * @param gaoName
	 * @param app
	 * @param dataMap
	 * @return the identities mapped to app, or an empty list if none
	 */
	@SuppressWarnings("unchecked")
	public List<BasicMetadataUser> getUserListFromLocalTemplate(String gaoName, String app, HashMap<GAOTemplate, List<HashMap<String,List<BasicMetadataUser>>>> dataMap){
		List<BasicMetadataUser> localUsers = null;
		Iterator<Map.Entry<GAOTemplate, List<HashMap<String,List<BasicMetadataUser>>>>> it = dataMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<GAOTemplate, List<HashMap<String,List<BasicMetadataUser>>>> pairs = (Map.Entry<GAOTemplate, List<HashMap<String,List<BasicMetadataUser>>>>)it.next();
			GAOTemplate t = pairs.getKey();
			// The first option set and application match, both ignoring case, wins; when nothing
			// matches a new empty list is returned, never null.
			if(t.getName().equalsIgnoreCase(gaoName)){
				List<HashMap<String,List<BasicMetadataUser>>> mapList= pairs.getValue();
				for(HashMap<String,List<BasicMetadataUser>> map : mapList)
				{
					for (Map.Entry<String, List<BasicMetadataUser>> entry : map.entrySet()) {
			    		String sasAppName = entry.getKey().toString();
			    		if(sasAppName.equalsIgnoreCase(app)){
			    			localUsers = entry.getValue();
			    			return localUsers;
			    		}
			    	}
				}	
			}
			
		}
		return new ArrayList<BasicMetadataUser>();
	}
	
	
	/**
	 * Update the users for specified GAO from dataMap in the model given sasApp name 
	 * @param sasApp
	 * @param gao
	 * @param users
	 */
	@SuppressWarnings("unchecked")
	public void updateUserBySASApp(String sasApp, GAOTemplate gao, List<BasicMetadataUser> users){
		Iterator<Map.Entry<GAOTemplate, List<HashMap<String,List<BasicMetadataUser>>>>> it = this.m_dataMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<GAOTemplate, List<HashMap<String,List<BasicMetadataUser>>>> pairs = (Map.Entry<GAOTemplate, List<HashMap<String,List<BasicMetadataUser>>>>)it.next();
			GAOTemplate t = pairs.getKey();
			if(t.getName().equalsIgnoreCase(gao.getName())){
				List<HashMap<String,List<BasicMetadataUser>>> mapList= pairs.getValue();
				for(HashMap<String,List<BasicMetadataUser>> map : mapList)
				{
					//extract the key from this map
					Set<String> theKeys = map.keySet();
					Iterator<String> itr = theKeys.iterator();
					while(itr.hasNext())
					{ 
						// The key found ignoring case may differ in case from sasApp; its value
						// is replaced under the stored spelling of the key.
						String key = itr.next();
						if(key.equalsIgnoreCase(sasApp)){
							map.put(key, users);		
						}
					}
				}	
			}
			
		}
	}
	
	public String getToolTipAt(int iRow, int iCol)
    {
       // getValueAt is expected to be non-null for every cell, since toString is called on it
       // without a check.
       String value = getValueAt(iRow, iCol).toString();
       WsAbstractTableColumn col = getColumn(iCol);
       
       // Columns are told apart by their localized header text, so the option set and identity
       // headers must stay distinct from each other and from the application header.
       if(col.getName() != null && col.getName().equalsIgnoreCase(GOS_COLNAME)){
    	    String newValue = "";
    	    List<GAOTemplate> gaoList = m_panel.getTotalGaoTemplate();
	 		Iterator<GAOTemplate> it = gaoList.iterator();
	 		
	 		while (it.hasNext()){
	 			GAOTemplate gao = (GAOTemplate)it.next();
	 			// The tooltip shows the first option set from the panel whose name matches the
	 			// cell ignoring case; with no match the plain cell value is returned.
	 			if(gao.getName().equalsIgnoreCase(value)){
	 				String sasOptionStr = gao.getSASOptions();
	 			    String resourceStr = gao.getRequiredResources();
	 			    String gridOptionStr = gao.getGridOptions();
	 			    newValue = "<html>"+ bundle.getString("GridApplicationWizard.appobjectname.label.txt")+" "+ value +"<br>";
		            newValue = newValue.concat(bundle.getString("GridApplicationEditor.sasoption.label.txt")+" "+ sasOptionStr +"<br>");
		            newValue = newValue.concat(bundle.getString("GridApplicationEditor.reqdresources.label.txt")+" "+ resourceStr +"<br>");
		            newValue = newValue.concat(bundle.getString("GridApplicationEditor.gridoption.label.txt")+" "+ gridOptionStr  +"<br>"+"</html>");
		            return newValue;
	 			}
	 		} 
       }
       else if(col.getName() != null && col.getName().equalsIgnoreCase(IDENTITY_COLNAME)){
    	    List<String> valueList = new	ArrayList<String>();
    	    // A blank identity cell gets the plain value as tooltip; otherwise each ';'-separated
    	    // identity is put on its own HTML line.
    	    if(value.trim().length()> 0){
		        String listValue = "<html>";
		        valueList = parseStringIntoList(value, ";");
		        Iterator<String> it = valueList.iterator();
		 		
		 		while (it.hasNext()){
		 			String newValue = (String)it.next();
		 			listValue = listValue.concat(newValue)+"<br>";
		 		}
		 		listValue = listValue.concat("</html>");
	            return listValue;
    	    }
       }
       return value;
  
    }
	
	 /**
     * Method builds a string from a list of strings using the provided
     * delimiter
     * 
     * @param valueList The list of strings to string together.
     * @param delimiter The delimiter character to use.
     * 
     * @return The resulting string.
     */
    private String getStringFromList(List<String> valueList,
            String delimiter)
    {
        // A null list gives null, and an empty list gives an empty string; e.g. ["a","b"] with ";"
        // gives "a;b".
        if (valueList == null)
            return null;
        
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (String nextValue : valueList)
        {
            if (isFirst == false)
                sb.append(delimiter);
            
            sb.append(nextValue);
            isFirst = false;
        }
        
        return sb.toString();
    }
    
    /**
     * Method parses the string value into list of strings using the provided
     * delimiter.
     * 
     * @param propertyValue The string containing the delimiter.
     * @param delimiter The delimiter string.
     * 
     * @return The list resulting from the parse of the input string.
     */
    private List<String> parseStringIntoList(String propertyValue, 
            String delimiter)
    {
        if (propertyValue == null)
            return null;
        
        List<String> result = new ArrayList<String>();
        // StringTokenizer skips empty tokens, so "a;;b" gives two entries and an input of only
        // delimiters gives an empty list.
        StringTokenizer st = new StringTokenizer(propertyValue, delimiter);
        while (st.hasMoreTokens())
        {
            String nextToken = st.nextToken();
            result.add(nextToken);
        }

        return result;
    }
	
	
	

}
