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
 * Imports operand metadata into SAS_WF_OPERAND_ATTRIBUTE, tagging each row with TYPE_NO 2, and
 * then refreshes the workflow key generator for REAL_ID.
 */
public class TableImporterSASWFOperandMetadata extends WorkFlowKeyGenDefaultTableImporter
{
    /**
     * The SAS_WF_OPERAND_METADATA table was collapsed into the SAS_WF_OPERAND_ATTRIBUTE table
     * in WIP schema version 94, so database schema versions requires specific handling.
     */
    private static final String [] TARGET_COLUMN_NAMES = {"REAL_ID", "OPERAND_ID", "LARGE_VALUE_TXT", "NAME_NM", "TYPE_NO"};
    /**
     * Written into TYPE_NO of every row built by insertRecords so those rows can be told apart
     * from attribute rows (TYPE_NO 1).
     */
    private static final int TYPE_NO = 2; // 1=attribute, 2=metadata

    public TableImporterSASWFOperandMetadata()
    {
        // no-op
    }

    public long processTable(final String sourceTableName, final ImportSummary summary) throws DbException
    {
        long numRows = 0;

        ImportProfile profile = getImportProfile();
        final UsageVersion sourceSchemaVersion = profile.getSourceSchemaVersion();
        // Sources older than VERSION_6_0_0 still hold a separate metadata table, so their rows are
        // collapsed by hand; newer sources go through the default importer.
        if (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_6_0_0) < 0)
        {
            numRows = insertRecords(sourceTableName, summary);
        }
        else
        {
            numRows = super.processTable(sourceTableName, summary);
        }

        // Runs after either import path so the key generator for sasapp/wfoperandattr starts past
        // every REAL_ID now present in SAS_WF_OPERAND_ATTRIBUTE.
        Connection connection = null;
        try
        {
            connection = getConnection();
            updateWorkflowKeyGenValues(connection, "sasapp/wfoperandattr", "SAS_WF_OPERAND_ATTRIBUTE", "REAL_ID");
        }
        finally
        {
            SQLUtil.closeConnection(connection);
        }

