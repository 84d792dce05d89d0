package com.ralnoro.smu.webinfpltfm.schema.version_6_0;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableArchiveInfo;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;
import com.ralnoro.smu.webinfpltfm.wip.AbstractTableImporter;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.smu.webinfpltfm.wip.ZIPStrategyInterface;

import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <p>
 * Imports SAS workflow process table object.
 * </p>
 */
public class TableImporterSASWFProcess extends AbstractTableImporter
{
    /**
     * Copies SAS_WF_PROCESS column by column into the target table the profile gives for the same
     * name, passing values through data adapters and, for sources older than 6.0.0, unqualifying
     * WORKFLOW_OBJECT_ID.
     */
    @Override
    public long processTable(String tableName, final ImportSummary importSummary) throws DbException
    {
        verifyImporterSupportsTable("SAS_WF_PROCESS", tableName);

        long numInsertedRows = 0;
        String targetTableName = tableName;
        PreparedStatement ps = null;
        boolean autoIncrementIdentity = false;
        TableArchiveInfo tableArchiveInfo = null;
        Connection connection = null;

        try
        {
            // Execute setup before going through the data records.
            final ImportProfile importProfile = getImportProfile();
            // Created only when the source schema is older than 6.0.0; null means
            // WORKFLOW_OBJECT_ID values pass through unchanged.
            final WorkflowObjectIDUnqualifier workflowObjectIDUnqualifer = (WIPDbSchemaVersions.VERSION_6_0_0.compareTo(importProfile.getSourceSchemaVersion()) > 0
                    ? new WorkflowObjectIDUnqualifier()
                    : null);
            final ZIPStrategyInterface strategy = importProfile.getZIPStrategy();
            TableDefinition srcTableDefinition = null;
            String srcTableName = null;
            TableDefinition targetTableDefinition = null;
            Map<String, ColumnDefinition> toColumnDefinitionsMap = null;
            long rowNum = 0; // Row number for record logging.
            final int batchThreshold = getNumStatementsPerBatch();
            // Holds one entry per source column, in source order and possibly null, and is indexed
            // by columnIndex.
            List<DataAdapterInterface> dataAdapters = Collections.emptyList();

            // Go through list of all archived tables for the current table
            // name.
            for (final Iterator<TableArchiveInfo> tableArchiveInfoIter = strategy.getTableArchiveList(tableName).iterator(); tableArchiveInfoIter.hasNext();)
            {
                // Only the archive with index 0 sets up the statement and the adapters, so later
                // archives depend on that one being read first.
                tableArchiveInfo = tableArchiveInfoIter.next();

                final long recordCount = tableArchiveInfo.getRecordCount();

                // If table has records
                if (0 < recordCount)
                {
                    // Get new ObjectInputStream of the currently archived table
                    strategy.newObjectInputStreamForTable(tableArchiveInfo);
                    ObjectInputStream ois = tableArchiveInfo.getObjectInputStream();

                    int batchCntr = 0;

                    // When processing the first record in the first archived
                    // table, create a PreparedStatement.
                    if (0 == tableArchiveInfo.getIndex())
                    {
                        // Get source table definition
                        srcTableDefinition = getTableDefinition(ois, false);

                        // Get target using source table name
                        srcTableName = srcTableDefinition.getTableName();
                        targetTableDefinition = importProfile.getTableDefinition(srcTableName);
                        targetTableName = targetTableDefinition.getTableName();

                        connection = getConnection();

                        // If column is an auto increment identity column
                        autoIncrementIdentity = setIdentityInsertOn(connection, targetTableName, true);

                        // Get PS
                        ps = connection.prepareStatement(getSQLPreparedStatementInsert(srcTableDefinition, targetTableDefinition));

                        // Get target table column definitions
                        toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();

                        dataAdapters = getDataAdapters(srcTableDefinition, targetTableDefinition);

                        // Called only once, when the setup is done.
                        logDiscardedColumns(srcTableDefinition);
                    }

                    // Re-new object input streams
                    ois = getObjectInputStreamFromTableArchive(tableArchiveInfo);

                    // Go through records of current archived table.
                    for (int recordIndex = 0; recordIndex < recordCount; recordIndex++)
                    {
                        rowNum++; // Go to next row

                        logRecord(rowNum);

                        // Prepared statement parameter index, starting at 1.
                        int columnNum = 1;

                        // Counts every source column, including deleted ones, so it stays aligned
                        // with the adapter list; columnNum counts only bound parameters.
                        int columnIndex = 0;

                        // Loop through the source table columns
                        final Collection<ColumnDefinition> columnDefCollection = srcTableDefinition.getColumnDefinitions();

                        // Import one record. Importing one record means looping
                        // through columns and getting the column data and the
                        // corresponding target column definition. These two
                        // parts of a column are then added to the PS.
                        for (final Iterator<ColumnDefinition> iter = columnDefCollection.iterator(); iter.hasNext();)
                        {
                            final ColumnDefinition columnDefinition = iter.next();

                            final String columnName = columnDefinition.getColumnName();

                            // Get data of current column from the source table.
                            Object data = readColumnDataFromObjectInput(columnDefinition, ois);

                            // A column deleted from the target is read and skipped without taking
                            // a parameter slot.
                            if (!isColumnDeletedFromTable(targetTableName, columnName))
                            {
                                // Get target column definition using the source
                                // column definition
                                final String columnNameUpCase = columnName.toUpperCase(Locale.US);
                                final ColumnDefinition complementaryColumnDefinition = toColumnDefinitionsMap.get(columnNameUpCase);

                                final DataAdapterInterface adapter = dataAdapters.get(columnIndex);

                                if (null != adapter)
                                {
                                    // The adapter is applied before the unqualifier, so the
                                    // unqualifier sees the adapted value.
                                    data = adapter.getData(columnDefinition, complementaryColumnDefinition, data);
                                }

                                logData(columnName, data);

                                // For pre-6.0.0 sources, the
                                // WORKFLOW_OBJECT_ID value is unqualified.
                                if (null != workflowObjectIDUnqualifer && "WORKFLOW_OBJECT_ID".equalsIgnoreCase(columnName))
                                {
                                    data = workflowObjectIDUnqualifer.processColumn(columnDefinition, complementaryColumnDefinition, data);
                                }

                                // The returned index becomes the next parameter position, so bound
                                // parameters stay in order across the kept columns.
                                columnNum = setPreparedStatementParameter(ps, columnNum, complementaryColumnDefinition, data);
                            }
                            // Advanced for every column, kept or deleted.
                            columnIndex++;
                        }

                        // Batching
                        if (isOKToBatchPreparedStatement())
                        {
                            ps.addBatch();
                            batchCntr++;
                            if (batchCntr == batchThreshold)
                            {
                                numInsertedRows += executeBatchUpdate(ps, targetTableDefinition);
                                batchCntr = 0;
                            }
                        }
                    }

                    // Execute any remaining prepared statements batched but not
                    // yet executed.
                    if (0 < batchCntr)
                    {
                        numInsertedRows += executeBatchUpdate(ps, targetTableDefinition);
                    }

                }// end if recordCount > 0

                CloseUtil.close(tableArchiveInfo);
            }
        }
        catch (final SQLException e)
        {
            throw newSQLDbExceptionForTable(e, targetTableName);
        }
        finally
        {
            // Closes the current archive on both success and failure.
            CloseUtil.close(tableArchiveInfo);

            // Close current table's prepared statements.
            // ALWAYS close statement even if no sql statements
            // were executed.
            SQLUtil.closeStatement(ps);

            // Switched off on the same connection before it is closed.
            if (autoIncrementIdentity)
            {
                setIdentityInsertOn(connection, targetTableName, false);
            }

            // Close the connection.
            SQLUtil.closeConnection(connection);
        }

        // Recorded under the target table's name, and reached only on success.
        importSummary.putTableRecordCount(targetTableName, numInsertedRows);

        return numInsertedRows;
    }

}
