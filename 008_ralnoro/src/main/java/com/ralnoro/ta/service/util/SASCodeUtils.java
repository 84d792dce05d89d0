/*
 * Appends lines of a PROC METALIB step, ending with "run;", to the caller's list, pointing it at
 * the library whose id has its object type stripped.
 */
package com.ralnoro.ta.service.util;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SASCodeUtils {

	private SASCodeUtils() {}
	
	public static void addLibraryTableRegistrationCode(List<String> sasCode,
		String libraryId, String folderName, Set<String> tableNames) {
		
		sasCode.add("proc metalib;");
		sasCode.add("omr (liburi=\""
			+ LibraryUtils.stripObjectTypeFromLibraryId(libraryId)
			+ "\");");
		// A null or empty folder name leaves out the folder statement.
		if (null != folderName && !folderName.isEmpty()) {
			sasCode.add("folder=\"" + folderName + "\";");
		}

		// Names are joined in the set's iteration order, so {A, B} gives "select(A B);"; a null or
		// empty set omits select.
		if (null != tableNames && !tableNames.isEmpty()) {
			StringBuilder tableNamesStr = new StringBuilder();
			Iterator<String> i = tableNames.iterator();
			while (i.hasNext()) {
				String tableName = i.next();
				tableNamesStr.append(tableName);
				if (i.hasNext()) {
					tableNamesStr.append(" ");
				}
			}

	        sasCode.add("select("+tableNamesStr.toString()+");");
		}
		sasCode.add("run;");
	}
}
