/*
 * Imports the SAS_WF_PROCESS table from archived table data into the target database, then calls
 * updateWorkflowKeyGenValues for its REAL_ID column. processTable picks the path by source schema
 * version: sources older than 6.0.0 go through the local insertRecords, and all others go through
 * the inherited processTable. insertRecords walks the table's archives in list order. The archive
 * with index 0 supplies the table definition, connection, identity-insert setting, column mapping
 * and prepared statement that later archives reuse, so it has to come first. Rows are bound column
 * by column, sent in batches, and the inserted count is recorded in the ImportSummary.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_8_0;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.ColumnInfo;
import com.ralnoro.smu.webinfpltfm.ColumnSpecificationInterface;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableArchiveInfo;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.WorkflowObjectIDUnqualifier;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.smu.webinfpltfm.wip.ZIPStrategyInterface;
import com.ralnoro.util.UsageVersion;

import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TableImporterSASWFProcess extends WorkFlowKeyGenDefaultTableImporter {
   public long processTable(String tableName, ImportSummary importSummary) throws DbException {
      long numInsertedRows = 0L;
      ImportProfile importProfile = this.getImportProfile();
      UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();
      // Schema 6.0.0 itself and anything newer take the inherited path; only strictly older
      // sources use insertRecords.
      if (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_6_0_0) < 0) {
         numInsertedRows = this.insertRecords(tableName, importSummary);
      } else {
         numInsertedRows = super.processTable(tableName, importSummary);
      }

      // The key-gen update runs after either import path. It uses its own connection, which the
      // finally block closes even when the update throws.
      Connection connection = null;

      try {
         connection = this.getConnection();
         this.updateWorkflowKeyGenValues(connection, "sasapp/wfprocess", "SAS_WF_PROCESS", "REAL_ID");
      } finally {
         SQLUtil.closeConnection(connection);
      }

      return numInsertedRows;
   }

   private long insertRecords(String tableName, ImportSummary importSummary) throws DbException {
      this.verifyImporterSupportsTable("SAS_WF_PROCESS", tableName);
      long numInsertedRows = 0L;
      // Starts as the archive table name, so an error raised before any definition is read still
      // names a table. Archive 0 replaces it with the target definition's name.
      String targetTableName = tableName;
      PreparedStatement preparedStatement = null;
      // Records whether identity insert was switched on, so the finally block switches it back off
      // only in that case.
      boolean isAutoIncrementIdentity = false;
      TableArchiveInfo tableArchiveInfo = null;
      Connection connection = null;

      try {
         int batchSize = this.getNumStatementsPerBatch();
         ImportProfile importProfile = this.getImportProfile();
         ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();
         List<ColumnInfo> columnInfoItems = Collections.emptyList();
         TableDefinition targetTableDefinition = null;
         List<TableArchiveInfo> tableArchiveList = zipStrategy.getTableArchiveList(tableName);
         Iterator tableArchiveIterator = tableArchiveList.iterator();

         // The row counter runs across all archives, so logged row numbers keep climbing from one
         // archive to the next.
         long row = 0L;

         while(tableArchiveIterator.hasNext()) {
            TableArchiveInfo nextTableArchiveInfo = (TableArchiveInfo)tableArchiveIterator.next();
            tableArchiveInfo = nextTableArchiveInfo;
            long archiveRecordCount = tableArchiveInfo.getRecordCount();
            // Archives with no records are skipped without opening a stream.
            if (0L < archiveRecordCount) {
               zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
               ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();
               int archiveRecordIndex;
               if (0 == tableArchiveInfo.getIndex()) {
                  connection = this.getConnection();
                  TableDefinition srcTableDefinition = this.getTableDefinition(objectInputStream, false);
                  targetTableDefinition = importProfile.getTableDefinition(srcTableDefinition.getTableName());
                  targetTableName = targetTableDefinition.getTableName();
                  isAutoIncrementIdentity = this.setIdentityInsertOn(connection, targetTableName, true);
                  columnInfoItems = this.newColumnInfoList(srcTableDefinition, targetTableDefinition);
                  // Older sources store qualified workflow object ids; swap in an unqualifying specification for that column
                  if (0 < WIPDbSchemaVersions.VERSION_6_0_0.compareTo(importProfile.getSourceSchemaVersion())) {
                     Iterator columnInfoIterator = columnInfoItems.iterator();

                     while(columnInfoIterator.hasNext()) {
                        ColumnInfo columnInfo = (ColumnInfo)columnInfoIterator.next();
                        if ("WORKFLOW_OBJECT_ID".equalsIgnoreCase(columnInfo.getColumnName())) {
                           ColumnSpecificationInterface columnSpecification = columnInfo.getColumnSpecification();
                           DataAdapterInterface dataAdapter = columnSpecification.getDataAdapter();
                           ColumnSpecificationInterface workflowObjectIdColumnSpecification = new WorkflowObjectIDUnqualifier();
                           workflowObjectIdColumnSpecification.setDataAdapter(dataAdapter);
                           columnInfo.setColumnSpecification(workflowObjectIdColumnSpecification);
                           break;
                        }
                     }
                  }

                  // The insert statement is built from both definitions and prepared once, then
                  // reused for every row of every archive.
                  String sqlPrepStmt = this.getSQLPreparedStatementInsert(srcTableDefinition, targetTableDefinition);
                  preparedStatement = connection.prepareStatement(sqlPrepStmt);
               }

               // Rows are read from the stream this call returns for the current archive.
               objectInputStream = this.getObjectInputStreamFromTableArchive(tableArchiveInfo);
               // The batch count restarts for each archive because leftover rows are sent at the
               // end of each archive.
               int numBatchStatements = 0;

               for(archiveRecordIndex = 0; (long)archiveRecordIndex < archiveRecordCount; ++archiveRecordIndex) {
                  ++row;
                  this.logRecord(row);
                  ++numBatchStatements;
                  int parameterIndex = 1;
                  Iterator columnInfoIterator = columnInfoItems.iterator();

                  // Every source column is read in order so the stream stays aligned, but deleted
                  // columns are not bound. setPreparedStatementParameter returns the next
                  // parameter index, so a skipped column leaves no gap.
                  while(columnInfoIterator.hasNext()) {
                     ColumnInfo columnInfo = (ColumnInfo)columnInfoIterator.next();
                     Object data = null;
                     ColumnDefinition fromColumnDefinition = columnInfo.getFromColumnDefinition();
                     data = this.readColumnDataFromObjectInput(fromColumnDefinition, objectInputStream);
                     if (!columnInfo.isDeleted()) {
                        data = columnInfo.adaptData(data);
                        ColumnDefinition toColumnDefinition = columnInfo.getToColumnDefinition();
                        parameterIndex = this.setPreparedStatementParameter(preparedStatement, parameterIndex, toColumnDefinition, data);
                     }
                  }

                  preparedStatement.addBatch();
                  // With a batch size of 100 and an archive of 250 records, batches go out after
                  // rows 100 and 200, and the remaining 50 are sent after the loop.
                  if (numBatchStatements == batchSize) {
                     numInsertedRows += (long)this.executeBatchUpdate(preparedStatement, targetTableDefinition);
                     numBatchStatements = 0;
                  }
               }

               if (0 < numBatchStatements) {
                  numInsertedRows += (long)this.executeBatchUpdate(preparedStatement, targetTableDefinition);
               }

               // Each archive is closed once its rows are sent. The finally block closes the last
               // one again, which covers an exception that left it open.
               CloseUtil.close(tableArchiveInfo);
            }
         }
      } catch (SQLException e) {
         throw this.newSQLDbExceptionForTable(e, targetTableName);
      } finally {
         CloseUtil.close(tableArchiveInfo);
         SQLUtil.closeStatement(preparedStatement);
         // Identity insert is switched off before the connection is closed, because the call uses
         // that connection.
         if (isAutoIncrementIdentity) {
            this.setIdentityInsertOn(connection, targetTableName, false);
         }

         SQLUtil.closeConnection(connection);
      }

      // The count is stored under the target table name, which can differ from the name passed in.
      importSummary.putTableRecordCount(targetTableName, numInsertedRows);
      return numInsertedRows;
   }
}