        return numRows;
    }

    /**
     * Collapses operand metadata records from the source DB (A.K.A. the "From" database) into operand attribute records
     * and inserts the records into the target DB (A.K.A. the "To" database).<br>
     * <br>
     * @param sourceTableName   name of the table from which operand metadata records should be read; if no
     * operand metadata records exist in the archive for this table, nothing is inserted
     * @param summary   the import summary into which this method adds insert counts upon success
     * @return  the total number of records inserted
     * @throws DbException when an error occurs accessing the database or reading source archive data
     */
    private long insertRecords(final String sourceTableName, final ImportSummary summary) throws DbException
    {
        // Fails unless the source table is SAS_WF_OPERAND_METADATA, because the column mapping
        // below only fits that table.
        verifyImporterSupportsTable("SAS_WF_OPERAND_METADATA", sourceTableName);

        long numInserted = 0;
        // Holds the source name until the target definition is read, so an early SQLException
        // still reports a table name.
        String targetTableName = sourceTableName;

        PreparedStatement psInsert = null;
        boolean isAutoIncrementIdentity = false;
        TableArchiveInfo tableArchiveInfo = null;
        Connection connection = null;

        try {

            // Determine the columns to write to.
            final List<String> targetColumnNames = Arrays.asList(TARGET_COLUMN_NAMES);
            final int numColumns = targetColumnNames.size();
            final Map<String, Integer> targetColumnNameMap = new HashMap<>(numColumns);
            // Maps each target column to its 1-based parameter index. For example, REAL_ID is 1
            // and TYPE_NO is 5.
            for (int i = 0; i < numColumns; i++) {
                String targetColumnName = targetColumnNames.get(i).toUpperCase(Locale.US);
                // LARGE_VALUE_TXT is keyed as VALUE_TXT, so a source column named VALUE_TXT fills
                // parameter 3 (LARGE_VALUE_TXT in the target).
                if ("LARGE_VALUE_TXT".equalsIgnoreCase(targetColumnName)) {
                    targetColumnName = "VALUE_TXT";
                }
                targetColumnNameMap.put(targetColumnName, i + 1);
            }
            final UsageVersion sourceSchemaVersion = getImportProfile().getSourceSchemaVersion();
            // Always true here, because processTable only calls this method for sources older than
            // VERSION_6_0_0.
            final boolean isSourceSchemaVersionBefore94 = sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_6_0_0) < 0;
            ZIPStrategyInterface zipStrategy = getImportProfile().getZIPStrategy();


            // Setup for writing operand attribute records to the "To" database.
            TableDefinition toTableDefinition = getImportProfile().getTableDefinition("SAS_WF_OPERAND_ATTRIBUTE");
            // Rows go to SAS_WF_OPERAND_ATTRIBUTE, so summary counts and error messages use that
            // table's name from here on.
            targetTableName = toTableDefinition.getTableName();
            Map<String, ColumnDefinition> toColumnDefinitionsMap = null;

            // Read operand metadata records from the "From" database and write operand attribute records to the "To" database.
            TableDefinition fromTableDefinition = null;
            // Counts rows across all archive parts, so record logging keeps numbering from one
            // part to the next.
            long tableRow = 0;
            long nextId = -1;
            int batchSize = getNumStatementsPerBatch();
            List<TableArchiveInfo> tableArchiveList = zipStrategy.getTableArchiveList(sourceTableName);
            for (TableArchiveInfo nextTableArchiveInfo : tableArchiveList)
            {
                tableArchiveInfo = nextTableArchiveInfo;
                final long tableRecordCount = tableArchiveInfo.getRecordCount();
                // Parts with no records are skipped entirely, and no stream is opened for them.
                if (0 < tableRecordCount)
                {
                    zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
                    ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();

                    // Get info needed for reading operand metadata records; do once.
                    if (0 == tableArchiveInfo.getIndex())
                    {
                        // Read table definition from ZIP file.
                        fromTableDefinition = getTableDefinition(objectInputStream, false);

                        // Get info needed for writing operand attribute records.
                        connection = getConnection();
                        // The return value is remembered so that identity insert is switched off
                        // in finally only if this call switched it on.
                        isAutoIncrementIdentity = setIdentityInsertOn(connection, targetTableName, true);
                        psInsert = connection.prepareStatement(getSQLPreparedStatementForTableDefinition(toTableDefinition, targetColumnNames));
                        toColumnDefinitionsMap = toTableDefinition.getColumnDefinitionMap();
                        // This is the first REAL_ID to assign. Each inserted row takes the next
                        // one, e.g. 500, 501, 502.
                        nextId = getNextId(connection, targetTableName, "REAL_ID");
                    }

                    // The stream is re-fetched after the definition may have been read, so record
                    // reading continues from the current stream position.
                    objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);

                    // Process the data in this table of the ZIP file.
                    int numBatchStatements = 0;
                    // Every column of a record must be read, even unmapped ones, to keep the
                    // object stream aligned on the next value.
                    for (int iTable = 0; iTable < tableRecordCount; iTable++)
                    {
                        tableRow++;
                        logRecord(tableRow);

                        // Read data for the operand metadata record.
                        for (ColumnDefinition fromColumnDefinition : fromTableDefinition.getColumnDefinitions())
                        {
                            // Get the 'from' info.
                            String fromColumnName = fromColumnDefinition.getColumnName();
                            // Get the 'to' info.
                            final ColumnDefinition toColumnDefinition = toColumnDefinitionsMap.get(fromColumnName.toUpperCase(Locale.US));

                            // Read the column data from the ObjectInputStream.
                            final Object columnData = readColumnDataFromObjectInput(fromColumnDefinition, objectInputStream);

                            // Write the data
                            final Integer indexInteger = targetColumnNameMap.get(fromColumnName.toUpperCase(Locale.US));
                            // Source columns with no target index are read but not written.
                            if (null != indexInteger)
                            {
                                final int index = indexInteger.intValue();
                                logData(fromColumnName, columnData);
                                setPreparedStatementParameter(psInsert, index, toColumnDefinition, columnData);
                            }
                        }

                        // Mark the new record in the target table (SAS_WF_OPERAND_ATTRIBUTE) as metadata.
                        final Integer indexInteger = targetColumnNameMap.get("TYPE_NO");
                        if (null != indexInteger)
                        {
                            final int index = indexInteger.intValue();
                            psInsert.setInt(index, TYPE_NO);
                        }
                        // The source REAL_ID (if any) is replaced with a fresh target id, so
                        // collapsed rows cannot collide with existing attribute ids.
                        if (isSourceSchemaVersionBefore94)
                        {
                            psInsert.setLong(targetColumnNameMap.get("REAL_ID").intValue(), nextId++);
                        }
                        // When batching is not allowed, the row is never added or executed here,
                        // and numInserted stays unchanged for it.
                        if (isOKToBatchPreparedStatement())
                        {
                            psInsert.addBatch();
                            numBatchStatements++;
                            // Flushes every batchSize rows. For example, with a batchSize of 100,
                            // 250 rows give flushes of 100, 100 and then the remaining 50.
                            if (numBatchStatements == batchSize)
                            {
                                numInserted += executeBatchUpdate(psInsert, toTableDefinition);
                                numBatchStatements = 0;
                            }
                        }

                    } // End of for (int iTable = 0; iTable < tableRecordCount; iTable++)

                    // Insert the remaining batch.
                    if (0 < numBatchStatements)
                    {
                        numInserted += executeBatchUpdate(psInsert, toTableDefinition);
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
