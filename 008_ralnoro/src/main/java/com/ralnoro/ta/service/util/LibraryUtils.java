package com.ralnoro.ta.service.util;

import com.ralnoro.svcs.content.platform.di.client.Library;
import com.ralnoro.svcs.content.platform.di.client.Table;

import java.util.ArrayList;

/**
 * Utility class for library-related functions.
 * 
 */
public class LibraryUtils {

	/**
	 * No instances; static helpers only.
	 */
	private LibraryUtils() {}

	/**
	 * Get the library directory.
	 * 
	 * @param library
	 *            The library for which to get the directory.
	 * @return The library directory.
	 */
	public static String getLibraryDirectory(final Library library) {

		String libraryDirectory = "";
		if (!library.getDirectories().isEmpty()) {

			libraryDirectory = (String) library.getDirectories().get(0);
		}
		return libraryDirectory;
	}

	/**
	 * Check whether a table exists in the library.
	 * 
	 * @param library
	 *            The library in which to look for the table.
	 * @param tableName
	 *            The name of the table used for checking to see if it already
	 *            exists.
	 * @return True if the table exists, false otherwise.
	 */
	public static Boolean tableExists(Library library, String tableName) {
		
		if ( library.getTables().getTargetList() != null) {
			// The raw target list is cast through the raw ArrayList type, so it must actually be
			// an ArrayList of Table.
			for (Table table : (ArrayList<Table>) (ArrayList) library.getTables().getTargetList()) {
				if (table.getName().equalsIgnoreCase(tableName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Strip the object type from the library id.
	 * 
	 * @param libraryId
	 *            The unique identifier for the library from which to strip the
	 *            object type.
	 * @return The library Id without the object type.
	 */
	public static String stripObjectTypeFromLibraryId(String libraryId) {

		// Strip the object type from the library id.
		return libraryId.split("/")[0];
	}
	
}
