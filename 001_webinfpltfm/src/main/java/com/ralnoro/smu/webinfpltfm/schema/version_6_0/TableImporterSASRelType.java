package com.ralnoro.smu.webinfpltfm.schema.version_6_0;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableArchiveInfo;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface;
import com.ralnoro.smu.webinfpltfm.wip.AbstractTableImporter;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.smu.webinfpltfm.wip.ZIPStrategyInterface;

import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Imports the SAS_REL_TYPE table. REL_TYPE is a unique field in the SAS_REL_TYPE table, so records whose REL_TYPE
 * already exists in the database table are discarded.
 */

public class TableImporterSASRelType extends AbstractTableImporter
{
    /** The logger for TableImporterSASRelType */
    private static final Logger LOGGER = Logger.getLogger(TableImporterSASRelType.class);

    /** The table supported by TableImporterSASRelType */
    public static final String TABLE_NAME = "SAS_REL_TYPE";

    /** The name of the REL_TYPE column in the SAS_REL_TYPE table */
    private static final String COLUMN_REL_TYPE = "REL_TYPE";

    /**
     * Only SAS_REL_TYPE is accepted. A record whose REL_TYPE is already in the database table is
     * skipped rather than inserted, which keeps REL_TYPE unique.
     */
    @Override
    public long processTable(final String tableName, final ImportSummary importSummary) throws DbException
    {
       verifyImporterSupportsTable(TABLE_NAME, tableName);

       /* cache log4j isDebugEnabled results to speed up processing */
       final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();

       long numInsertedRows    = 0;
       String targetTableName  = tableName;
       PreparedStatement preparedStatement  = null;
       boolean isAutoIncrementIdentity      = false;
       TableArchiveInfo tableArchiveInfo    = null;
       Connection connection                = null;

       try
       {
          ImportProfile importProfile        = getImportProfile();
          ZIPStrategyInterface zipStrategy   = importProfile.getZIPStrategy();
          TableDefinition srcTableDefinition = null;
          TableDefinition targetTableDefinition = null;
          Map<String, ColumnDefinition> toColumnDefinitionsMap = null;
          long row            = 0L;
          int batchSize       = getNumStatementsPerBatch();
          Map<String, String> relTypeMap = Collections.emptyMap();
          Map<String, Integer> targetColumnNameMap = Collections.emptyMap();
          List<DataAdapterInterface> dataAdapters  = Collections.emptyList();

          for (final Iterator<TableArchiveInfo> iter = zipStrategy.getTableArchiveList(tableName).iterator(); iter.hasNext();)
          {
             tableArchiveInfo = iter.next();
             final long archiveRecordCount = tableArchiveInfo.getRecordCount();

             if (0 < archiveRecordCount)
             {
                zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
                ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();

                // The setup below runs only for archive 0, which holds the definition. This
                // includes the snapshot of the existing REL_TYPE values.
                if (0 == tableArchiveInfo.getIndex())
                {
                   srcTableDefinition      = getTableDefinition(objectInputStream, false);
                   targetTableDefinition   = importProfile.getTableDefinition(TABLE_NAME);
                   targetTableName         = targetTableDefinition.getTableName();
                   connection              = getConnection();
                   isAutoIncrementIdentity = setIdentityInsertOn(connection, targetTableName, true);
                   preparedStatement       = connection.prepareStatement(
                       getSQLPreparedStatementInsert(srcTableDefinition, targetTableDefinition));
                   toColumnDefinitionsMap  = targetTableDefinition.getColumnDefinitionMap();
                   // The existing values are read once, before any insert. Duplicates between
                   // records in the same archive are therefore not caught here.
                   relTypeMap              = getRelTypes(connection, targetTableDefinition);
                   List<String> targetColumnNames           = targetTableDefinition.getColumnNames();
                   int numColumns           = targetColumnNames.size();
                   // Here the indexes come from the target column names, whereas the JES tasks
                   // importer takes them from the source columns.
                   targetColumnNameMap      = new HashMap<String, Integer>(numColumns);

                   for (int i = 0; i < numColumns; i++)
                   {
                       targetColumnNameMap.put(targetColumnNames.get(i).toUpperCase(Locale.US), i + 1); // PreparedStatement index is 1 based
                   }

                   dataAdapters = getDataAdapters(srcTableDefinition, targetTableDefinition);
                }

                objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);
                int numBatchStatements = 0;

                for (int archiveRecordIndex = 0;
                     archiveRecordIndex < archiveRecordCount;
                     archiveRecordIndex++)
                {
                   ++row;
                   logRecord(row);

                   int columnIndex  = 0;
                   Object data      = null;
                   Object relType   = null;

                   for (ColumnDefinition columnDefinition : srcTableDefinition.getColumnDefinitions())
                   {
                      final String columnName = columnDefinition.getColumnName();
                      data = readColumnDataFromObjectInput(columnDefinition, objectInputStream);

                      // Once a known REL_TYPE has been seen, the remaining columns are still read
                      // to keep the stream aligned, but they are no longer bound. The row is
                      // discarded anyway.
                      if (!isColumnDeletedFromTable(targetTableName, columnName) && null == relType)
                      {
                         String columnNameUpCase  = columnName.toUpperCase(Locale.US);
                         final Integer psIndex    = targetColumnNameMap.get(columnName.toUpperCase(Locale.US));
                         ColumnDefinition toColumnDefinition = toColumnDefinitionsMap.get(columnNameUpCase);
                         DataAdapterInterface dataAdapter = dataAdapters.get(columnIndex);

                         if (null != dataAdapter)
                         {
                            data = dataAdapter.getData(columnDefinition, toColumnDefinition, data);
                         }

                         // The check runs after the adapter conversion, so the value is compared
                         // in the target type against the string keys.
                         if (COLUMN_REL_TYPE.equalsIgnoreCase(columnName) && relTypeMap.containsKey(data))
                         {
                           relType = data;
                         }

                         setPreparedStatementParameter(preparedStatement, psIndex, toColumnDefinition, data);
                      }

                      logData(columnName, data);

                      ++columnIndex;
                   } // end table column loop

                   // A discarded record is never added to the batch, so parameters bound earlier
                   // for it are overwritten by the next record.
                   if (null == relType)
                   {
                      if (isOKToBatchPreparedStatement())
                      {
                         preparedStatement.addBatch();

                         if (++numBatchStatements == batchSize)
                         {
                             numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
                             numBatchStatements = 0;
                         }
                      }
                   }
                   else if (isDebugLogEnabled)
                   {
                       LOGGER.debug("Discarding record since the SAS_REL_TYPE " +
                           "database table already contains a REL_TYPE of " + relTypeMap.get(relType));
                   }
                } // end archive record loop

                if (0 < numBatchStatements)
                {
                    numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
                }
             } // end if >0

             CloseUtil.close(tableArchiveInfo);
          } // end archive list loop
       }
       catch (final SQLException sqlException)
       {
          throw newSQLDbExceptionForTable(sqlException, targetTableName);
       }
       finally
       {
          CloseUtil.close(tableArchiveInfo);
          SQLUtil.closeStatement(preparedStatement);

          if (isAutoIncrementIdentity)
          {
             setIdentityInsertOn(connection, targetTableName, false);
          }

          SQLUtil.closeConnection(connection);
       }

