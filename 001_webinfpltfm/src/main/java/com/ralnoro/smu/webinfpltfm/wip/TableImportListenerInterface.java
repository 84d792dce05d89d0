/*
 * Callback that receives a table import task to be imported.
 */
package com.ralnoro.smu.webinfpltfm.wip;

public interface TableImportListenerInterface {

	public void importTable(TableImportTask tableImportTask);
}
