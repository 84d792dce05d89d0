/*
 * Copies SAS_JES_TASKS records from table archives into the target table and splits each record's
 * keywords into separate keywords-table rows under the task's ID. processTable walks the archive
 * list in order. Archive index 0 supplies the source table definition and sets up the connection,
 * identity insert, column specifications and both prepared statements, and later archives reuse
 * all of them. Each record is read column by column: mapped columns are bound to the insert, while
 * the keywords column feeds a shared IDKeywords holder. After each batch flush that inserts rows,
 * moveKeywords writes the holder's keywords and clears them.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_6_0;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.ColumnSpecificationInterface;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableArchiveInfo;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.smu.webinfpltfm.wip.ZIPStrategyInterface;

import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Imports the SAS_JES_TASKS table. The keywords become one or more rows in the SAS_JES_TASK_KEYWORDS table, each holding
 * the task's TASK_ID and one of the keywords in KEYWORD_TXT.
 */
public class TableImporterSASJESTasks extends AbstractTableImporterSASJESJobOrTask
{
    /**
     * Name of the source table this importer handles; processTable itself works from its tableName
     * argument.
     */
    public static final String TABLE_NAME = "SAS_JES_TASKS";

    public TableImporterSASJESTasks()
    {
       // Passes the keywords table name and the name of the column that carries the task ID to the
       // parent class.
       super("SAS_JES_TASK_KEYWORDS", "TASK_ID");
    }

