package com.ralnoro.smu.webinfpltfm.schema.version_7_0;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableArchiveInfo;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASWFTimerSpec;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.smu.webinfpltfm.wip.ZIPStrategyInterface;

import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Table importer for SAS_WF_TIMERSPEC that updates the event name, source and scope ID of the target timer
 * specification rows, using the event ID to timer specification ID mapping to find the target row.
 */
public class TableImporterSASWFTIMERSPEC extends TableImporterSASWFTimerSpec
{
   private static final Logger LOGGER = Logger.getLogger(TableImporterSASWFTIMERSPEC.class);

   /**
    * Reads the source SAS_WF_TIMERSPEC rows from the table archives and updates the event columns of the matching rows
    * in the target database's SAS_WF_TIMERSPEC table.
    * 
    * @param connection
    *           Connection used to create a prepared statement to execute update operations.
    * @param tableName
    *           Name of the table to read from the source database.
    * @param importSummary
    *           Summary of the import.
    * @return The number of successfully updated records.
    * @throws DbException
    *            If a SQL error occurs.
    */
   @Override
   protected long insertEventRecords(Connection connection, String tableName, ImportSummary importSummary) throws DbException
   {
      // Ensure the event ID to timer spec ID mapping exists.
      if (null == _eventIdToTimerSpecIdProps)
      {
         // With an empty mapping, every lookup below yields null, and Long.valueOf then throws
         // NumberFormatException.
         _eventIdToTimerSpecIdProps = new Properties();
      }

      long numInsertedRows = 0;
      boolean isTraceLogEnabled = LOGGER.isTraceEnabled();
      String targetTableName = tableName;
      PreparedStatement preparedStatement = null;
      TableArchiveInfo tableArchiveInfo = null;

      try
      {
         ImportProfile importProfile = getImportProfile();
         ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();
         TableDefinition srcTableDefinition = null;
         TableDefinition targetTableDefinition = null;
         Map<String, ColumnDefinition> toColumnDefinitionsMap = null;
         long row = 0;
         int batchSize = getNumStatementsPerBatch();
         ColumnDefinition toColumnDefinitionRealID = null;
         int nameColumnIndex = -1;
         int realIdColumnIndex = -1;
         int scopeIdColumnIndex = -1;
         int sourceColumnIndex = -1;

         for (TableArchiveInfo nextTableArchiveInfo : zipStrategy.getTableArchiveList(tableName))
         {
            tableArchiveInfo = nextTableArchiveInfo;
            long archiveRecordCount = tableArchiveInfo.getRecordCount();
            if (0 < archiveRecordCount)
            {
            	zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
               ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();
               // Only the first archive carries the table definition. The statement and column
               // indices set here are reused for later archives.
               if (0 == tableArchiveInfo.getIndex())
               {
                  srcTableDefinition = getTableDefinition(objectInputStream, false);
                  targetTableDefinition = importProfile.getTableDefinition("SAS_WF_TIMERSPEC");
                  targetTableName = targetTableDefinition.getTableName();
                  // Create prepared statement with update statement for binding source column data to target row
                  // columns.
                  preparedStatement = connection
                        .prepareStatement("update SAS_WF_TIMERSPEC set EVENT_NAME_NM = ?, EVENT_SOURCE_TXT = ?, EVENT_SCOPE_ID = ? where REAL_ID = ?");
                  // Parameters 1 to 3 are the event columns. Parameter 4 is the REAL_ID of the
                  // target row, which is the mapped timer spec ID rather than the source ID.
                  toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();
                  toColumnDefinitionRealID = toColumnDefinitionsMap.get("REAL_ID");

                  // Get the column indices.
                  nameColumnIndex = srcTableDefinition.getColumnIndex("NAME_NM");
                  realIdColumnIndex = srcTableDefinition.getColumnIndex("REAL_ID");
                  scopeIdColumnIndex = srcTableDefinition.getColumnIndex("SCOPE_ID");
                  sourceColumnIndex = srcTableDefinition.getColumnIndex("SOURCE_TXT");
               }

               objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);
               int numBatchStatements = 0;
               
               for (int archiveRecordIndex = 0; archiveRecordIndex < archiveRecordCount; archiveRecordIndex++)
               {
                  row++;
                  logRecord(row);
                  Object eventId = null;
                  String eventName = null;
                  String eventSource = null;
                  String eventScopeId = null;

                  int columnIndex = 0;
                  // All columns are read, used or not, to keep the object stream aligned per
                  // record.
                  for (ColumnDefinition srcColumnDefinition : srcTableDefinition.getColumnDefinitions())
                  {
                     Object data = readColumnDataFromObjectInput(srcColumnDefinition, objectInputStream);
                     if (columnIndex == realIdColumnIndex)
                     {
                        eventId = data;
                     }
                     else if (columnIndex == nameColumnIndex)
                     {
                        eventName = (String) data;
                     }
                     else if (columnIndex == sourceColumnIndex)
                     {
                        eventSource = (String) data;
                     }
                     else if (columnIndex == scopeIdColumnIndex)
                     {
                        // For source schemas older than 7.0, the scope ID keeps only the text
                        // after the first '.', so "wf.42" becomes "42". A value without a dot is
                        // kept whole, and a null value throws NullPointerException.
                        if (WIPDbSchemaVersions.VERSION_7_0_0.compareTo(importProfile.getSourceSchemaVersion()) > 0)
                        {
                           String sourceWorkflowObjectID = (String) data;
                           int index = sourceWorkflowObjectID.indexOf('.');
                           eventScopeId = sourceWorkflowObjectID;
                           if (-1 < index)
                           {
                              eventScopeId = sourceWorkflowObjectID.substring(index + 1);
                              if (isTraceLogEnabled)
                              {
                                 LOGGER.trace("Timerspec scope ID has been changed from " + sourceWorkflowObjectID + " to " + eventScopeId);
                              }
                           }
                        }
                        else
                        {
                           // Scope IDs from version 7.0 and later are used as is.
                           eventScopeId = (String) data;
                        }
                     }
                     columnIndex++;
                  }
                  preparedStatement.setString(1, eventName);
                  preparedStatement.setString(2, eventSource);
                  preparedStatement.setString(3, eventScopeId);
                  // Look up the timer spec ID mapped to the source event ID; an unmapped event's
                  // row is skipped.
                  String timerSpecIdString = _eventIdToTimerSpecIdProps.getProperty(eventId.toString());
                  if (null == timerSpecIdString)
                  {
                     continue;
                  }
                  Long timerSpecId = Long.valueOf(timerSpecIdString);
                  // REAL_ID is bound through its target column definition, so that column's type
                  // is used instead of setString.
                  setPreparedStatementParameter(preparedStatement, 4, toColumnDefinitionRealID, timerSpecId);
                  if (isOKToBatchPreparedStatement())
                  {
                	 preparedStatement.addBatch();
                     numBatchStatements++;

                     // An equality check is enough here because the counter is reset to zero after
                     // each flush.
                     if (numBatchStatements == batchSize)
                     {
                        // Execute batched statements.
                        numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);

                        // Reset batched statement count to zero.
                        numBatchStatements = 0;
                     }
                  }
               }
               // Remaining statements are flushed per archive, so a batch never spans two
               // archives.
               if (0 < numBatchStatements)
               {
                  // Execute remaining batched statements.
                  numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
               }
            }
            // Each archive is closed after use. The finally block closes the last one again on
            // both normal exit and error.
            CloseUtil.close(tableArchiveInfo);
         }
      }
      catch (SQLException e)
      {
         throw newSQLDbExceptionForTable(e, targetTableName);
      }
      finally
      {
         CloseUtil.close(tableArchiveInfo);
         SQLUtil.closeStatement(preparedStatement);
      }
      // This is the number of rows updated, as summed from the batch results.
      return numInsertedRows;
   }
}
