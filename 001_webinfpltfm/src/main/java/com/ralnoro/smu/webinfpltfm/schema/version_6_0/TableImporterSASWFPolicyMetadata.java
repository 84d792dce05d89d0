package com.ralnoro.smu.webinfpltfm.schema.version_6_0;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableArchiveInfo;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;
import com.ralnoro.smu.webinfpltfm.wip.AbstractTableImporter;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.smu.webinfpltfm.wip.ZIPStrategyInterface;

import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <p>
 * Imports SAS workflow policy metadata. This will merge the policy metadata
 * table, which will contain the policy name and type for large value policies,
 * into the policy attributes table.
 * </p>
 * <p>
 * This uses the following policy metadata table column names:
 * <li>POLICY_ID</li>
 * <li>LARGE_VALUE_TXT</li>
 * <li>NAME_NM</li>
 * </p>
 */
public class TableImporterSASWFPolicyMetadata extends AbstractTableImporter
{
    /**
     * These are the column names values that are imported to fill the long
     * value policy metadata into policy attribute. This is essentially an aggregate
     * of policy metadata and policy attribute column names.
     */
    private static final String[] TARGET_COLUMN_NAMES = { "POLICY_ID", "LARGE_VALUE_TXT", "NAME_NM", "TYPE_NO" };

    /**
     * This is the type_no of 2 to signify that a large value policy has been
     * imported into the policy attribute table.
     */
    private static final int TYPE_NO = 2;

