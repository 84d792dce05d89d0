/*
 * Copies SAS_WF_POLICY rows with the inherited default importer, then opens a connection to bring
 * the workflow key generator entry sasapp/wfpolicy in line with the table's REAL_ID column. When
 * the import profile is set, a source schema older than 6.0.0 also gets a
 * WorkflowObjectIDUnqualifier registered for the WORKFLOW_OBJECT_ID column.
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

public class TableImporterSASWFPolicy extends WorkFlowKeyGenDefaultTableImporter
{
    public long processTable(String sourceTableName, ImportSummary summary) throws DbException
    {
        // The row copy runs first, so the key generator update below works on the table after the
        // new REAL_ID values are in; the returned count comes from the base importer.
        long numRows = super.processTable(sourceTableName, summary);

        Connection connection = null;
        try
        {
            connection = getConnection();
            updateWorkflowKeyGenValues(connection, "sasapp/wfpolicy", "SAS_WF_POLICY", "REAL_ID");
        }
        finally
        {
            // Closed in finally, so the connection is released even when the key generator update
            // fails.
            SQLUtil.closeConnection(connection);
        }

        return numRows;
    }

    /**
     * If the source schema version is before 6_0_0, the WORKFLOW_OBJECT_ID column of SAS_WF_POLICY
     * is imported through a WorkflowObjectIDUnqualifier.
     */
    public void setImportProfile(ImportProfile importProfile)
    {
        super.setImportProfile(importProfile);
        final UsageVersion srcSchemaVersion = importProfile.getSourceSchemaVersion();
        // A positive result means 6.0.0 is newer than the source, so only older sources get the
        // extra specification; a source at exactly 6.0.0 does not.
        if (WIPDbSchemaVersions.VERSION_6_0_0.compareTo(srcSchemaVersion) > 0)
        {
            WorkflowObjectIDUnqualifier columnSpecification = new WorkflowObjectIDUnqualifier();
            addColumnSpecification("SAS_WF_POLICY", "WORKFLOW_OBJECT_ID", columnSpecification);
        }
    }

}
