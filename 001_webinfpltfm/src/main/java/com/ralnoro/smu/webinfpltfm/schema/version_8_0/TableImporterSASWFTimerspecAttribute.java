package com.ralnoro.smu.webinfpltfm.schema.version_8_0;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;

import java.sql.Connection;

public class TableImporterSASWFTimerspecAttribute extends WorkFlowKeyGenDefaultTableImporter {

	/**
	 * After the normal import, the REAL_ID key generator is realigned so that new attributes get
	 * IDs above the imported ones.
	 */
	@Override
	public long processTable(String tableName, ImportSummary importSummary) throws DbException {
		// Process the table normally
		long numInsertedRows = super.processTable(tableName, importSummary);

		// Fix the next sequence value accordingly (so that workflow attributes can be
		// added after the import)
		Connection connection = null;
		try {
			connection = getConnection();
			updateWorkflowKeyGenValues(connection, "sasapp/wftimerspecattr", "SAS_WF_TIMERSPEC_ATTRIBUTE", "REAL_ID");

		} finally {
			SQLUtil.closeConnection(connection);
		}

		return numInsertedRows;
	}
}