    /**
     * Reads every archive of SAS_WF_POLICY_METADATA and inserts each record as a row of
     * SAS_WF_POLICY_ATTRIBUTE with TYPE_NO 2. Returns the number of rows reported by the executed
     * batches, and records that count in the summary under the attribute table's name, not the
     * source name.
     */
    @Override
    public long processTable(String tableName, final ImportSummary importSummary) throws DbException
    {
        // Use this importer only for SAS_WF_POLICY_METADATA table. This method
        // will throw an exception if the table name is different.
        verifyImporterSupportsTable("SAS_WF_POLICY_METADATA", tableName);

        long numInsertedRows = 0;
        // Starts as the source name so an error before the target definition is loaded still names
        // a table; it becomes the attribute table's name once the first archive is read.
        String targetTableName = tableName;
        PreparedStatement ps = null;
        // Stays false unless identity insert was switched on, so the finally block only switches
        // it off when it was switched on here.
        boolean autoIncrementIdentity = false;
        // Kept outside the loop so the finally block can close the archive that was open when an
        // exception was thrown.
        TableArchiveInfo tableArchiveInfo = null;
        Connection connection = null;

        try
        {
            // Execute setup before going through the data records.
            final ImportProfile importProfile = getImportProfile();
            final ZIPStrategyInterface strategy = importProfile.getZIPStrategy();
            TableDefinition srcTableDefinition = null;
            TableDefinition targetTableDefinition = null;
            Map<String, ColumnDefinition> toColumnDefinitionsMap = null;
            long rowNum = 0; // Row number for record logging.
            // Number of statements gathered before each batch is executed; the final partial batch
            // is flushed after each archive.
            final int batchThreshold = getNumStatementsPerBatch();

            // Use this to help determine the column index of the prepared
            // statement for the upcoming source column data and whether data
            // can be mapped to a target column.
            Map<String, Integer> targetColumnNameMap = Collections.emptyMap();

            // Go through list of all archived tables for the current table
            // name.
            for (final Iterator<TableArchiveInfo> tableArchiveInfoIter = strategy.getTableArchiveList(tableName).iterator(); tableArchiveInfoIter.hasNext();)
            {
                // Only the archive with index 0 builds the statement and the column map, so later
                // archives rely on that one being read first and holding records.
                tableArchiveInfo = tableArchiveInfoIter.next();

                final long recordCount = tableArchiveInfo.getRecordCount();

                // If table has records
                if (0 < recordCount)
                {
                    // Get new ObjectInputStream of the currently archived table
                    strategy.newObjectInputStreamForTable(tableArchiveInfo);
                    ObjectInputStream ois = tableArchiveInfo.getObjectInputStream();

                    // Counts statements added since the last executed batch, and restarts at zero
                    // for each archive.
                    int batchCntr = 0;

                    // When processing the first record in the first archived
                    // table, create a PreparedStatement.
                    if (0 == tableArchiveInfo.getIndex())
                    {
                        // Get source table definition
                        srcTableDefinition = getTableDefinition(ois, false);

                        // Get target table definition. The policy metadata
                        // SHOULD get imported into the policy attribute table.
                        targetTableDefinition = importProfile.getTableDefinition("SAS_WF_POLICY_ATTRIBUTE");

                        // From here on, errors and the summary use the attribute table's name.
                        targetTableName = targetTableDefinition.getTableName();

                        connection = getConnection();

                        // If column is an auto increment identity column
                        autoIncrementIdentity = setIdentityInsertOn(connection, targetTableName, true);

                        // Get target table column definitions
                        toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();

                        // Get table column definitions that will be used to
                        // create the SQL prepared statement for the target
                        // table which we've confined to POLICY_ID,
                        // LARGE_VALUE_TXT, NAME_NM and TYPE_NO columns
                        final List<String> targetColumnNames = Arrays.asList(TARGET_COLUMN_NAMES);

                        // Create PS from target column name
                        ps = connection.prepareStatement(getSQLPreparedStatementForTableDefinition(targetTableDefinition, targetColumnNames));

                        // Create a hash map to associate the target column name
                        // with the PS column index.
                        final int targetColumnNamesSize = targetColumnNames.size();

                        // Keys are upper-case target names; values are 1-based statement parameter
                        // indexes in TARGET_COLUMN_NAMES order.
                        targetColumnNameMap = new HashMap<String, Integer>(targetColumnNamesSize);

                        // The index is advanced inside put, so each name gets its 1-based
                        // position: POLICY_ID 1, VALUE_TXT 2, NAME_NM 3, TYPE_NO 4.
                        for (int i = 0; i < targetColumnNamesSize;)
                        {
                            final String targetColumnName = targetColumnNames.get(i).toUpperCase(Locale.US);

                            // We're importing data from LARGE_VALUE_TXT into
                            // VALUE_TXT
                            if ("LARGE_VALUE_TXT".equalsIgnoreCase(targetColumnName))
                            {
                                // The key is VALUE_TXT but its index stays 2, the slot of
                                // LARGE_VALUE_TXT in the statement, so the source column VALUE_TXT
                                // is what gets looked up and bound there.
                                targetColumnNameMap.put("VALUE_TXT", ++i);
                            }
                            else
                            {
                                targetColumnNameMap.put(targetColumnNames.get(i).toUpperCase(Locale.US), ++i);
                            }
                        }
                    }

                    // Re-new object input streams
                    ois = getObjectInputStreamFromTableArchive(tableArchiveInfo);

                    // Go through records of current archived table.
                    for (int recordIndex = 0; recordIndex < recordCount; recordIndex++)
                    {
                        // Counts across all archives, so logged row numbers keep going from one
                        // archive to the next.
                        rowNum++; // Go to next row

                        logRecord(rowNum);

                        // Loop through the source table columns
                        final Collection<ColumnDefinition> columnDefCollection = srcTableDefinition.getColumnDefinitions();

                        // Import one record. Importing one record means looping
                        // through columns and getting the column data and the
                        // corresponding target column definition. These two
                        // parts of a column are then added to the PS.
                        for (final Iterator<ColumnDefinition> iter = columnDefCollection.iterator(); iter.hasNext();)
                        {
                            // Every source column must be read, even ones not imported, to keep
                            // the stream lined up with the next column.
                            final ColumnDefinition columnDefinition = iter.next();

                            final String columnName = columnDefinition.getColumnName();

                            // Get target column definition using the source
                            // column definition
                            final ColumnDefinition complementaryColumnDefinition = toColumnDefinitionsMap.get(columnName.toUpperCase(Locale.US));

                            // Get data of current column from the source table.
                            Object data = readColumnDataFromObjectInput(columnDefinition, ois);

                            // Because we're merging the large value policy
                            // metadata table into the policy attribute table,
                            // LARGE_VALUE_TXT is mapped into VALUE_TXT.
                            final Integer jdbcColumnValue = targetColumnNameMap.get(columnName.toUpperCase(Locale.US));

                            // Source columns without a slot in the statement are read and dropped.
                            if (null != jdbcColumnValue)
                            {
                                logData(columnName, data);
                                setPreparedStatementParameter(ps, jdbcColumnValue, complementaryColumnDefinition, data);
                            }
                        }

                        // Set the identifier type to large value policy using
                        // jdbcColumnValue (which represents the target
                        // columnName) in PS.
                        final Integer tmpJdbcColumnValue = targetColumnNameMap.get("TYPE_NO");

                        // TYPE_NO is not a source column, so it is bound here for every record,
                        // after the column loop.
                        if (null != tmpJdbcColumnValue)
                        {
                            ps.setInt(tmpJdbcColumnValue, TYPE_NO);
                        }

                        // Batching
                        if (isOKToBatchPreparedStatement())
                        {
                            ps.addBatch();
                            batchCntr++;
                            if (batchCntr == batchThreshold)
                            {
                                // Adds the rows reported for this batch; the counter then restarts
                                // for the next batch.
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

                // Closed once per archive here; the finally block closes the last one again if the
                // loop ended early.
                CloseUtil.close(tableArchiveInfo);
            }
        }
        catch (final SQLException e)
        {
            throw newSQLDbExceptionForTable(e, targetTableName);
        }
        finally
        {
            // Runs on both success and failure, so the last archive is closed even after an
            // exception.
            CloseUtil.close(tableArchiveInfo);

            // Close policy metadata prepared statements.
            // ALWAYS close statement even if no SQL statements
            // were executed.
            SQLUtil.closeStatement(ps);

            // Identity insert must be switched off on the same connection before that connection
            // is closed.
            if (autoIncrementIdentity)
            {
                setIdentityInsertOn(connection, targetTableName, false);
            }

            // Close the connection.
            SQLUtil.closeConnection(connection);
        }

        // Reached only on success, because an SQLException is rethrown before this line.
        importSummary.putTableRecordCount(targetTableName, numInsertedRows);

        return numInsertedRows;
    }

    /**
     * The table definition handed in can be for the metadata table; for a source older than 6.0.0
     * the identity reset is made on SAS_WF_POLICY_ATTRIBUTE instead, since its rows went there.
     */
    @Override
    public void resetIdentityID(final Connection connection, final TableDefinition tableDefinition) throws DbException
    {
        final ImportProfile importProfile = getImportProfile();

        // If the source table is pre-6.0.0, manually get the table
        // definition of SAS_WF_POLICY_ATTRIBUTE table. Otherwise, the result of
        // calling super method with the given table definition is fine.
        if (WIPDbSchemaVersions.VERSION_6_0_0.compareTo(importProfile.getSourceSchemaVersion()) > 0)
        {
            final TableDefinition targetTableDefinition = importProfile.getTableDefinition("SAS_WF_POLICY_ATTRIBUTE");

            super.resetIdentityID(connection, targetTableDefinition);
        }
        else
        {
            super.resetIdentityID(connection, tableDefinition);
        }
    }

}
