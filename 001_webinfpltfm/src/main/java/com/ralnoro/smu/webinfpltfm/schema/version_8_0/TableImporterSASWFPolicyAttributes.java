package com.ralnoro.smu.webinfpltfm.schema.version_8_0;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableArchiveInfo;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.smu.webinfpltfm.wip.ZIPStrategyInterface;
import com.ralnoro.util.UsageVersion;

import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Imports SAS_WF_POLICY_ATTRIBUTE, tagging rows from pre-VERSION_6_0_0 sources as attributes
 * (TYPE_NO 1), and then refreshes the REAL_ID key generator.
 */
public class TableImporterSASWFPolicyAttributes extends WorkFlowKeyGenDefaultTableImporter
{
    /**
     * SAS_WF_POLICY_METADATA and SAS_WF_POLICY_ATTRIBUTE were consolidated into
     * SAS_WF_POLICY_ATTRIBUTE in 9.4. This means that the source schema version must be
     * considered when processing SAS_WF_POLICY_ATTRIBUTE tables.
     */
    private static final String [] TARGET_COLUMN_NAMES = {"REAL_ID", "POLICY_ID", "VALUE_TXT", "NAME_NM", "TYPE_NO"};
    /**
     * Written into TYPE_NO of every row inserted by insertRecords; value 2 is used for rows
     * converted from metadata.
     */
    private static final int TYPE_NO = 1; // 1=attribute, 2=metadata


    public long processTable(String sourceTableName, ImportSummary summary) throws DbException
    {
        long numRows = 0;

        ImportProfile profile = getImportProfile();
        final UsageVersion sourceSchemaVersion = profile.getSourceSchemaVersion();
        // Pre-VERSION_6_0_0 sources lack TYPE_NO and use independent ids, so their rows are
        // rewritten by insertRecords.
        if (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_6_0_0) < 0)
        {
            numRows = insertRecords(sourceTableName, summary);
        }
        else
        {
            numRows = super.processTable(sourceTableName, summary);
        }

        // Runs after either import path so the sasapp/wfpolicyattr key generator starts above
        // every REAL_ID now in the table.
        Connection connection = null;
        try
        {
            connection = getConnection();
            updateWorkflowKeyGenValues(connection, "sasapp/wfpolicyattr", "SAS_WF_POLICY_ATTRIBUTE", "REAL_ID");
        }
        finally
        {
            SQLUtil.closeConnection(connection);
        }

