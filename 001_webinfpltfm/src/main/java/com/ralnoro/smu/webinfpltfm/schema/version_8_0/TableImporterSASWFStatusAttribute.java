/*
 * Imports SAS_WF_STATUS_ATTRIBUTE through the inherited importer. Then, on a connection that is
 * closed even on failure, it updates the workflow key-generation values for key
 * sasapp/wfstatusattr from REAL_ID and returns the inherited count.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_8_0;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;

import java.sql.Connection;

public class TableImporterSASWFStatusAttribute extends WorkFlowKeyGenDefaultTableImporter {

	@Override
	public long processTable(String tableName, ImportSummary importSummary)	throws DbException {
		long numInsertedRows = super.processTable(tableName, importSummary);

		Connection connection = null;
		try {
			connection = getConnection();
			updateWorkflowKeyGenValues(connection, "sasapp/wfstatusattr", "SAS_WF_STATUS_ATTRIBUTE", "REAL_ID");
		} finally {
			SQLUtil.closeConnection(connection);
		}

		return numInsertedRows;
	}

}
