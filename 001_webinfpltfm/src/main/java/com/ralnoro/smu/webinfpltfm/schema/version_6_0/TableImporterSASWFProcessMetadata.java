/*
 * Copies rows from the archived SAS_WF_PROCESS_METADATA table into SAS_WF_PROCESS_ATTRIBUTE, the
 * same target the attribute importer fills. TYPE_NO is set to 2, and the source VALUE_TXT column
 * is written to LARGE_VALUE_TXT. processTable sets up the connection, identity insert, INSERT
 * statement and a parameter map keyed by source column names once, on the archive with index 0,
 * and reuses them for later archives. Each record's columns are read in source order, the mapped
 * ones are bound, and rows are batched and flushed by the configured batch size. resetIdentityID
 * resets the target table's identity when the source schema predates 6.0.0.
 */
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A TableImporterSASWFProcessMetadata populates the SAS_WF_PROCESS_ATTRIBUTE table.
 * <p>
 * The source VALUE_TXT column is written to LARGE_VALUE_TXT. ARCH_INS_DTTM, CHG_DTTM, INS_DTTM, and UUID columns are not set.
 * </p>
 * 
 */
public class TableImporterSASWFProcessMetadata extends AbstractTableImporter {

    /**
     * Order fixes the INSERT parameters: PROCESS_ID 1, LARGE_VALUE_TXT 2, NAME_NM 3, TYPE_NO 4,
     * and the same list builds the INSERT SQL.
     */
    private static final String[] TARGET_COLUMN_NAMES = { "PROCESS_ID", "LARGE_VALUE_TXT", "NAME_NM", "TYPE_NO" };

    // TYPE_NO value written for rows imported from SAS_WF_PROCESS_METADATA.
    private static final int TYPE_NO = 2;

