/*
 * Imports SAS_WF_PROCESS_ATTRIBUTE through the inherited importer, then calls
 * updateWorkflowKeyGenValues for its REAL_ID under the "sasapp/wfprocessattr" key. The update runs
 * on a separate connection that is closed in a finally block. This is the same key the attribute
 * importer for older sources uses.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_8_0;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;

import java.sql.Connection;

public class TableImporterSASWFProcessAttribute extends WorkFlowKeyGenDefaultTableImporter {
   public long processTable(String tableName, ImportSummary importSummary) throws DbException {
      long numInsertedRows = super.processTable(tableName, importSummary);
      Connection connection = null;

      try {
         connection = this.getConnection();
         this.updateWorkflowKeyGenValues(connection, "sasapp/wfprocessattr", "SAS_WF_PROCESS_ATTRIBUTE", "REAL_ID");
      } finally {
         SQLUtil.closeConnection(connection);
      }

      return numInsertedRows;
   }
}
