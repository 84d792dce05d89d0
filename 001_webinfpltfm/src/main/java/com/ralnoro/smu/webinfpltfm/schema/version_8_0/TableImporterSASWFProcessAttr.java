/*
 * Imports workflow process attributes into SAS_WF_PROCESS_ATTRIBUTE, then calls
 * updateWorkflowKeyGenValues for its REAL_ID. Sources older than 6.0.0 go through insertRecords,
 * which maps source columns by name onto a fixed list of five target columns; newer sources use
 * the inherited processTable. The archive with index 0 supplies the source definition, connection,
 * prepared statement, column-to-parameter map and starting id that later archives reuse. Each row
 * gets TYPE_NO set to 1 and, for older sources, a REAL_ID counted up from the next free id.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_8_0;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableArchiveInfo;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.smu.webinfpltfm.wip.ZIPStrategyInterface;
import com.ralnoro.util.UsageVersion;

import java.io.ObjectInputStream;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public class TableImporterSASWFProcessAttr extends WorkFlowKeyGenDefaultTableImporter {
   private static final Logger LOGGER = Logger.getLogger(TableImporterSASWFProcessAttr.class);
   /**
    * Target columns in prepared-statement order, so REAL_ID is parameter 1 and TYPE_NO is
    * parameter 5. Source columns whose names are not in this list are read but dropped.
    */
   private static final String[] TARGET_COLUMN_NAMES = new String[]{"REAL_ID", "PROCESS_ID", "VALUE_TXT", "NAME_NM", "TYPE_NO"};
   private static final int TYPE_NO = 1;

   public long processTable(String tableName, ImportSummary importSummary) throws DbException {
      long numInsertedRows = 0L;
      ImportProfile importProfile = this.getImportProfile();
      UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();
      // Only sources strictly older than 6.0.0 take the local path.
      if (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_6_0_0) < 0) {
         numInsertedRows = this.insertRecords(tableName, importSummary);
      } else {
         numInsertedRows = super.processTable(tableName, importSummary);
      }

      Connection connection = null;

      try {
         connection = this.getConnection();
         this.updateWorkflowKeyGenValues(connection, "sasapp/wfprocessattr", "SAS_WF_PROCESS_ATTRIBUTE", "REAL_ID");
      } finally {
         SQLUtil.closeConnection(connection);
      }

      return numInsertedRows;
   }

   private long insertRecords(String tableName, ImportSummary importSummary) throws DbException {
      // The archive table name is checked against SAS_WF_PROCESS_ATTR, while the target definition
      // below is looked up under SAS_WF_PROCESS_ATTRIBUTE.
      this.verifyImporterSupportsTable("SAS_WF_PROCESS_ATTR", tableName);
      // Checked once, so the per-row logRecord call is skipped unless debug logging is on. logData
      // is still called for each bound column.
      boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
      long numInsertedRows = 0L;
      String targetTableName = tableName;
      PreparedStatement preparedStatement = null;
      boolean isAutoIncrementIdentity = false;
      TableArchiveInfo tableArchiveInfo = null;
      Connection connection = null;

      try {
         ImportProfile importProfile = this.getImportProfile();
         ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();
         UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();
         // True on every call that reaches this method, because processTable routes only sources
         // older than 6.0.0 here. It turns on the generated REAL_ID further down.
         boolean isSourceSchemaVersionBefore94 = sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_6_0_0) < 0;
         List targetColumnNames = Arrays.asList(TARGET_COLUMN_NAMES);
         int numColumns = targetColumnNames.size();
         Map<String, Integer> targetColumnNameMap = new HashMap(numColumns);
         List<ColumnDefinition> srcColumnDefinitions = null;
         TableDefinition srcTableDefinition = null;
         TableDefinition targetTableDefinition = null;
         Map<String, ColumnDefinition> toColumnDefinitionsMap = null;
         long row = 0L;
         int batchSize = this.getNumStatementsPerBatch();
         // The target definition and name are set before any archive is read, so errors in any
         // archive are reported against that target name.
         targetTableDefinition = importProfile.getTableDefinition("SAS_WF_PROCESS_ATTRIBUTE");
         targetTableName = targetTableDefinition.getTableName();
         // Stays -1 until archive 0 fetches the next free REAL_ID.
         long nextId = -1L;
         Integer realIDPrepStmtIndex = null;
         Integer typeNoPrepStmtIndex = null;
         List<TableArchiveInfo> tableArchiveList = zipStrategy.getTableArchiveList(tableName);
         Iterator tableArchiveIterator = tableArchiveList.iterator();

         while(tableArchiveIterator.hasNext()) {
            TableArchiveInfo nextTableArchiveInfo = (TableArchiveInfo)tableArchiveIterator.next();
            tableArchiveInfo = nextTableArchiveInfo;
            long archiveRecordCount = tableArchiveInfo.getRecordCount();
            // Archives with no records are skipped without opening a stream.
            if (0L < archiveRecordCount) {
               zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
               ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();
               String targetColumnName;
               int archiveRecordIndex;
               int columnIndex;
               if (0 == tableArchiveInfo.getIndex()) {
                  srcTableDefinition = this.getTableDefinition(objectInputStream, false);
                  connection = this.getConnection();
                  isAutoIncrementIdentity = this.setIdentityInsertOn(connection, targetTableName, true);
                  String sqlPrepStmt = this.getSQLPreparedStatementForTableDefinition(targetTableDefinition, targetColumnNames);
                  preparedStatement = connection.prepareStatement(sqlPrepStmt);
                  toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();
                  // The starting id is fetched only once, so ids keep counting across archives:
                  // starting at 500, rows get 500, 501, 502 and so on.
                  nextId = this.getNextId(connection, targetTableName, "REAL_ID");

                  // Prepared statement parameters are 1-based
                  for(columnIndex = 0; columnIndex < numColumns; ++columnIndex) {
                     targetColumnName = (String)targetColumnNames.get(columnIndex);
                     targetColumnName = targetColumnName.toUpperCase(Locale.US);
                     targetColumnNameMap.put(targetColumnName, columnIndex + 1);
                  }

                  // Both indexes come from the fixed column list, so they are 1 and 5.
                  realIDPrepStmtIndex = (Integer)targetColumnNameMap.get("REAL_ID");
                  typeNoPrepStmtIndex = (Integer)targetColumnNameMap.get("TYPE_NO");
               }

               // Rows are read from the stream this call returns for the current archive.
               objectInputStream = this.getObjectInputStreamFromTableArchive(tableArchiveInfo);
               int numBatchStatements = 0;

               for(archiveRecordIndex = 0; (long)archiveRecordIndex < archiveRecordCount; ++archiveRecordIndex) {
                  ++row;
                  if (isDebugLogEnabled) {
                     this.logRecord(row);
                  }

                  srcColumnDefinitions = srcTableDefinition.getColumnDefinitions();

                  // Every source column is read to advance the stream; only target columns are bound
                  for(columnIndex = 0; columnIndex < srcColumnDefinitions.size(); ++columnIndex) {
                     ColumnDefinition srcColumnDefinition = (ColumnDefinition)srcColumnDefinitions.get(columnIndex);
                     targetColumnName = srcColumnDefinition.getColumnName();
                     targetColumnName = targetColumnName.toUpperCase(Locale.US);
                     ColumnDefinition toColumnDefinition = (ColumnDefinition)toColumnDefinitionsMap.get(targetColumnName);
                     Object data = null;
                     data = this.readColumnDataFromObjectInput(srcColumnDefinition, objectInputStream);
                     Integer psIndex = (Integer)targetColumnNameMap.get(targetColumnName);
                     if (null != psIndex) {
                        this.logData(targetColumnName, data);
                        this.setPreparedStatementParameter(preparedStatement, psIndex, toColumnDefinition, data);
                     }
                  }

                  // Set after the column loop, so any TYPE_NO read from the source is replaced by
                  // 1.
                  if (null != typeNoPrepStmtIndex) {
                     preparedStatement.setInt(typeNoPrepStmtIndex, 1);
                  }

                  // Likewise replaces any REAL_ID bound from the source with the next generated
                  // id.
                  if (isSourceSchemaVersionBefore94) {
                     preparedStatement.setLong(realIDPrepStmtIndex, nextId++);
                  }

                  // Rows count toward the batch only once they are added. With a batch size of
                  // 100, a batch is sent after 100 accepted rows, and any leftovers go out after
                  // the archive's loop.
                  if (this.isOKToBatchPreparedStatement()) {
                     preparedStatement.addBatch();
                     ++numBatchStatements;
                     if (numBatchStatements == batchSize) {
                        numInsertedRows += (long)this.executeBatchUpdate(preparedStatement, targetTableDefinition);
                        numBatchStatements = 0;
                     }
                  }
               }

               if (0 < numBatchStatements) {
                  numInsertedRows += (long)this.executeBatchUpdate(preparedStatement, targetTableDefinition);
               }

               CloseUtil.close(tableArchiveInfo);
            }
         }
      } catch (BatchUpdateException e) {
         // BatchUpdateException must be caught before SQLException because it is a subclass. Its
         // next chained exception is logged with the table name before the batch exception is
         // wrapped.
         SQLException sqlException = e.getNextException();
         LOGGER.error("An error was encountered attempting to insert records into database table " + tableName, sqlException);
         throw this.newSQLDbExceptionForTable(e, targetTableName);
      } catch (SQLException e) {
         throw this.newSQLDbExceptionForTable(e, targetTableName);
      } finally {
         CloseUtil.close(tableArchiveInfo);
         SQLUtil.closeStatement(preparedStatement);
         // Identity insert is switched off only if it was switched on. This happens before the
         // connection is closed, because the call uses that connection.
         if (isAutoIncrementIdentity) {
            this.setIdentityInsertOn(connection, targetTableName, false);
         }

         SQLUtil.closeConnection(connection);
      }

      // The count is recorded under the target table name rather than the archive name.
      importSummary.putTableRecordCount(targetTableName, numInsertedRows);
      return numInsertedRows;
   }
}