    @Override
    public long processTable(final String tableNameIn, final ImportSummary importSummary) throws DbException {
        // Checks the requested name against SAS_WF_PROCESS_METADATA before anything is opened.
        verifyImporterSupportsTable("SAS_WF_PROCESS_METADATA", tableNameIn);

        long totalNumRecordsInserted = 0L;
        // Starts as the requested name so errors and the summary have a name if setup never runs;
        // setup swaps in the target definition's name.
        String targetTableName = tableNameIn;
        PreparedStatement ps = null;
        // Lets the finally block undo identity insert only when this call enabled it.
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
            TableDefinition srcTableDefinition = null;
            TableDefinition targetTableDefinition = null;
            Map<String, ColumnDefinition> toColumnDefinitionsMap = null;
            // Counts across all archives, so logged record numbers do not restart per archive.
            long recordIndex = 0L;
            final int numInsertRowsPerBatch = getNumStatementsPerBatch();
            Map<String, Integer> targetColumnNameMap = Collections.emptyMap();

            for (final TableArchiveInfo nextTableArchiveInfo : zipStrategy.getTableArchiveList(tableNameIn)) {
                tableArchiveInfo = nextTableArchiveInfo;
                final long numRecords = tableArchiveInfo.getRecordCount();
                if (0L < numRecords) {

                    // Open the ObjectInputStream for the current archive.
                    zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
                    ObjectInputStream in = tableArchiveInfo.getObjectInputStream();

                    // Setup happens only for index 0, and later archives rely on the statement,
                    // maps and source definition it leaves behind.
                    if (0 == tableArchiveInfo.getIndex()) {
                        srcTableDefinition = getTableDefinition(in, false);

                        // Set up the INSERT SQL for the target table.
                        targetTableDefinition = importProfile.getTableDefinition("SAS_WF_PROCESS_ATTRIBUTE");
                        targetTableName = targetTableDefinition.getTableName();

                        conn = getConnection();
                        setIdentityInsertOnIsActive = setIdentityInsertOn(conn, targetTableName, true);

                        toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();

                        final List<String> targetColumnNameList = Arrays.asList(TARGET_COLUMN_NAMES);
                        ps = conn.prepareStatement(getSQLPreparedStatementForTableDefinition(targetTableDefinition,
                                targetColumnNameList));

                        // Prepared statement parameters are 1-based, hence the pre-increment.
                        int preparedStatementParameter = 0;
                        final int arrayLength = targetColumnNameList.size();
                        targetColumnNameMap = new HashMap<String, Integer>(arrayLength);
                        for (int n = 0; n < arrayLength; ++n) {
                            final String aColumnName = targetColumnNameList.get(n).toUpperCase(Locale.US);
                            // The map is keyed by source names, so LARGE_VALUE_TXT's parameter 2
                            // is stored under VALUE_TXT, the name the record loop looks up. The
                            // resulting map is PROCESS_ID 1, VALUE_TXT 2, NAME_NM 3 and TYPE_NO 4,
                            // and no LARGE_VALUE_TXT key exists.
                            if ("LARGE_VALUE_TXT".equalsIgnoreCase(aColumnName)) {
                                targetColumnNameMap.put("VALUE_TXT", ++preparedStatementParameter);
                            } else {
                                targetColumnNameMap.put(targetColumnNameList.get(n).toUpperCase(Locale.US),
                                        ++preparedStatementParameter);
                            }
                        }
                    }

                    // Open a new InputStream for the current archive.
                    in = getObjectInputStreamFromTableArchive(tableArchiveInfo);
                    int currPreparedStatementCount = 0;

                    for (int index = 0; index < numRecords; ++index) {
                        ++recordIndex;

                        logRecord(recordIndex);

                        // Every source column is read even when unmapped, because the stream is
                        // sequential and a skipped read would shift the later columns.
                        for (final ColumnDefinition srcColumnDef : srcTableDefinition.getColumnDefinitions()) {
                            ColumnDefinition toColumnDef = null;

                            final String srcColumnName = srcColumnDef.getColumnName();

                            // The source VALUE_TXT value is bound using the LARGE_VALUE_TXT column
                            // definition, so its conversion follows the target column it lands in.
                            if ("VALUE_TXT".equalsIgnoreCase(srcColumnName)) {
                                toColumnDef = toColumnDefinitionsMap.get("LARGE_VALUE_TXT".toUpperCase(Locale.US));
                            } else {
                                // Null for source columns absent from the target, and it is used
                                // only when the column also has a parameter.
                                toColumnDef = toColumnDefinitionsMap.get(srcColumnName.toUpperCase(Locale.US));
                            }

                            // Read the data from the ObjectInputStream and log it.
                            final Object o = readColumnDataFromObjectInput(srcColumnDef, in);
                            // VALUE_TXT finds parameter 2 here through the renamed key, while
                            // columns outside the map are read and dropped without logging.
                            final Integer preparedStatementParameter = targetColumnNameMap.get(srcColumnName.toUpperCase(Locale.US));
                            if (null != preparedStatementParameter) {

                                logData(srcColumnName, o);

                                setPreparedStatementParameter(ps, preparedStatementParameter, toColumnDef, o);
                            }
                        }
                        // Bound after the source columns, so the constant replaces any source
                        // TYPE_NO value in parameter 4.
                        final Integer preparedStatementParameter = targetColumnNameMap.get("TYPE_NO");
                        if (null != preparedStatementParameter) {
                            ps.setInt(preparedStatementParameter, TYPE_NO);
                        }

                        // With a batch size of 500 and 1,200 records, batches execute after rows
                        // 500 and 1,000, and the last 200 are flushed after the loop.
                        if (isOKToBatchPreparedStatement()) {
                            ps.addBatch();
                            ++currPreparedStatementCount;

                            /*
                             * Check if it is OK to process the batch insert statements.
                             */
                            if (currPreparedStatementCount == numInsertRowsPerBatch) {
                                totalNumRecordsInserted += executeBatchUpdate(ps, targetTableDefinition);
                                currPreparedStatementCount = 0;
                            }
                        }

                    } // End of the records for source table definition

                    /*
                     * Process any remaining INSERT statements.
                     */
                    if (0 < currPreparedStatementCount) {
                        // The counter is per archive, so each archive's leftover rows are flushed
                        // before the next archive reuses the statement.
                        totalNumRecordsInserted += executeBatchUpdate(ps, targetTableDefinition);
                    }

                } // End if source archive has records

                // The finally block closes the last archive again, covering an exception partway
                // through.
                CloseUtil.close(tableArchiveInfo);
            } // End for each table archive

        } catch (final SQLException e) {
            // The wrapped exception names the target table once setup has run, otherwise the
            // requested table.
            throw newSQLDbExceptionForTable(e, targetTableName);
        } finally {
            CloseUtil.close(tableArchiveInfo);
            SQLUtil.closeStatement(ps);
            if (setIdentityInsertOnIsActive) {
                // Identity insert is turned off on the connection before it is closed, since the
                // call needs that connection.
                setIdentityInsertOn(conn, targetTableName, false);
            }
            SQLUtil.closeConnection(conn);
        }

        // Files the count under the target definition's name after setup, so this importer and the
        // attribute importer report under the same target name.
        importSummary.putTableRecordCount(targetTableName, totalNumRecordsInserted);

        return totalNumRecordsInserted;
    }

    @Override
    public void resetIdentityID(final Connection conn, final TableDefinition tableDefinition) throws DbException {
        final ImportProfile importProfile = getImportProfile();

        // A positive compareTo means VERSION_6_0_0 sorts after the source version, so an older
        // source resets SAS_WF_PROCESS_ATTRIBUTE's identity and a newer one resets the definition
        // passed in.
        if (0 < WIPDbSchemaVersions.VERSION_6_0_0.compareTo(importProfile.getSourceSchemaVersion())) {
            /*
             * Get the TableDefinition for the target.
             */
            final TableDefinition targetTableDefinition = importProfile.getTableDefinition("SAS_WF_PROCESS_ATTRIBUTE");
            super.resetIdentityID(conn, targetTableDefinition);
        } else {
            super.resetIdentityID(conn, tableDefinition);
        }

    }

}