        return numRows;
    }

    /**
     * Copies records from the source database, into the
     * table <B>SAS_WF_POLICY_ATTRIBUTE</B> of the target database.<br>
     * <br>
     * @param sourceTableName name of the table from which records should be read
     * @param summary object to which record counts should be written
     * @return number of records written to the target database
     * @throws DbException when an error occurs accessing the database or reading source archive data
     */
    private long insertRecords(final String sourceTableName, final ImportSummary summary) throws DbException
    {
        long numInserted = 0;
        String targetTableName = sourceTableName;

        PreparedStatement psInsert = null;
        ColumnDefinition toColumnDefinition = null;
        boolean isAutoIncrementIdentity = false;
        TableArchiveInfo tableArchiveInfo = null;
        Connection connection = null;

        try {
            // Determine the columns to write to.
            final List<String> targetColumnNames = Arrays.asList(TARGET_COLUMN_NAMES);
            final int numColumns = targetColumnNames.size();
            final Map<String, Integer> targetColumnNameMap = new HashMap<>(numColumns);
            // Maps each target column to its 1-based parameter index. For example, POLICY_ID is 2
            // and TYPE_NO is 5.
            for (int i = 0; i < numColumns; i++) {
                String targetColumnName = targetColumnNames.get(i).toUpperCase(Locale.US);
                targetColumnNameMap.put(targetColumnName, i + 1);
            }
            final Integer psIndexTypeNo = targetColumnNameMap.get("TYPE_NO"); // Used with 'From' schema versions before 94.
            final Integer psIndexRealID = targetColumnNameMap.get("REAL_ID"); // Used with 'From' schema versions before 94.

            // Get info for target table.
            ImportProfile importProfile = getImportProfile();
            UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();
            // Always true here, because processTable only calls this method for sources older than
            // VERSION_6_0_0.
            final boolean isSourceSchemaVersionBefore94 = sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_6_0_0) < 0; // 'From' schema is before 94.
            ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy(); // Strategy for reading archive.
            // Setup for write to target database.
            TableDefinition srcTableDefinition = null;
            TableDefinition targetTableDefinition = null;
            Map<String, ColumnDefinition> toColumnDefinitionsMap = null;
            ObjectInputStream ois;
            // Counts rows across all archive parts, so record logging keeps numbering from one
            // part to the next.
            long tableRow=0;
            int batchSize = getNumStatementsPerBatch();

            // Get the TableDefinition from the import profile.
            targetTableDefinition = importProfile.getTableDefinition("SAS_WF_POLICY_ATTRIBUTE");
            targetTableName = targetTableDefinition.getTableName();
            long nextId = -1;
            List<TableArchiveInfo> tableArchiveList = zipStrategy.getTableArchiveList(sourceTableName);
            for (TableArchiveInfo nextTableArchiveInfo : tableArchiveList) {
                tableArchiveInfo = nextTableArchiveInfo;
                final long tableRecordCount = tableArchiveInfo.getRecordCount();
                // Parts with no records are skipped entirely, and no stream is opened for them.
                if (0 < tableRecordCount) {
                    zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
                    ois = tableArchiveInfo.getObjectInputStream();

                    // Only the part with index 0 carries the table definition, and the connection,
                    // statement and starting id are set up once from it. This assumes that part
                    // holds records.
                    if (0 == tableArchiveInfo.getIndex()) {
                        srcTableDefinition = getTableDefinition(ois, false);

                        connection = getConnection();
                        // The return value is remembered so that identity insert is switched off
                        // in finally only if this call switched it on.
                        isAutoIncrementIdentity = setIdentityInsertOn(connection, targetTableName, true);
                        psInsert = connection.prepareStatement(getSQLPreparedStatementForTableDefinition(targetTableDefinition, targetColumnNames));
                        toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();
                        // This is the first REAL_ID to assign. Each inserted row takes the next
                        // one, e.g. 500, 501, 502.
                        nextId = getNextId(connection, targetTableName, "REAL_ID");
                    }

                    ois = getObjectInputStreamFromTableArchive(tableArchiveInfo);
                    // Process the data in this table of the ZIP file.
                    int numBatchStatements = 0;
                    // Every source column must be read, even unmapped ones, to keep the object
                    // stream aligned on the next record.
                    for (int iTable = 0; iTable < tableRecordCount; iTable++) {
                        tableRow++;
                        logRecord(tableRow);

                        // Read data for the new SAS_WF_POLICY_ATTRIBUTE record.
                        for (ColumnDefinition srcColumnDefinition : srcTableDefinition.getColumnDefinitions()) {
                            // Get the 'from' info.
                            final String fromColumnName = srcColumnDefinition.getColumnName().toUpperCase(Locale.US);

                            // Get the 'to' info.
                            toColumnDefinition = toColumnDefinitionsMap.get(fromColumnName);

                            // Read the column data from the ObjectInputStream.
                            final Object columnData = readColumnDataFromObjectInput(srcColumnDefinition, ois);

                            // Set the data in the prepared statement.
                            // Only columns that are among the target columns are written.
                            final Integer indexInteger = targetColumnNameMap.get(fromColumnName);
                            if (null != indexInteger) {
                                final int index = indexInteger.intValue();
                                logData(fromColumnName, columnData);
                                setPreparedStatementParameter(psInsert, index, toColumnDefinition, columnData);
                            }
                        }

                        // Specify that the new record is an Attribute, instead of Meta Data.
                        if (null != psIndexTypeNo) {
                            psInsert.setInt(psIndexTypeNo.intValue(), TYPE_NO);
                        }
                        // The source REAL_ID is replaced with a fresh target id, so these rows
                        // cannot collide with ids already in the target table.
                        if (isSourceSchemaVersionBefore94) {
                            psInsert.setLong(psIndexRealID.intValue(), nextId++);
                        }
                        // When batching is not allowed, the row is never added or executed here,
                        // and numInserted stays unchanged for it.
                        if (isOKToBatchPreparedStatement()) {
                            psInsert.addBatch();
                            numBatchStatements++;
                            // Flushes every batchSize rows, and any remainder is flushed after the
                            // part's loop ends.
                            if (numBatchStatements == batchSize) {
                                numInserted += executeBatchUpdate(psInsert, targetTableDefinition);
                                numBatchStatements = 0;
                            }
                        }

                    } // End for (int iTable = 0; iTable < tableRecordCount; iTable++) {

                    // Insert the remaining batch.
                    if (0 < numBatchStatements) {
                        numInserted += executeBatchUpdate(psInsert, targetTableDefinition);
                    }

                    // Closes each part once it is finished; finally closes it again in case an
                    // error stopped the loop partway.
                    CloseUtil.close(tableArchiveInfo);
                }
            }
        }
        catch (final SQLException ex)
        {
            throw newSQLDbExceptionForTable(ex, targetTableName);
        }
        finally
        {
            SQLUtil.closeStatement(psInsert);
            CloseUtil.close(tableArchiveInfo);
            // Identity insert is switched off before the connection closes, because the setting
            // applies to that session.
            if (isAutoIncrementIdentity)
            {
                setIdentityInsertOn(connection, targetTableName, false);
            }
            SQLUtil.closeConnection(connection);
        }

        // Save the results
        summary.putTableRecordCount(targetTableName, numInserted);

        return numInserted;
    }

}