    /**
     * Imports every archive of tableName and returns the rows inserted into the target table plus
     * those inserted into the keywords table. Both counts are recorded in importSummary, the
     * keywords count only when it is positive. SQL failures are rethrown as DbException naming the
     * target table, and the finally block releases the stream, the statements and the connection.
     */
    @Override
    public long processTable(final String tableName, final ImportSummary importSummary) throws DbException
    {
       long numInsertedRowsKeywords = 0;
       long numInsertedRows         = 0;
       // Starts as the argument so that error messages and the summary have a name even before
       // setup; archive 0 replaces it with the target definition's name.
       String targetTableName       = tableName;
       // Stays null until archive 0 is set up.
       String keywordsTableName     = null;
       PreparedStatement preparedStatement         = null;
       PreparedStatement preparedStatementKeywords = null;
       // True only when setIdentityInsertOn reported that it turned identity insert on, so the
       // finally block knows whether to turn it off again.
       boolean isAutoIncrementIdentity             = false;
       TableArchiveInfo tableArchiveInfo           = null;
       Connection connection                       = null;

       try
       {
          ImportProfile importProfile          = getImportProfile();
          ZIPStrategyInterface zipStrategy     = importProfile.getZIPStrategy();
          String srcTableName                  = null;
          TableDefinition srcTableDefinition   = null;
          TableDefinition targetTableDefinition = null;
          Map<String, ColumnDefinition> toColumnDefinitionsMap = null;
          List<ColumnSpecificationInterface> columnSpecifications = null;
          long row            = 0L;
          int batchSize       = getNumStatementsPerBatch();
          ColumnDefinition columnDefinitionKeywordsID      = null;
          ColumnDefinition columnDefinitionKeywordsKeyword = null;

          Map<String, Integer> targetColumnNameMap = Collections.emptyMap();
          TableDefinition keywordsTableDefinition  = importProfile.getTableDefinition(getKeywordsTableName());
          // One holder reused for every record: the processed ID value and the keywords value land
          // here, and moveKeywords consumes and clears the keywords.
          final IDKeywords jesKeyword              = new IDKeywords();

          for (final Iterator<TableArchiveInfo> iter = zipStrategy.getTableArchiveList(tableName).iterator(); iter.hasNext();)
          {
             tableArchiveInfo = iter.next();
             final long archiveRecordCount = tableArchiveInfo.getRecordCount();

             // Archives with no records are skipped but still closed below.
             if (0 < archiveRecordCount)
             {
                zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
                ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();

                // Setup runs only for archive index 0, and every later archive depends on the
                // definitions, connection and statements created here, so archive 0 must hold
                // records and be read first.
                if (0 == tableArchiveInfo.getIndex())
                {
                   srcTableDefinition     = getTableDefinition(objectInputStream, false);
                   srcTableName           = srcTableDefinition.getTableName();
                   targetTableDefinition  = importProfile.getTableDefinition(srcTableName);
                   targetTableName        = targetTableDefinition.getTableName();
                   connection             = getConnection();
                   isAutoIncrementIdentity = setIdentityInsertOn(connection, targetTableName, true);
                   toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();
                   columnSpecifications   = getColumnSpecifications(srcTableDefinition, targetTableDefinition);

                   keywordsTableName = keywordsTableDefinition.getTableName();
                   // Hands the profile and the source definition just read from the stream to the
                   // version 5.0 importer's static helper before the insert SQL is built.
                   com.ralnoro.smu.webinfpltfm.schema.version_5_0.TableImporterSASJESTasks
                       .handleMisnamedPromptValuesTxColumn(importProfile, srcTableDefinition);

                   columnDefinitionKeywordsID = keywordsTableDefinition.getColumnDefinition(getIDColumnName());
                   columnDefinitionKeywordsKeyword = keywordsTableDefinition.getColumnDefinition("KEYWORD_TXT");
                   preparedStatementKeywords = connection.prepareStatement(
                       getSQLPreparedStatementInsertKeywords(keywordsTableDefinition.getTableName(),
                             columnDefinitionKeywordsID.getColumnName(), columnDefinitionKeywordsKeyword.getColumnName()));

                   preparedStatement = connection.prepareStatement(
                       getSQLPreparedStatementInsert(srcTableDefinition, targetTableDefinition));

                   List<String> columnNames  = srcTableDefinition.getColumnNames();
                   int numColumns = columnNames.size();
                   // Maps each upper-cased source column name to its 1-based parameter position,
                   // e.g. columns Id, name, x give ID→1, NAME→2, X→3; lookups below also
                   // upper-case with Locale.US, so casing differences never miss.
                   targetColumnNameMap = new HashMap<String, Integer>(numColumns);

                   for (int i = 0; i < numColumns; i++)
                   {
                       targetColumnNameMap.put(columnNames.get(i).toUpperCase(Locale.US), i + 1); // PreparedStatement index is 1 based
                   }
                }

                // Record data for every archive is read from the stream obtained here.
                objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);
                int numBatchStatements = 0;

                for (int archiveRecordIndex = 0;
                     archiveRecordIndex < archiveRecordCount;
                     archiveRecordIndex++)
                {
                   // row counts records across all archives and is used only for logging.
                   ++row;
                   logRecord(row);
                   ColumnDefinition toColumnDefinition = null;
                   Object data = null;
                   // columnIndex advances for every source column, including dropped and keyword
                   // columns, so columnSpecifications is addressed by source column position.
                   int columnIndex = 0;

                   for (ColumnDefinition fromColumnDefinition : srcTableDefinition.getColumnDefinitions())
                   {
                      String columnName = fromColumnDefinition.getColumnName();
                      // Every column is read even when it is not imported, because the stream is
                      // sequential and a skipped read would misalign every later column.
                      data = readColumnDataFromObjectInput(fromColumnDefinition, objectInputStream);
                      logData(columnName, data);

                      if (!isColumnDeletedFromTable(targetTableName, columnName))
                      {
                          toColumnDefinition = toColumnDefinitionsMap.get(columnName.toUpperCase(Locale.US));
                          final Integer psIndex = targetColumnNameMap.get(columnName.toUpperCase(Locale.US));

                          // A null index means the name was not mapped at setup, so the value is
                          // read but not bound.
                          if (null != psIndex)
                          {
                             ColumnSpecificationInterface columnSpecification = columnSpecifications.get(columnIndex);
                             data = columnSpecification.processColumn(fromColumnDefinition, toColumnDefinition, data);

                             // The processed ID is kept so keyword rows can reference it; it must
                             // be a String or the cast throws ClassCastException.
                             if (getIDColumnName().equalsIgnoreCase(columnName))
                             {
                                jesKeyword.setID((String) data);
                             }

                             setPreparedStatementParameter(preparedStatement, psIndex, toColumnDefinition, data);
                          }
                      }
                      else if (isKeywordsColumn(columnName))
                      {
                         // This branch is reached only for a column the target table no longer
                         // has. Its value is converted to KEYWORD_TXT's data type when an adapter
                         // exists for the pair, is otherwise passed through unchanged, and must
                         // end up as a String.
                         DataAdapterInterface dataAdapter =
                             getDataAdapter(fromColumnDefinition.getDataType(), columnDefinitionKeywordsKeyword.getDataType());
                         if (null != dataAdapter)
                         {
                            data = dataAdapter.getData(fromColumnDefinition, columnDefinitionKeywordsKeyword, data);
                         }

                         jesKeyword.setKeywords((String) data);
                      }

                      ++columnIndex;
                   } // end table column loop

                   // Rows are added to the batch only when batching is allowed.
                   if (isOKToBatchPreparedStatement())
                   {
                      preparedStatement.addBatch();

                      // The batch is flushed at batchSize or as soon as the current record has
                      // keywords, e.g. with batchSize 100, rows without keywords queue up to 100,
                      // while a row with keywords is flushed at once with any rows queued before
                      // it.
                      if (++numBatchStatements == batchSize || !jesKeyword.getKeywords().isEmpty())
                      {
                         int numUpdates = executeBatchUpdate(preparedStatement, targetTableDefinition);
                         numInsertedRows += numUpdates;
                         numBatchStatements = 0;

                         // Keywords are moved only after a flush that inserted rows. They are
                         // written under the ID held in jesKeyword at that moment, so a record
                         // with keywords flushes the batch at once, while its ID is still current.
                         if (0 < numUpdates)
                         {
                            numInsertedRowsKeywords += moveKeywords(preparedStatementKeywords, jesKeyword, keywordsTableDefinition);
                         }
                      }
                   }
                } // end archive record loop

                // Flushes any partial batch at the end of each archive, then moves any keywords
                // still pending.
                if (0 < numBatchStatements)
                {
                   int numUpdates = executeBatchUpdate(preparedStatement, targetTableDefinition);
                   numInsertedRows += numUpdates;
                   numBatchStatements = 0;

                   if (0 < numUpdates)
                   {
                      numInsertedRowsKeywords += moveKeywords(preparedStatementKeywords, jesKeyword, keywordsTableDefinition);
                   }
                }
             } // end if >0

             // Closes each archive before the next one is opened.
             CloseUtil.close(tableArchiveInfo);
          } // end archive list loop
       }
       catch (final SQLException sqlException)
       {
          // targetTableName is still the argument if the failure came before archive 0's setup.
          throw newSQLDbExceptionForTable(sqlException, targetTableName);
       }
       finally
       {
          // Closes the archive still open when an exception left the loop early.
          CloseUtil.close(tableArchiveInfo);
          SQLUtil.closeStatement(preparedStatement);
          SQLUtil.closeStatement(preparedStatementKeywords);

          if (isAutoIncrementIdentity)
          {
             // Turns identity insert off again only if this method turned it on.
             setIdentityInsertOn(connection, targetTableName, false);
          }

          SQLUtil.closeConnection(connection);
       }

