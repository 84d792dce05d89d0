package com.ralnoro.smu.webinfpltfm.schema.version_8_0;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;

import java.sql.Connection;

/**
 * This TableImporter subclass handles fixing the next sequence value for the
 * SAS_WF_TAGS table after records have been inserted.
 * 
 */
public class TableImporterSASWFTags extends WorkFlowKeyGenDefaultTableImporter {

	/**
	 * The TAG_ID key generator is moved past the imported rows, so new tags do not collide with
	 * imported IDs.
	 */
	@Override
	public long processTable(String tableName, ImportSummary importSummary) throws DbException {
		// Process the table normally
		long numInsertedRows = super.processTable(tableName, importSummary);

		// Fix the next sequence value accordingly (so that tags can be added after
		// the import)
		Connection connection = null;
		try {
			connection = getConnection();
			updateWorkflowKeyGenValues(connection, "sasapp/wftag", "SAS_WF_TAGS", "TAG_ID");

		} finally {
			SQLUtil.closeConnection(connection);
		}

		return numInsertedRows;
	}
}
