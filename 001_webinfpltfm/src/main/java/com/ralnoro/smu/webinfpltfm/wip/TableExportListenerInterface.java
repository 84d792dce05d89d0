package com.ralnoro.smu.webinfpltfm.wip;

/**
 * 
 * Interface for objects that respond to exports from a database.
 * 
 */
public interface TableExportListenerInterface
{
	/**
	 * Receives a signal that a table has been exported from the database.
	 * 
	 * @param tableExportTask
	 *            the task that completed to export a table.
	 */
	void exportTable(TableExportTask tableExportTask);
}
