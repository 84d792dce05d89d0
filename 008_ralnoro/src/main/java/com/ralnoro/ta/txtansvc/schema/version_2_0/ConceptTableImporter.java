/*
 * Copies the rows of a CONCEPT table from one or more archive instances into the version 2.0
 * target table. processTable checks the table name, opens a connection and prepares a single
 * insert statement over the fixed column list. It then walks the archive instances in turn,
 * reading the source table definition from the instance with index 0 and then reading each record
 * column by column in the order that definition gives. For each record it binds the matching
 * columns and fills the two new columns with fixed values, sends the rows in batches and commits
 * once at the end. The inserted count goes into the import summary.
 */
package com.ralnoro.ta.txtansvc.schema.version_2_0;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableArchiveInfo;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.wip.DefaultTableImporter;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.smu.webinfpltfm.wip.ZIPStrategyInterface;

import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Concept table importer for schema version 2.0
 */
public class ConceptTableImporter extends DefaultTableImporter {

    //
    // --- Constants ---
    //

    /** Import table name. */
    public static final String CONCEPT_TABLE_NAME = "CONCEPT";

    /** Import table column names. */
    private static final List<String> CONCEPT_COLUMN_NAMES = new ArrayList<String>();

    /** Column name in concept table definition. */
    private static final String HAS_INVALID_CHILD_COLUMN_NAME = "HAS_INVALID_CHILD";

    /** Column name in the concept table definition. */
    private static final String NUM_DOCUMENTS_COLUMN_NAME = "NUM_DOCUMENTS";

    static {

        // The order of this list sets the parameter positions: a column's JDBC index is its list
        // position plus one, so ID is 1, HAS_INVALID_CHILD is 4, NUM_DOCUMENTS is 6 and PROJECT_ID
        // is 14.
        CONCEPT_COLUMN_NAMES.add("ID");
        CONCEPT_COLUMN_NAMES.add("CASE_INSENSITIVE");
        CONCEPT_COLUMN_NAMES.add("ENABLED");
        CONCEPT_COLUMN_NAMES.add(HAS_INVALID_CHILD_COLUMN_NAME);
        CONCEPT_COLUMN_NAMES.add("NAME");
        CONCEPT_COLUMN_NAMES.add(NUM_DOCUMENTS_COLUMN_NAME);
        CONCEPT_COLUMN_NAMES.add("PRE_DEFINED");
        CONCEPT_COLUMN_NAMES.add("PRIORITY");
        CONCEPT_COLUMN_NAMES.add("VALID");
        CONCEPT_COLUMN_NAMES.add("VALIDATION_MESSAGE");
        CONCEPT_COLUMN_NAMES.add("VALIDATION_NEEDED");
        CONCEPT_COLUMN_NAMES.add("VALUE");
        CONCEPT_COLUMN_NAMES.add("PARENT_ID");
        CONCEPT_COLUMN_NAMES.add("PROJECT_ID");
    }

