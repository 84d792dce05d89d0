/*
 * Copying is left entirely to the inherited importer; this class only opens a second connection
 * afterwards, closes it in finally, and passes the key generator entry sasapp/wfpolicyattr with
 * the table's REAL_ID column.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_8_0;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;

import java.sql.Connection;

/**
 * Imports SAS_WF_POLICY_ATTRIBUTE records and then updates the workflow key generator values for REAL_ID.<br>
 */
public class TableImporterSASWFPolicyAttribute extends WorkFlowKeyGenDefaultTableImporter
{

    public long processTable(String sourceTableName, ImportSummary summary) throws DbException
    {
        long numRows = super.processTable(sourceTableName, summary);

        Connection connection = null;
        try
        {
            connection = getConnection();
            // Reached only after super.processTable returns normally; if the copy throws, the key
            // generator is left untouched.
            updateWorkflowKeyGenValues(connection, "sasapp/wfpolicyattr", "SAS_WF_POLICY_ATTRIBUTE", "REAL_ID");
        }
        finally
        {
            SQLUtil.closeConnection(connection);
        }

        return numRows;
    }
}
