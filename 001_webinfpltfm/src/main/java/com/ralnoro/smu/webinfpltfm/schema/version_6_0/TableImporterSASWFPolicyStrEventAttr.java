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
 * Imports SAS workflow policy <b>STR</b> event attribute into policy attribute.
 * </p>
 * <p>
 * This uses the following event attribute table column names:
 * <li>POLICY_ID</li>
 * <li>VALUE_TXT</li>
 * <li>NAME_NM</li>
 * </p>
 */
public class TableImporterSASWFPolicyStrEventAttr extends AbstractTableImporter
{
    /**
     * These are the column names values that are imported to fill the STR
     * event attribute into policy attribute. This is essentially an aggregate
     * of event attribute and policy attribute column names.
     */
    private static final String[] TARGET_COLUMN_NAMES = { "POLICY_ID", "VALUE_TXT", "NAME_NM", "TYPE_NO" };

    /**
     * This is the type_no of 3 to signify that a string policy STR event
     * attribute has been imported into the policy attribute table.
     */
    private static final int TYPE_NO = 3;

    /**
     * Reads every archive of SAS_WF_POLICY_STR_EVENT_ATTR and inserts each record into
     * SAS_WF_POLICY_ATTRIBUTE with TYPE_NO 3. Returns the number of rows reported by the executed
     * batches and records it under the attribute table's name.
     */
    @Override
    public long processTable(String tableName, final ImportSummary importSummary) throws DbException
    {
        // Use this importer only for SAS_WF_POLICY_STR_EVENT_ATTR table.
        // This method will throw an exception if the table name is different.
        verifyImporterSupportsTable("SAS_WF_POLICY_STR_EVENT_ATTR", tableName);

        long numInsertedRows = 0;
        // Stays the source name until the target definition is loaded, so early errors still name
        // a table.
        String targetTableName = tableName;
        PreparedStatement ps = null;
        // Set only when identity insert was switched on, so the finally block switches it off only
        // in that case.
        boolean autoIncrementIdentity = false;
        // Held outside the loop so the finally block can close an archive left open by an
        // exception.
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
            final int batchThreshold = getNumStatementsPerBatch();

            // Use this to help determine the column index of the prepared
            // statement for the upcoming source column data and whether data
            // can be mapped to a target column.
            Map<String, Integer> targetColumnNameMap = Collections.emptyMap();

            // Go through list of all archived tables for the current table
            // name.
            for (final Iterator<TableArchiveInfo> tableArchiveInfoIter = strategy.getTableArchiveList(tableName).iterator(); tableArchiveInfoIter.hasNext();)
            {
                // Only the archive with index 0 sets up the statement and the column map, so later
                // archives depend on that one being read first and holding records.
                tableArchiveInfo = tableArchiveInfoIter.next();

                final long recordCount = tableArchiveInfo.getRecordCount();

                // If table has records
                if (0 < recordCount)
                {
                    // Get new ObjectInputStream of the currently archived table
                    strategy.newObjectInputStreamForTable(tableArchiveInfo);
                    ObjectInputStream ois = tableArchiveInfo.getObjectInputStream();

                    // Statements added since the last executed batch, counted per archive.
                    int batchCntr = 0;

                    // When processing the first record in the first archived
                    // table, create a PreparedStatement.
                    if (0 == tableArchiveInfo.getIndex())
                    {
                        // Get source table definition
                        srcTableDefinition = getTableDefinition(ois, false);

                        // Get target table definition. The STR event
                        // attributes SHOULD get imported into the policy
                        // attribute table.
                        targetTableDefinition = importProfile.getTableDefinition("SAS_WF_POLICY_ATTRIBUTE");

                        // Errors and the summary use the attribute table's name from here on.
                        targetTableName = targetTableDefinition.getTableName();

                        connection = getConnection();

                        // If column is an auto increment identity column
                        autoIncrementIdentity = setIdentityInsertOn(connection, targetTableName, true);

                        // Get target table column definitions
                        toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();

                        // Get table column definitions that will be used to
                        // create the SQL prepared statement for the target
                        // table which we've confined to POLICY_ID, VALUE_TXT,
                        // NAME_NM and TYPE_NO columns
                        final List<String> targetColumnNames = Arrays.asList(TARGET_COLUMN_NAMES);

                        // Create PS from target column name
                        ps = connection.prepareStatement(getSQLPreparedStatementForTableDefinition(targetTableDefinition, targetColumnNames));

                        // Create a hash map to associate the target column name
                        // with the PS column index.
                        final int targetColumnNamesSize = targetColumnNames.size();

                        // Maps each upper-case target name to its 1-based statement parameter
                        // index.
                        targetColumnNameMap = new HashMap<String, Integer>(targetColumnNamesSize);

                        // The increment happens inside put, so the indexes come out as POLICY_ID
                        // 1, VALUE_TXT 2, NAME_NM 3, TYPE_NO 4.
                        for (int i = 0; i < targetColumnNamesSize;)
                        {
                            targetColumnNameMap.put(targetColumnNames.get(i).toUpperCase(Locale.US), ++i);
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
                            // Each source column is read even when it is not imported, so the
                            // stream stays in step.
                            final ColumnDefinition columnDefinition = iter.next();

                            final String columnName = columnDefinition.getColumnName();

                            // Get target column definition using the source
                            // column definition
                            final ColumnDefinition complementaryColumnDefinition = toColumnDefinitionsMap.get(columnName.toUpperCase(Locale.US));

                            // Get data of current column from the source table.
                            Object data = readColumnDataFromObjectInput(columnDefinition, ois);

                            // Only source columns that have a target column
                            // in the PS are imported.
                            final Integer jdbcColumnValue = targetColumnNameMap.get(columnName.toUpperCase(Locale.US));

                            // Source columns without a target slot are read and dropped.
                            if (null != jdbcColumnValue)
                            {
                                logData(columnName, data);
                                setPreparedStatementParameter(ps, jdbcColumnValue, complementaryColumnDefinition, data);
                            }
                        }

                        // Set the identifier type to STR event attribute using
                        // jdbcColumnValue (which represents the target
                        // columnName) in PS.
                        final Integer tmpJdbcColumnValue = targetColumnNameMap.get("TYPE_NO");

                        // TYPE_NO has no source column, so it is bound for every record after the
                        // column loop.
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
                                // Adds the rows reported for the batch and starts a new one.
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

                // Closed once per archive; the finally block closes it again if the loop stopped
                // early.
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

            // Close event attribute prepared statements.
            // ALWAYS close statement even if no SQL statements
            // were executed.
            SQLUtil.closeStatement(ps);

            // Switched off before the connection is closed, because it was switched on through
            // this connection.
            if (autoIncrementIdentity)
            {
                setIdentityInsertOn(connection, targetTableName, false);
            }

            // Close the connection.
            SQLUtil.closeConnection(connection);
        }

        // Reached only when no SQLException was thrown.
        importSummary.putTableRecordCount(targetTableName, numInsertedRows);

        return numInsertedRows;
    }

    /**
     * For a source older than 6.0.0 the rows landed in SAS_WF_POLICY_ATTRIBUTE, so that table's
     * identity is reset rather than the one passed in.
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
