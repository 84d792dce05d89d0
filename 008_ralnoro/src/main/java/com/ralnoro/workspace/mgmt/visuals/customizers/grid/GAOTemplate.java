/*
 * Holds the editable settings of one grid application object (name, grid options, required
 * resources, SAS options and metadata ID), the users assigned to it, and flags marking it as new,
 * edited or deleted. The string getters turn null into an empty string. The user list is changed
 * in place through addUser, setUsers and removeUser. The constructors keep the caller's list
 * itself rather than a copy, so changes made here also show up in that list.
 */
package com.ralnoro.workspace.mgmt.visuals.customizers.grid;

import java.util.ArrayList;
import java.util.List;

/**
 * An internal class for maintaining all details for a grid application object 
 */
public class GAOTemplate {
	
	private String name = null;
	private String gridOptions = null;
	private String reqdResources = null;
	private String SASOptions = null;
	private String metaId = null;
	private List<BasicMetadataUser> selectedUsers = null;
	private boolean isNew = false;
	private boolean isEdited = false;
	private boolean isDeleted = false;
	
	/**
	 * Only the new flag is set here. Every string field stays null until a setter runs, and the
	 * getters report those nulls as empty strings.
	 */
	public GAOTemplate(boolean newGAO) {
		isNew = newGAO;
		selectedUsers = new ArrayList<BasicMetadataUser>();
	}
	
	public GAOTemplate(String GAOName, String GAOGridOptions, String GAOreqdResources, String GAOSASOptions, List<BasicMetadataUser> users) {
		name = GAOName;
		gridOptions = GAOGridOptions;
		reqdResources = GAOreqdResources;
		SASOptions = GAOSASOptions;
		metaId = "";
		if (users != null) {
			selectedUsers = users;
		} else {
			selectedUsers = new ArrayList<BasicMetadataUser>();
		}
	}
	
	public GAOTemplate(String GAOName, String GAOGridOptions, String GAOreqdResources, String GAOSASOptions, String sasApp, List<BasicMetadataUser> users, String GAOMetaId) {
		name = GAOName;
		gridOptions = GAOGridOptions;
		reqdResources = GAOreqdResources;
		SASOptions = GAOSASOptions;
		metaId = GAOMetaId;
		if (users != null) {
			selectedUsers = users;
		} else {
			selectedUsers = new ArrayList<BasicMetadataUser>();
		}
	}
	
	/**
	 * Unlike the seven-argument constructor, this one takes users before the SAS options, so
	 * arguments must be passed in this order.
	 */
	public GAOTemplate(String GAOName, String GAOGridOptions, String GAOreqdResources, String sasApp, List<BasicMetadataUser> users, String GAOSASOptions, String GAOMetaId, boolean newgao, boolean editedgao, boolean deletedgao) {
		name = GAOName;
		gridOptions = GAOGridOptions;
		reqdResources = GAOreqdResources;
		SASOptions = GAOSASOptions;
		metaId = GAOMetaId;
		isNew = newgao;
		isEdited = editedgao;
		isDeleted = deletedgao;
		if (users != null) {
			selectedUsers = users;
		} else {
			selectedUsers = new ArrayList<BasicMetadataUser>();
		}
	}
	
	public String toString() {
		// Returns null, not an empty string, when no name is set; getName gives the empty
		// fallback.
		return name; 
	}
	
	public String getName() {
		if (name != null) {
			return name;
		} else {
			return "";
		}
	}
	
	public String getGridOptions() {
		if (gridOptions != null) {
			return gridOptions;
		} else {
			return "";
		}
	}
	
	public String getRequiredResources() {
		if (reqdResources != null) {
			return reqdResources;
		} else {
			return "";
		}
	}
	
	public String getSASOptions() {
		if (SASOptions != null) {
			return SASOptions;
		} else {
			return "";
		}
	}
	
	public String getMetaId() {
		if (metaId != null) {
			return metaId;
		} else {
			return "";
		}
	}
	 
	public List<BasicMetadataUser> getSelectedUsers() {
		if (selectedUsers != null) {
			return selectedUsers;
		} else {
			return new ArrayList<BasicMetadataUser>();
		}
	}
	
	public void addUser(BasicMetadataUser u) {
		selectedUsers.add(u);
	}
	
	public void setUsers(List<BasicMetadataUser> users) {
		// Empties the list by removing from the end and then appends each given user. The list
		// object itself stays the same, so anyone holding it sees the new contents.
		for (int i = selectedUsers.size()-1; i >= 0; i--) {
			selectedUsers.remove(i);
		}   	
		for (BasicMetadataUser u:users) {
			addUser(u);
		}
	}
	
	public void removeUser(BasicMetadataUser u) {
		// The loop walks backwards so that a removal does not shift entries still to be checked.
		// For example, with matches at indexes 1 and 2, removing index 2 leaves index 1 in place.
		// Every entry equal to u by user ID and user name is removed, not just the first.
		for (int i = selectedUsers.size()-1; i >= 0; i--) {
			if (selectedUsers.get(i).equals(u)) {
				selectedUsers.remove(i);
			}
		}
	}
	
	public void removeUser(String u) {
		// Matches on user name only, so every entry with that name is removed, whatever its user
		// ID.
		for (int i = selectedUsers.size()-1; i >= 0; i--) {
			if (selectedUsers.get(i).userName.equals(u)) {
				selectedUsers.remove(i);
			}
		}
	}
	
	public boolean isNew() {
		return isNew;
	}
	
	public boolean isEdited() {
		return isEdited;
	}
	
	public boolean isDeleted() {
		return isDeleted;
	}
	
	public void setName(String nm) {
		name = nm;
	}
	
	public void setGridOptions(String opt) {
		gridOptions = opt;
	}
	
	public void setRequiredResources(String rr) {
		reqdResources = rr;
	}
	
	public void setSASOptions(String sasopt) {
		SASOptions = sasopt;
	}
	
	public void setMetaId(String mid) {
		metaId = mid;
	}
	
	public void setIsNew(boolean n) {
		isNew = n;
	}
	
	public void setIsEdited(boolean n) {
		isEdited = n;
	}
	
	public void setIsDeleted(boolean n) {
		isDeleted = n;
	}
}
