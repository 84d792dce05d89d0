/*
 * Imports SAS_WF_STATUS through the inherited importer. It then updates the workflow
 * key-generation values for key sasapp/wfstatus from the table's REAL_ID column. When the
 * profile's source schema is older than 6.0, setImportProfile also registers an unqualifier for
 * the WORKFLOW_OBJECT_ID column.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_8_0;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.WorkflowObjectIDUnqualifier;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.util.UsageVersion;

import java.sql.Connection;

public class TableImporterSASWFStatus extends WorkFlowKeyGenDefaultTableImporter {

	@Override
	public long processTable(String tableName, ImportSummary importSummary)	throws DbException {
		long numInsertedRows = super.processTable(tableName, importSummary);

		Connection connection = null;
		try {
			// A separate connection is opened after the rows are inserted and is closed even if
			// the key update fails.
			connection = getConnection();
			updateWorkflowKeyGenValues(connection, "sasapp/wfstatus", "SAS_WF_STATUS", "REAL_ID");
		} finally {
			SQLUtil.closeConnection(connection);
		}

		return numInsertedRows;
	}

	@Override
	public void setImportProfile(ImportProfile importProfile) {
		super.setImportProfile(importProfile);

		UsageVersion srcSchemaVersion = importProfile.getSourceSchemaVersion();
		// The receiver and the argument are reversed compared with the other version checks: 6.0
		// comparing greater than the source means that the source is older than 6.0.
		if(WIPDbSchemaVersions.VERSION_6_0_0.compareTo(srcSchemaVersion)>0){
			// WORKFLOW_OBJECT_ID has to be unqualified when importing from source schemas before 6.0
			WorkflowObjectIDUnqualifier columnSpecification=new WorkflowObjectIDUnqualifier();
		    addColumnSpecification("SAS_WF_STATUS", "WORKFLOW_OBJECT_ID", columnSpecification);
		}
	}

}