    /** {@inheritDoc} */
    @Override
    public long processTable(final String tableName,
            final ImportSummary importSummary) throws DbException {

        // Verifying CONCEPT table can be processed...
        verifyImporterSupportsTable(CONCEPT_TABLE_NAME, tableName);

        // Only rows sent through executeBatchUpdate add to this total, and the total is the sum of
        // what that method returns.
        long numInsertedRows = 0;
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        // Declared outside the loop so that the finally block can close the current instance if
        // reading fails partway through.
        TableArchiveInfo tableArchiveInfo = null;

        try {

            connection = getConnection();
            final ImportProfile importProfile = getImportProfile();
            final ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();

            // Use the 2.0 table definition as our target.
            final TableDefinition targetTableDefinition = importProfile.getTableDefinition(CONCEPT_TABLE_NAME);
            final Map<String, ColumnDefinition> targetColumnDefinitionMap = targetTableDefinition.getColumnDefinitionMap();
            // One insert statement is reused for every record of every instance; each record
            // overwrites the parameters the previous one bound.
            preparedStatement = connection.prepareStatement(getSQLPreparedStatementForTableDefinition(targetTableDefinition, CONCEPT_COLUMN_NAMES));

            // Source table definition gets loaded from object input.
            TableDefinition srcTableDefinition = null;

            // Processing archive instances for table...
            for (final Iterator<TableArchiveInfo> archiveIterator =
                zipStrategy.getTableArchiveList(tableName).iterator(); archiveIterator.hasNext();) {

                tableArchiveInfo = archiveIterator.next();

                final long numRecords = tableArchiveInfo.getRecordCount();
                // An instance with no records is skipped completely, so no stream is opened for
                // it.
                if (numRecords > 0) {

                    zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
                    ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();

                    // load the "source" table definition from archive instance
                    // if index equals 0.
                    if (tableArchiveInfo.getIndex() == 0) {
                        // Only the index-0 instance supplies the definition, and later instances
                        // reuse it. If the index-0 instance is empty it is skipped, the definition
                        // stays null, and the next instance fails at the check below.
                        srcTableDefinition = getTableDefinition(objectInputStream, false);
                    }
                    if (null == srcTableDefinition) {
                        throw new DbException("Error, source table definition is not present in the input stream.");
                    }

                    // Get a NON-lazy concept ObjectInputStream
                    objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);

                    // PreparedStatement batch size counter...
                    int numBatchedStatements = 0;

                    // The record count comes from the archive info, not from the stream, so
                    // exactly that many records are read.
                    for (int recordIndex = 0; recordIndex < numRecords; recordIndex++) {

                        logRecord(recordIndex);

                        ColumnDefinition srcColumnDefinition = null;
                        ColumnDefinition targetColumnDefinition = null;

                        // Every source column is read, even one not in the target list, so that
                        // the stream stays aligned with the next column and the next record.
                        for (final Iterator<ColumnDefinition> srcColumnDefinitionIterator =
                            srcTableDefinition.getColumnDefinitions().iterator(); srcColumnDefinitionIterator.hasNext();) {

                            srcColumnDefinition = srcColumnDefinitionIterator.next();
                            // Locale.US keeps the upper-casing independent of the default locale,
                            // so names still match the upper-case entries in the list.
                            final String columnName = srcColumnDefinition.getColumnName().toUpperCase(Locale.US);
                            final Object data = readColumnDataFromObjectInput(srcColumnDefinition, objectInputStream);

                            // indexOf returns -1 for a name not in the list, which gives 0 here,
                            // and that column is dropped. NAME gives 4 + 1 = 5.
                            final int columnIndex = CONCEPT_COLUMN_NAMES.indexOf(columnName) + 1;
                            if (columnIndex > 0) {

                                logData(columnName, data);
                                targetColumnDefinition = targetColumnDefinitionMap.get(columnName);
                                setPreparedStatementParameter(preparedStatement, columnIndex, targetColumnDefinition, data);
                            }
                        }

                        // Dealing with new HAS_INVALID_CHILD column - set value
                        // to FALSE by default...
                        targetColumnDefinition = targetColumnDefinitionMap.get(HAS_INVALID_CHILD_COLUMN_NAME);
                        // Bound after the source columns, so these fixed values replace any value
                        // the source gave for the same columns.
                        setPreparedStatementParameter(preparedStatement, CONCEPT_COLUMN_NAMES.indexOf(HAS_INVALID_CHILD_COLUMN_NAME) + 1, targetColumnDefinition, false);

                        // Dealing with new NUM_DOCUMENTS column - set value
                        // to 0.
                        targetColumnDefinition = targetColumnDefinitionMap.get(NUM_DOCUMENTS_COLUMN_NAME);
                        setPreparedStatementParameter(preparedStatement, CONCEPT_COLUMN_NAMES.indexOf(NUM_DOCUMENTS_COLUMN_NAME) + 1, targetColumnDefinition, 0);

                        // When batching is not allowed, the bound record is neither added nor
                        // executed here, and it is not counted.
                        if (isOKToBatchPreparedStatement()) {

                            preparedStatement.addBatch();
                            numBatchedStatements++;

                            // With a batch size of 100 and 250 records, the batch is flushed twice
                            // inside the loop and the last 50 are sent below.
                            if (numBatchedStatements == getNumStatementsPerBatch()) {

                                numInsertedRows +=
                                    executeBatchUpdate(preparedStatement, targetTableDefinition);
                                numBatchedStatements = 0;
                            }
                        }
                    }

                    // Don't forget to push any non-empty batches...
                    if (numBatchedStatements > 0) {

                        numInsertedRows +=
                            executeBatchUpdate(preparedStatement, targetTableDefinition);
                    }
                    // The finally block also closes the last instance reached, so that instance
                    // may be closed twice.
                    CloseUtil.close(tableArchiveInfo);
                }
            } // end for loop over archive instances...

            // The commit runs only once, after every instance has been read.
            commit(connection);
        } catch (final SQLException sqle) {
            // An SQLException skips the commit and is rethrown as a DbException for this table.
            throw newSQLDbExceptionForTable(sqle, tableName);
        } finally {

            SQLUtil.closeStatement(preparedStatement);
            CloseUtil.close(tableArchiveInfo);
            SQLUtil.closeConnection(connection);
        }

        // Not reached when an exception is thrown, so a failed import records no count.
        importSummary.putTableRecordCount(tableName, numInsertedRows);
        return numInsertedRows;
    }
}