       importSummary.putTableRecordCount(targetTableName, numInsertedRows);

       return numInsertedRows;
    }

    /**
     * Retrieves all of the rows within the {@code SAS_REL_TYPE} database table.
     * <p>
     * <em>Note: {@code connection} does not get closed</em>
     * </p>
     * @param connection                   the {@link java.sql.Connection} used to connect to the database
     * @param targetTableDefinition        the {@link com.ralnoro.smu.webinfpltfm.TableDefinition} for the {@code SAS_REL_TYPE} table
     * @return a description of each row's column values, keyed by the REL_TYPE value. If the table contains no
     *         rows, an empty Map is returned.
     * @throws SQLException if a problem occurred and the rows could not be read
     */
    private Map<String, String> getRelTypes(final Connection connection, final TableDefinition targetTableDefinition)
        throws SQLException
    {
        // Maps each REL_TYPE to a description such as "SAS_REL_TYPE[REL_TYPE=x][NAME=y]", which is
        // used only in the discard log message.
        Map<String, String> relType2Value = new HashMap<String, String>();
        ResultSet resultSet = null;
        Statement statement = null;

        try
        {
            statement = connection.createStatement();
            final String tableName = targetTableDefinition.getTableName();
            // Throws a NullPointerException if the table definition has no REL_TYPE entry under
            // that upper-case key.
            final String columnNameRelType = targetTableDefinition.getColumnDefinitionMap().get(COLUMN_REL_TYPE).getColumnName();
            StringBuilder sql = new StringBuilder(64);
            sql.append("select * from ");
            sql.append(tableName);

            if (statement.execute(sql.toString()))
            {
                resultSet = statement.getResultSet();
                Object data = null;
                String relType     = null;
                StringBuilder sb   = null;

                while (resultSet.next())
                {
                   sb = new StringBuilder(512);
                   sb.append(tableName);
                   relType = resultSet.getString(columnNameRelType);

                   for (String columnName : targetTableDefinition.getColumnNames())
                   {
                       data = resultSet.getObject(columnName);
                       sb.append('[');
                       sb.append(columnName);
                       sb.append('=');
                       sb.append(data);
                       sb.append(']');
                   }

                   // If the column value is null, the entry goes in under a null key. A repeated
                   // REL_TYPE keeps only the last row's description.
                   relType2Value.put(relType, sb.toString());
                }
            }
        }
        finally
        {
            // Closing the statement is relied on to also release the result set. The connection is
            // left open for the caller.
            SQLUtil.closeStatement(statement);
        }

        return relType2Value;
    }
}