       importSummary.putTableRecordCount(targetTableName, numInsertedRows);

       // keywordsTableName is non-null whenever this count is positive, since keyword rows need
       // the statement prepared during archive 0's setup.
       if (0 < numInsertedRowsKeywords)
       {
          importSummary.putTableRecordCount(keywordsTableName, numInsertedRowsKeywords);
       }

       return numInsertedRows + numInsertedRowsKeywords;
    }

    /**
     * Inserts one keywords-table row per keyword in the holder, binding the holder's current ID as
     * parameter 1 and the keyword as parameter 2, and returns how many rows were inserted. Each
     * row runs as its own update rather than in a batch, and an empty keyword set returns 0.
     */
    private int moveKeywords(final PreparedStatement preparedStatementKeywords,
                             final IDKeywords jesKeyword,
                             final TableDefinition keywordsTableDefinition) throws DbException
    {
       int numInsertedRowsKeywords = 0;
       final Set<String> keywords = jesKeyword.getKeywords();

       if (!keywords.isEmpty())
       {
          try
          {
             for (String keyword : keywords)
             {
                preparedStatementKeywords.setObject(1, jesKeyword.getID());
                preparedStatementKeywords.setObject(2, keyword);
                numInsertedRowsKeywords += executeUpdate(preparedStatementKeywords, keywordsTableDefinition);
             }

             // Clearing keeps these keywords from being written again under the next record's ID;
             // if an insert fails first, the set is left untouched.
             jesKeyword.getKeywords().clear();
          }
          catch (final SQLException sqlException)
          {
             // The wrapped error does not carry the table name.
             throw new DbException("Unable to move keywords.", sqlException);
          }
       }
       return numInsertedRowsKeywords;
    }
}
