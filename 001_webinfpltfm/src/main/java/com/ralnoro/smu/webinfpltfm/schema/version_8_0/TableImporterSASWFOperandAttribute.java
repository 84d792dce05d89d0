package com.ralnoro.smu.webinfpltfm.schema.version_8_0;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;

import java.sql.Connection;

/**
 * This class imports the SAS_WF_OPERAND_ATTRIBUTE table and updates its workflow key generation value.
 */
public class TableImporterSASWFOperandAttribute extends WorkFlowKeyGenDefaultTableImporter {

	/**
	 * Default constructor.
	 */
	public TableImporterSASWFOperandAttribute( ) {
		super();
	}

	/**
	 * Imports the table and then updates the workflow key generation value for 'sasapp/wfoperandattr'.
	 * 
	 * @see com.ralnoro.smu.webinfpltfm.wip.AbstractTableImporter#processTable(String tableName, ImportSummary importSummary)
	 */
	@Override
	public long processTable( final String tableName, final ImportSummary importSummary ) throws DbException {
		final long numInsertedRows = super.processTable( tableName, importSummary );
		Connection connection = null;
		try {
			connection = getConnection();
			// This runs after the import so that the key generator accounts for the REAL_ID values
			// just inserted. The return value is the number of imported rows only.
			updateWorkflowKeyGenValues( connection, "sasapp/wfoperandattr", "SAS_WF_OPERAND_ATTRIBUTE", "REAL_ID" );
		} finally {
			SQLUtil.closeConnection( connection );
		}
		return numInsertedRows;
	}
}
