/*
 * Callback notified with the result once a table export run ends.
 */
package com.ralnoro.smu.webinfpltfm.wip;

public interface TableExportedListenerInterface {

	public void tableExported(TableExportResult exportResult);
}
