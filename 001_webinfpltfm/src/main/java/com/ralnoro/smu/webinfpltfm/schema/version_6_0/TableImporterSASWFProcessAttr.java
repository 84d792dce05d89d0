/*
 * Copies rows from the archived SAS_WF_PROCESS_ATTR table into SAS_WF_PROCESS_ATTRIBUTE. Only
 * PROCESS_ID, VALUE_TXT and NAME_NM are taken from the source, and TYPE_NO is set to the constant
 * 1. processTable walks the table's archives in order, and the archive with index 0 triggers
 * one-time setup of the connection, identity insert, INSERT statement and column-to-parameter map,
 * which every later archive reuses. Each record is read column by column, bound where mapped, and
 * rows are batched and flushed by the configured batch size. resetIdentityID picks which table's
 * identity to reset from the source schema version.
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
 * A TableImporterSASWFProcessAttr populates the SAS_WF_PROCESS_ATTRIBUTE table.
 * <p>
 * ARCH_INS_DTTM, CHG_DTTM, INS_DTTM, and UUID columns are not set.
 * </p>
 * 
 */
public class TableImporterSASWFProcessAttr extends AbstractTableImporter {

    /**
     * The parameter map is built from this same order, and the same list drives the INSERT SQL, so
     * PROCESS_ID gets 1, VALUE_TXT 2, NAME_NM 3 and TYPE_NO 4.
     */
    private static final String[] TARGET_COLUMN_NAMES = { "PROCESS_ID", "VALUE_TXT", "NAME_NM", "TYPE_NO" };

    // TYPE_NO value written for rows imported from SAS_WF_PROCESS_ATTR.
    private static final int TYPE_NO = 1;

    @Override
    public long processTable(final String tableNameIn, final ImportSummary importSummary) throws DbException {
        verifyImporterSupportsTable("SAS_WF_PROCESS_ATTR", tableNameIn);

        long totalNumRecordsInserted = 0L;
        // Starts as the requested name so the catch block and the summary have a name even if
        // setup never runs; setup replaces it with the target definition's name.
        String targetTableName = tableNameIn;
        PreparedStatement ps = null;
        // Lets the finally block turn identity insert off only when this call turned it on.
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
            // Counts across all archives, so logged record numbers keep rising from one archive to
            // the next.
            long recordIndex = 0L;
            final int numInsertRowsPerBatch = getNumStatementsPerBatch();
            Map<String, Integer> targetColumnNameMap = Collections.emptyMap();

            for (final TableArchiveInfo nextTableArchiveInfo : zipStrategy.getTableArchiveList(tableNameIn)) {
                tableArchiveInfo = nextTableArchiveInfo;
                final long numRecords = tableArchiveInfo.getRecordCount();
                if (0L < numRecords) {

                    zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
                    ObjectInputStream in = tableArchiveInfo.getObjectInputStream();

                    // Setup is tied to index 0, and later archives assume the statement, maps and
                    // source definition already exist.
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
                            // Keys are upper-cased with Locale.US to match the upper-cased source
                            // column names looked up for each record.
                            targetColumnNameMap.put(targetColumnNameList.get(n).toUpperCase(Locale.US),
                                    ++preparedStatementParameter);
                        }
                    }

                    // Open a new InputStream for the current archive.
                    in = getObjectInputStreamFromTableArchive(tableArchiveInfo);
                    int currPreparedStatementCount = 0;

                    for (int index = 0; index < numRecords; ++index) {
                        ++recordIndex;

                        logRecord(recordIndex);

                        // Every source column is read, mapped or not, because the stream is
                        // sequential and skipping a read would misalign the later columns.
                        for (final ColumnDefinition srcColumnDef : srcTableDefinition.getColumnDefinitions()) {

                            final String srcColumnName = srcColumnDef.getColumnName();

                            // Null for source columns absent from the target, and it is used only
                            // when the column also has a parameter.
                            final ColumnDefinition toColumnDef = toColumnDefinitionsMap.get(srcColumnName.toUpperCase(Locale.US));

                            // Read the data from the ObjectInputStream and log it.
                            final Object o = readColumnDataFromObjectInput(srcColumnDef, in);
                            // Source columns outside the four target names get no parameter, so
                            // their values are read and dropped without logging.
                            final Integer preparedStatementParameter = targetColumnNameMap.get(srcColumnName.toUpperCase(Locale.US));
                            if (null != preparedStatementParameter) {

                                logData(srcColumnName, o);

                                setPreparedStatementParameter(ps, preparedStatementParameter, toColumnDef, o);
                            }
                        }
                        // Bound after the source columns, so the constant replaces any value a
                        // source TYPE_NO column put in parameter 4.
                        final Integer preparedStatementParameter = targetColumnNameMap.get("TYPE_NO");
                        if (null != preparedStatementParameter) {
                            ps.setInt(preparedStatementParameter, TYPE_NO);
                        }

                        // With a batch size of 500 and 1,200 records, batches run after rows 500
                        // and 1,000, and the remaining 200 are flushed after the loop.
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
                        // The counter is per archive, so leftover rows are flushed before the
                        // shared statement moves on to the next archive.
                        totalNumRecordsInserted += executeBatchUpdate(ps, targetTableDefinition);
                    }

                } // End if source archive has records

                // The finally block closes the last archive again, which covers an exception
                // partway through an archive.
                CloseUtil.close(tableArchiveInfo);
            } // End for each table archive

        } catch (final SQLException e) {
            throw newSQLDbExceptionForTable(e, targetTableName);
        } finally {
            CloseUtil.close(tableArchiveInfo);
            SQLUtil.closeStatement(ps);
            // Identity insert is switched off on the connection before it is closed, since the
            // call needs that connection.
            if (setIdentityInsertOnIsActive) {
                setIdentityInsertOn(conn, targetTableName, false);
            }
            SQLUtil.closeConnection(conn);
        }

        // The count is filed under the target definition's name once setup has run, otherwise
        // under the requested name.
        importSummary.putTableRecordCount(targetTableName, totalNumRecordsInserted);

        return totalNumRecordsInserted;
    }

    @Override
    public void resetIdentityID(final Connection conn, final TableDefinition tableDefinition) throws DbException {
        final ImportProfile importProfile = getImportProfile();

        // compareTo is positive when VERSION_6_0_0 sorts after the source version, that is, when
        // the source schema is older. In that case the reset targets SAS_WF_PROCESS_ATTRIBUTE, and
        // otherwise it targets the definition passed in.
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
