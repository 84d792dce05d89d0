/*
 * Holds the name, ID and optional display name of a metadata user, and defines how users are
 * shown, matched and sorted. toString and compareTo both prefer the display name and fall back to
 * the user name. compareTo orders names through a collator that each instance creates, and it also
 * falls back when the display name is empty. equals matches on user ID and user name together, so
 * two users can be equal even when their display names differ.
 */
package com.ralnoro.workspace.mgmt.visuals.customizers.grid;

import com.ralnoro.nls.collator.SASCollatorFactory;
import com.ralnoro.nls.collator.SASStringComparator;

/**
 * 
 * stores some basic attributes of a metadata user that are needed by the grid mapping
 */
public class BasicMetadataUser implements Comparable {

	public String userName;
	public String userID;
	public String userDisplayName;
	private SASStringComparator m_stringComparator;
	
	public BasicMetadataUser(BasicMetadataUser u) {
		userName = u.userName;
		userID = u.userID;
		userDisplayName = u.userDisplayName;
		m_stringComparator = SASCollatorFactory.createCollator();
	}
	
	public BasicMetadataUser(String uName, String uID, String displayName) {
		userName = uName;
		userID = uID;
		userDisplayName = displayName;
		m_stringComparator = SASCollatorFactory.createCollator();
	}
	
	public BasicMetadataUser(String uName, String uID) {
		userName = uName;
		userID = uID;
		userDisplayName = null;
		m_stringComparator = SASCollatorFactory.createCollator();
	}
	
	/**
	 * The last two arguments are not stored here, and the display name stays null.
	 */
	public BasicMetadataUser(String uName, String uID, String sName, String appName) {
		userName = uName;
		userID = uID;
		m_stringComparator = SASCollatorFactory.createCollator();
	}
	
	public String toString() {
		if (userDisplayName != null) {
			return userDisplayName;
		} else {
			return userName;
		}
	}
	
	public boolean equals(Object o) {
		if (o instanceof BasicMetadataUser) {
			BasicMetadataUser test = (BasicMetadataUser)o;
			return ((BasicMetadataUser)o).userID.equals(userID) && ((BasicMetadataUser)o).userName.equals(userName);
		} else {
			return false;
		}
	}

	public int compareTo(Object o) {

		if (o instanceof BasicMetadataUser) {

			return m_stringComparator.compare(getDisplayName(this), getDisplayName((BasicMetadataUser) o));
		}

		// This user sorts before any object that is not a BasicMetadataUser.
		return -1;
	}

	private String getDisplayName(BasicMetadataUser identity) {

		if (identity.userDisplayName != null && identity.userDisplayName.length() > 0) {
			return identity.userDisplayName;
		}

		return identity.userName;
	}

}
