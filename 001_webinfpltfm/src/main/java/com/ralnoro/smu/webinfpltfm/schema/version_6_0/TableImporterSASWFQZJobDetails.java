package com.ralnoro.smu.webinfpltfm.schema.version_6_0;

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
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Map;

/**
 * A TableImporterSASWFQZJobDetails populate the SAS_WF_QZ_JOB_DETAILS table given the corresponding table from the ZIP archive.
 * 
 */
public class TableImporterSASWFQZJobDetails extends AbstractTableImporter {

    @Override
    public long processTable(final String tableName, final ImportSummary importSummary) throws DbException {
        // Rejects any table name other than SAS_WF_QZ_JOB_DETAILS.
        verifyImporterSupportsTable("SAS_WF_QZ_JOB_DETAILS", tableName);

        long totalNumRecordsInserted = 0L;
        String targetTableName = tableName;
        PreparedStatement ps = null;
        boolean setIdentityInsertOnIsActive = false;
        TableArchiveInfo tableArchiveInfo = null;
        Connection conn = null;

        try {
            final ImportProfile importProfile = getImportProfile();
            final ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();

            /*
             * These objects are initialized when the first archive is processed and then reused when processing the remaining
             * TableArchiveInfo objects.
             */
            String srcTableName = null;
            TableDefinition srcTableDefinition = null;
            TableDefinition targetTableDefinition = null;
            Map<String, ColumnDefinition> toColumnDefinitionsMap = null;
            long recordIndex = 0L;
            final int numInsertRowsPerBatch = getNumStatementsPerBatch();

            for (final TableArchiveInfo nextTableArchiveInfo : zipStrategy.getTableArchiveList(tableName)) {
                tableArchiveInfo = nextTableArchiveInfo;
                final long numRecords = tableArchiveInfo.getRecordCount();
                if (0L < numRecords) {

                    // Get the ObjectInputStream
                    zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
                    ObjectInputStream in = tableArchiveInfo.getObjectInputStream();

                    // Setup runs only for the index-0 archive; later archives reuse the same
                    // statement and definitions.
                    if (0 == tableArchiveInfo.getIndex()) {
                        srcTableDefinition = getTableDefinition(in, false);

                        srcTableName = srcTableDefinition.getTableName();

                        // Set up the INSERT SQL for the target table.
                        targetTableDefinition = importProfile.getTableDefinition(srcTableName);
                        targetTableName = targetTableDefinition.getTableName();

                        conn = getConnection();
                        // Turned on so identity columns are inserted with their source values.
                        setIdentityInsertOnIsActive = setIdentityInsertOn(conn, targetTableName, true);

                        // Create the prepared statement.
                        ps = conn.prepareStatement(getSQLPreparedStatementInsert(srcTableDefinition, targetTableDefinition));

                        toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();

                        // Log the columns that were discarded.
                        logDiscardedColumns(srcTableDefinition);
                    }

                    // Open a new InputStream for the current archive.
                    in = getObjectInputStreamFromTableArchive(tableArchiveInfo);
                    int currPreparedStatementCount = 0;

                    for (int index = 0; index < numRecords; ++index) {
                        ++recordIndex;

                        logRecord(recordIndex);

                        // Parameters are 1-based; each bind returns the next index.
                        int insertParameterIndex = 1;
                        for (final ColumnDefinition columnDef : srcTableDefinition.getColumnDefinitions()) {

                            final String colName = columnDef.getColumnName();

                            // Look up the target column definition.
                            final ColumnDefinition toColumnDef = toColumnDefinitionsMap.get(colName.toUpperCase(Locale.US));

                            // Read the data from the ObjectInputStream and log it.
                            final Object o = readColumnDataFromObjectInput(columnDef, in);
                            logData(colName, o);

                            /*
                             * The parameter index is advanced only for columns that still exist in the target table, since deleted
                             * columns have no INSERT parameter.
                             */
                            if (!isColumnDeletedFromTable(targetTableName, colName)) {
                                insertParameterIndex = setPreparedStatementParameter(ps, insertParameterIndex, toColumnDef, o);
                            }

                        } // End for loop for each valid column definition

                        // When batching is not allowed, the row is bound but never added or
                        // executed here.
                        if (isOKToBatchPreparedStatement()) {
                            ps.addBatch();
                            ++currPreparedStatementCount;

                            /*
                             * Check if it is OK to process the batch insert statements.
                             */
                            if (currPreparedStatementCount == numInsertRowsPerBatch) {
                                // Flushes each full batch; the remainder is flushed after the
                                // record loop.
                                totalNumRecordsInserted += executeBatchUpdate(ps, targetTableDefinition);
                                currPreparedStatementCount = 0;
                            }
                        }
                    } // End of the records for source table definition

                    /*
                     * Process any remaining INSERT statements.
                     */
                    if (0 < currPreparedStatementCount) {
                        totalNumRecordsInserted += executeBatchUpdate(ps, targetTableDefinition);
                    }

                    // Closed only for archives that have records; empty archives are closed by the
                    // finally block only if they were the last one.
                    CloseUtil.close(tableArchiveInfo);
                } // End if source archive has records
            } // End for each table archive

        } catch (final SQLException e) {
            throw newSQLDbExceptionForTable(e, targetTableName);
        } finally {
            CloseUtil.close(tableArchiveInfo);
            SQLUtil.closeStatement(ps);
            if (setIdentityInsertOnIsActive) {
                // Identity insert is switched off before the connection closes, since it is
                // session state.
                setIdentityInsertOn(conn, targetTableName, false);
            }
            SQLUtil.closeConnection(conn);
        }

        importSummary.putTableRecordCount(targetTableName, totalNumRecordsInserted);

        return totalNumRecordsInserted;
    }

}
