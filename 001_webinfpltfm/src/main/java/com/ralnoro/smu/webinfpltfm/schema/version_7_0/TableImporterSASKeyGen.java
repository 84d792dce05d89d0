/*
 * Merges archived SAS key generator rows into the target table so that each identifier ends up
 * with the larger of its source and target key counts. The current target counts are loaded into a
 * map once, before any archive is read. Each archived row is then either batched as an UPDATE when
 * its count exceeds the mapped value, batched as an INSERT when the identifier is absent, or
 * skipped. Statements and column indexes are built only while the archive at index 0 is read, so
 * that archive must come first. Identity insert is turned on for the target table during the
 * import and turned off again in the finally block.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_7_0;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableArchiveInfo;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.wip.AbstractTableImporter;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.smu.webinfpltfm.wip.ZIPStrategyInterface;

import java.io.ObjectInputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class TableImporterSASKeyGen extends AbstractTableImporter
{
	private static final Logger LOGGER = Logger.getLogger(TableImporterSASKeyGen.class);
	
   @Override
   public long processTable(String tableName, ImportSummary importSummary) throws DbException
   {
      // Sum of the counts returned by every insert and update batch execution; it is both returned
      // and recorded in the import summary.
      long numUpdatedRows = 0;
      boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
      // Starts as the requested name so error reports and the summary still have a table name when
      // no archive with records is found.
      String targetTableName = tableName;
      PreparedStatement insertPreparedStatement = null;
      PreparedStatement updatePreparedStatement = null;
      boolean isAutoIncrementIdentity = false;
      TableArchiveInfo tableArchiveInfo = null;
      Connection connection = null;
      try
      {
         ImportProfile importProfile = getImportProfile();
         ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();
         String srcTableName = null;
         TableDefinition srcTableDefinition = null;
         TableDefinition targetTableDefinition = null;
         long row = 0;
         int batchSize = getNumStatementsPerBatch();
               connection = getConnection();
               // Read once and never changed during the loop, so each source row is compared with
               // the value the target held before this import started.
               Map<String, Long> currentKeyCountMap = getKeyCountMap(connection);

               ColumnDefinition nameIDColumnDefinition = null;
               ColumnDefinition nameKeyCountColumnDefinition = null;
               int keyCntColumnIndex = -1;
               for (TableArchiveInfo nextTableArchiveInfo : zipStrategy.getTableArchiveList(tableName))
               {
                  tableArchiveInfo = nextTableArchiveInfo;
                  long archiveRecordCount = tableArchiveInfo.getRecordCount();
                  if (0 < archiveRecordCount)
                  {
                     // The stream is opened before the index check because the first archive
                     // begins with the serialized source table definition.
                     zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
                     ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();
                     if (0 == tableArchiveInfo.getIndex())
                     {
                        srcTableDefinition = getTableDefinition(objectInputStream, false);
                        srcTableName = srcTableDefinition.getTableName();

                        // Get target table's identifier and key count column definition objects.
                        targetTableDefinition = importProfile.getTableDefinition(srcTableName);
                        targetTableName = targetTableDefinition.getTableName();

                        // The returned flag decides whether the finally block switches identity
                        // insert back off.
                        isAutoIncrementIdentity = setIdentityInsertOn(connection, targetTableName, true);

                        nameIDColumnDefinition = targetTableDefinition.getColumnDefinition("IDENTIFIER_CD");
                        nameKeyCountColumnDefinition = targetTableDefinition.getColumnDefinition("KEY_CNT");

                        StringBuilder sqlPreparedStatementBuffer = new StringBuilder(75);
                        sqlPreparedStatementBuffer.append("UPDATE ");
                        sqlPreparedStatementBuffer.append(targetTableName);
                        sqlPreparedStatementBuffer.append(" SET ");
                        sqlPreparedStatementBuffer.append(getTargetColumnName("KEY_CNT", targetTableDefinition));
                        sqlPreparedStatementBuffer.append(" = ? WHERE ");
                        sqlPreparedStatementBuffer.append(getTargetColumnName("IDENTIFIER_CD", targetTableDefinition));
                        sqlPreparedStatementBuffer.append(" = ?");
                        String sql = sqlPreparedStatementBuffer.toString();
                        logSQLPreparedStatement(srcTableDefinition, targetTableDefinition, sql);
                        updatePreparedStatement = connection.prepareStatement(sql);

                        StringBuilder insertSqlStatement = new StringBuilder(75);
                        insertSqlStatement.append("INSERT INTO ");
                        insertSqlStatement.append(targetTableName);
                        // Column names are written literally here; the parameters are bound below
                        // in the same order, IDENTIFIER_CD first and KEY_CNT second.
                        insertSqlStatement.append(" (IDENTIFIER_CD, KEY_CNT) VALUES (?,?)");
                        insertPreparedStatement = connection.prepareStatement(insertSqlStatement.toString());  

                        // KEY_CNT is matched by its position in the source definition, while
                        // IDENTIFIER_CD is matched by a case-insensitive name comparison in the
                        // column loop.
                        keyCntColumnIndex = srcTableDefinition.getColumnIndex("KEY_CNT");
                     }
      
                     // The stream is obtained again for reading records, after any table
                     // definition header has been consumed.
                     objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);
                     // Batch counters restart for each archive because leftovers are flushed at
                     // the end of each archive.
                     int numBatchStatementsInsert = 0;
                     int numBatchStatementsUpdate = 0;
                     for (int archiveRecordIndex = 0; archiveRecordIndex < archiveRecordCount; archiveRecordIndex++)
                     {
                        // Counts rows across all archives and is used only for record logging.
                        row++;
                        logRecord(row);
                        Long keyCount = null;
                        String identifier = null;
                        int columnIndex = 0;
                        for (ColumnDefinition columnDefinition : srcTableDefinition.getColumnDefinitions())
                        {
                           String columnName = columnDefinition.getColumnName();
                           // Every column must be read in definition order to keep the stream
                           // aligned, even when its value is not used.
                           Object data = readColumnDataFromObjectInput(columnDefinition, objectInputStream);
                           logData(columnName, data);
                           if (columnIndex == keyCntColumnIndex)
                           {
                              int dataType = columnDefinition.getDataType();
                              if (isDebugLogEnabled)
                              {
                                 LOGGER.debug("      DataType=" + dataType);
                              }

                              // Numeric columns may arrive as BigDecimal; longValue drops any
                              // fractional part, so 12.9 becomes 12. Any other type is cast to
                              // Long.
                              if (data instanceof BigDecimal)
                              {
                                 BigDecimal bigDecimal = (BigDecimal)data;
                                 keyCount = Long.valueOf(bigDecimal.longValue());
                              }
                              else
                              {
                                 keyCount = (Long)data;
                              }
                           }
                           else if ("IDENTIFIER_CD".equalsIgnoreCase(columnName))
                           {
                              identifier = (String)data;
                           }
                           columnIndex++;
                        }
            
                        // Check if key count record already exists; if so, then compare values...
                     Long currentKeyCount = currentKeyCountMap.get(identifier);
                     // A mapped identifier is updated only when the source count is strictly
                     // larger. With a target value of 40, a source value of 50 is written, while
                     // 40 or 30 only produces the debug message.
                     if (null != currentKeyCount)
                     {
                        // Update target record if new value is more than current.
                        if ((null != keyCount) && (keyCount.compareTo(currentKeyCount) > 0))
                        {
                           int parameterIndex = 1;

                           // 'KEY_CNT'
                           parameterIndex = setPreparedStatementParameter(updatePreparedStatement, parameterIndex, nameKeyCountColumnDefinition, keyCount);
                           // 'WHERE IDENTIFIER_CD = ?'
                           parameterIndex = setPreparedStatementParameter(updatePreparedStatement, parameterIndex, nameIDColumnDefinition, identifier);
                           // When batching is not allowed, the bound parameters are not added and
                           // the counter stays unchanged.
                           if (isOKToBatchPreparedStatement())
                           {
						updatePreparedStatement.addBatch();
                              numBatchStatementsUpdate++;

                              // The counter is reset after each flush, so this test fires exactly
                              // when the counter reaches the batch size. With a size of 100, the
                              // 100th update executes the batch.
                              if (0 == numBatchStatementsUpdate % batchSize)
                        {
						   // Execute batched statements.
                                 numUpdatedRows += executeBatchUpdate(updatePreparedStatement, targetTableDefinition);

                                 // Reset batched statement count to zero.
                                 numBatchStatementsUpdate = 0;
                              }
                           }
                        }
                        else if (isDebugLogEnabled)
                        {
                           LOGGER.debug("The KEY_CNT value '" + currentKeyCount + "' was not updated since the source database's value was '" + keyCount + "'." );
                        }
                     }
                     else
                     {
                           // An identifier missing from the target map becomes an INSERT. This
                           // also happens when the archive holds the identifier more than once,
                           // because the map is not updated after inserting.
                           int parameterIndex = 1;

                           // 'IDENTIFIER_CD'
                           parameterIndex = setPreparedStatementParameter(insertPreparedStatement, parameterIndex, nameIDColumnDefinition, identifier);
                           // 'KEY_CNT'
                           parameterIndex = setPreparedStatementParameter(insertPreparedStatement, parameterIndex, nameKeyCountColumnDefinition, keyCount);
                           if (isOKToBatchPreparedStatement())
                           {
						insertPreparedStatement.addBatch();
                              numBatchStatementsInsert++;
                           
                              // Works the same way as the update flush, but with its own counter
                              // and statement, so inserts and updates fill separate batches.
                              if (0 == numBatchStatementsInsert % batchSize)
                           {
						 // Execute batched statements.
                                 numUpdatedRows += executeBatchUpdate(insertPreparedStatement, targetTableDefinition);

                                 // Reset batched statement count to zero.
                                 numBatchStatementsInsert = 0;
                           }
                        }
                        // Logged for every absent identifier, whether or not the row was actually
                        // batched.
                        if (isDebugLogEnabled)
                        {
                           LOGGER.debug("This record will be inserted since the key count identifier '" + identifier + "' is not defined in the target database.");
                        }
               }
            }
                     // Flushes the partial batches that remain after the last record of this
                     // archive.
                     if (0 < numBatchStatementsInsert)
                     {
					   // Execute remaining batched statements
                        numUpdatedRows += executeBatchUpdate(insertPreparedStatement, targetTableDefinition);
                     }
                     if (0 < numBatchStatementsUpdate)
                     {
					   // Execute remaining batched statements
                        numUpdatedRows += executeBatchUpdate(updatePreparedStatement, targetTableDefinition);
					}
		}
		     // Each archive is closed as soon as its records are processed, including archives
		     // with no records.
		     CloseUtil.close(tableArchiveInfo);
            }
      }
      catch (SQLException e)
      {
         // Wraps the SQL error with the target table name, or with the requested name if no table
         // definition was read yet.
         throw newSQLDbExceptionForTable(e, targetTableName);
      }
      finally
      {
         // Releases the last archive if an exception stopped the loop before its own close.
         CloseUtil.close(tableArchiveInfo);
	     SQLUtil.closeStatement(updatePreparedStatement);
         SQLUtil.closeStatement(insertPreparedStatement);
		 // Identity insert is switched off only if it was switched on above, and this is done
		 // before the connection is released.
		 if (isAutoIncrementIdentity)
		 {
		    setIdentityInsertOn(connection, targetTableName, false);
		 }
         SQLUtil.closeConnection(connection);
      }
      // Reached only when no exception was thrown, so failed imports record no count.
      importSummary.putTableRecordCount(targetTableName, numUpdatedRows);
      return numUpdatedRows;
   }
   
   /**
    * Builds a map from identifier to key count using every row of the target SAS_KEYGEN table. If
    * an identifier appears in more than one row, the last row read wins.
    */
   private static Map<String, Long> getKeyCountMap(Connection connection) throws SQLException
   {
      Map<String, Long> keyCountMap = new HashMap<String, Long>();
      // Read identifiers and key counts from the target SAS_KEYGEN table.
      Statement statement = connection.createStatement();
      try 
      {
   		// execute returns true when the statement produced a result set; otherwise the map stays
   		// empty and every source row will be inserted.
   		if (statement.execute("SELECT * FROM SAS_KEYGEN"))
           {
              ResultSet resultSet = null;
              try
              {
                 resultSet = statement.getResultSet();
   			while (resultSet.next())
   			{
                    // Under JDBC, getLong returns 0 for an SQL NULL, so a null KEY_CNT is mapped
                    // as 0 and any positive source count will replace it.
                    keyCountMap.put(resultSet.getString("IDENTIFIER_CD"), Long.valueOf(resultSet.getLong("KEY_CNT")));
               }
              }
              finally
              {
                 SQLUtil.closeResultSet(resultSet);
              }
           }
      }
      finally
      {
         SQLUtil.closeStatement(statement);
      }
      return keyCountMap;
   }
}
