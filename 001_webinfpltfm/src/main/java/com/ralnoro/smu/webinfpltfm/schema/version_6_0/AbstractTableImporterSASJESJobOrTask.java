package com.ralnoro.smu.webinfpltfm.schema.version_6_0;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.ColumnSpecificationInterface;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableArchiveInfo;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface;
import com.ralnoro.smu.webinfpltfm.wip.DefaultTableImporter;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.smu.webinfpltfm.wip.ZIPStrategyInterface;

import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Abstract class for handling the import of jobs (and associated keywords) and tasks (and associated keywords) for the
 * SAS_JES_JOBS and SAS_JES_TASKS tables respectively.
 */
public abstract class AbstractTableImporterSASJESJobOrTask extends DefaultTableImporter {

    /**
     * Source column that holds a comma-separated keyword list; on import its values are split into
     * rows of the keywords table.
     */
    private static final String COLUMN_KEYWORDS_TXT = "KEYWORDS_TXT";

    private final String _keywordsTable;
    private final String _columnNameID;

    /**
     * Constructor. Enforces consistency of the keywords table name and the ID column name that is specific to each
     * table instance.
     *
     * @param keywordsTable table to hold the keywords
     * @param columnNameID ID column name
     */
    public AbstractTableImporterSASJESJobOrTask(String keywordsTable, String columnNameID) {
        // Subclasses fix the keywords table and the ID column. For example, the jobs importer
        // passes SAS_JES_JOB_KEYWORDS and JOB_ID.
        _keywordsTable = keywordsTable;
        _columnNameID = columnNameID;
    }

    /**
     * Override of the default process table to handle keyword migration during table import.
     *
     * @see com.ralnoro.smu.webinfpltfm.wip.TableImporterInterface#processTable(java.lang.String,
     *      com.ralnoro.smu.webinfpltfm.ImportSummary)
     */
    @Override
    public long processTable(String tableName, ImportSummary importSummary) throws DbException
    {
        // number of inserted records
        long numInsertedRows = 0L;
        // Never incremented, and the count returned by moveKeywords is discarded, so keyword rows
        // add nothing to the returned total.
        long numInsertedRowsKeywords = 0L;

        String targetTableName = tableName;

        PreparedStatement preparedStatement = null;
        PreparedStatement preparedStatementKeywords = null;

        boolean isAutoIncrementIdentity = false;

        // Held outside the try block so the finally clause can close the archive stream that was
        // open last.
        TableArchiveInfo tableArchiveInfo = null;

        Connection connection = null;
        try {

            ImportProfile importProfile = getImportProfile();
            ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();

            String srcTableName = null;

            TableDefinition srcTableDefinition = null;
            TableDefinition targetTableDefinition = null;
            Map<String, ColumnDefinition> toColumnDefinitionsMap = null;
            List<ColumnSpecificationInterface> columnSpecifications = null;

            long row = 0L;
            int batchSize = getNumStatementsPerBatch();

            TableDefinition keywordsTableDefinition = null;
            ColumnDefinition columnDefinitionKeywordsID = null;
            ColumnDefinition columnDefinitionKeywordsKeyword = null;

            // Holder for the ID and keywords of the row being read; each batched row keeps its own
            // holder until its batch runs.
            IDKeywords jesKeyword = new IDKeywords();
            List<IDKeywords> batchKeywords = new ArrayList<IDKeywords>();

            // get the table archive list from the import profile
            for (TableArchiveInfo nextTableArchiveInfo : zipStrategy.getTableArchiveList(tableName)) {
                // A table may be split across several archives; each is read in turn and closed
                // before the next one.
                tableArchiveInfo = nextTableArchiveInfo;
                // record count for this table in this archive
                long archiveRecordCount = tableArchiveInfo.getRecordCount();
                // skip table archives where the record count is zero
                if (0 < archiveRecordCount) {
                    // open an ObjectInputStream on the table archive
                    zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
                    // Setup runs only for the archive with index 0. If that archive has no
                    // records, setup is skipped, and the later null definitions and statements
                    // fail.
                    ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();

                    // get the table definition from the first archive
                    if (0 == tableArchiveInfo.getIndex()) {
                        // get the table definition for the current source table being imported
                        srcTableDefinition = getTableDefinition(objectInputStream, false);

                        // source table for the current table being imported
                        srcTableName = srcTableDefinition.getTableName();

                        // get the table definition from the import profile that corresponds to the source table
                        targetTableDefinition = importProfile.getTableDefinition(srcTableName);

                        // get the table name to import into from the import profile
                        targetTableName = targetTableDefinition.getTableName();

                        // get a connection for updates
                        connection = getConnection();
                        // Identity insert is enabled so exported IDs are kept; the returned flag
                        // decides whether it is switched off in finally.
                        isAutoIncrementIdentity = setIdentityInsertOn(connection, targetTableName, true);

                        // get the map of column definitions for the target table to import into
                        toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();

                        // get the column specification instances
                        // These instances are used to process the table data before inserting the values into prepared
                        // statement parameters
                        columnSpecifications = getColumnSpecifications(srcTableDefinition, targetTableDefinition);

                        // keywords table related
                        keywordsTableDefinition = importProfile.getTableDefinition(getKeywordsTableName());
                        // The keywords table uses the same ID column name as the main table, and
                        // its keyword column is KEYWORD_TXT, which is singular unlike KEYWORDS_TXT
                        // in the source.
                        columnDefinitionKeywordsID = keywordsTableDefinition.getColumnDefinition(getIDColumnName());
                        columnDefinitionKeywordsKeyword =
                                keywordsTableDefinition.getColumnDefinition("KEYWORD_TXT");
                        // Prepared once for the whole import and reused for every keyword insert.
                        preparedStatementKeywords =
                                connection.prepareStatement(
                                        getSQLPreparedStatementInsertKeywords(keywordsTableDefinition.getTableName(),
                                                columnDefinitionKeywordsID.getColumnName(),
                                                columnDefinitionKeywordsKeyword.getColumnName()));

                        // prepared statement for inserting into the target table
                        preparedStatement =
                                connection.prepareStatement(getSQLPreparedStatementInsert(srcTableDefinition,
                                        targetTableDefinition));
                    }
                    // get the current ObjectInputStream to read the records
                    objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);

                    int numBatchStatements = 0;
                    // for looping var
                    int archiveRecordIndex = 0;
                    // Reads exactly the record count stored for the archive; a count that
                    // disagrees with the stream desynchronizes the read or fails it.
                    while (archiveRecordIndex < archiveRecordCount) {
                        // increment total number of records for all imported table archives
                        ++row;

                        // log the current record
                        logRecord(row);

                        // variables that determine the current column being processed
                        String columnName = null;
                        // Indexes columnSpecifications in source-column order, so it advances for
                        // deleted columns too.
                        int columnIndex = 0;
                        Object data = null;
                        // Index of the next JDBC parameter; it advances only for columns kept in
                        // the target table.
                        int parameterIndex = 1;
                        // loop over the column definitions for this table
                        for (ColumnDefinition fromColumnDefinition : srcTableDefinition.getColumnDefinitions()) {
                            // get the column name
                            columnName = fromColumnDefinition.getColumnName();
                            // read the data value
                            data = readColumnDataFromObjectInput(fromColumnDefinition, objectInputStream);
                            // log the current column/data being processed
                            logData(columnName, data);

                            // if the column no longer exists in the target table, then skip it
                            if (!isColumnDeletedFromTable(targetTableName, columnName)) {
                                // get the to column definition from the map
                                ColumnDefinition toColumnDefinition =
                                        toColumnDefinitionsMap.get(columnName.toUpperCase(Locale.US));
                                // this instance handles validating and processing the from column data value
                                ColumnSpecificationInterface columnSpecification = columnSpecifications.get(columnIndex);
                                // this is the to data value
                                data = columnSpecification.processColumn(fromColumnDefinition, toColumnDefinition, data);
                                // save ID when processing
                                if (getIDColumnName().equalsIgnoreCase(columnName)) {
                                    // The ID column's value must be a String for this cast to
                                    // succeed.
                                    jesKeyword.setID((String)data);
                                }
                                // set the corresponding field in the prepared statement
                                parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex, toColumnDefinition,
                                        data);
                            }
                            // process deleted column if it is the keywords column
                            else if (isKeywordsColumn(columnName)) {
                                // get the adapter
                                DataAdapterInterface dataAdapter =
                                        getDataAdapter(fromColumnDefinition.getDataType(),
                                                columnDefinitionKeywordsKeyword.getDataType());
                                // With no adapter, the raw source value is used, and the cast
                                // below requires it to be a String or null.
                                if (null != dataAdapter) {
                                    // get the keywords value and save it
                                    data =
                                            dataAdapter.getData(fromColumnDefinition, columnDefinitionKeywordsKeyword,
                                                    data);
                                }
                                // save keywords for this ID when processed
                                jesKeyword.setKeywords((String)data);
                            }
                            // increment the column index
                            ++columnIndex;
                        }

                        // we have a complete record
                        if (isOKToBatchPreparedStatement()) {
                            // Each batched row keeps its keywords holder; all holders of the
                            // batch are written after the batch runs.
                            preparedStatement.addBatch();
                            batchKeywords.add(jesKeyword);
                            jesKeyword = new IDKeywords();
                            // Records for which isOKToBatchPreparedStatement returns false are
                            // read but never inserted.
                            if (++numBatchStatements == batchSize) {
                                // Keywords are written only when the batch inserted at least one
                                // row.
                                int numUpdates = executeBatchUpdate(preparedStatement, targetTableDefinition);
                                numInsertedRows += numUpdates;
                                numBatchStatements = 0;
                                if (0 < numUpdates) {
                                    for (IDKeywords rowKeywords : batchKeywords) {
                                        moveKeywords(rowKeywords, keywordsTableDefinition, preparedStatementKeywords);
                                    }
                                }
                                batchKeywords.clear();
                            }
                         }
                        ++archiveRecordIndex;
                    }

                    // Flushes the last partial batch of this archive, so a batch never spans two
                    // archives.
                    if (0 < numBatchStatements) {
                        int numUpdates = executeBatchUpdate(preparedStatement, targetTableDefinition);
                        numInsertedRows += numUpdates;
                        if (0 < numUpdates) {
                            for (IDKeywords rowKeywords : batchKeywords) {
                                moveKeywords(rowKeywords, keywordsTableDefinition, preparedStatementKeywords);
                            }
                        }
                        batchKeywords.clear();
                    }
                }
                // close the current ObjectInputStream
                CloseUtil.close(tableArchiveInfo);
            }
        } catch (SQLException e) {
            // re-throw the sql exception as a DbException
            throw newSQLDbExceptionForTable(e, targetTableName);
        } finally {
            // ensure the tableArchiveInfo input stream is closed
            CloseUtil.close(tableArchiveInfo);
            // close prepared statement and turn off auto-increment identity (if it is on)
            SQLUtil.closeStatement(preparedStatement);
            // Statements are closed before identity insert is switched off and the connection is
            // closed.
            SQLUtil.closeStatement(preparedStatementKeywords);
            if (isAutoIncrementIdentity) {
                // connection is null here if setup never ran, but in that case the flag is still
                // false and this is skipped.
                setIdentityInsertOn(connection, targetTableName, false);
            }
            SQLUtil.closeConnection(connection);
        }

        // The summary records 0 for the target table regardless of how many rows were inserted.
        importSummary.putTableRecordCount(targetTableName, 0L);
        return numInsertedRows + numInsertedRowsKeywords;
    }

    /**
     * Get the ID column name in the database.
     *
     * @return ID column name
     */
    protected String getIDColumnName() {
        return _columnNameID;
    }

    /**
     * Get the keywords table name in the database.
     *
     * @return keywords table name
     */
    protected String getKeywordsTableName() {
        return _keywordsTable;
    }

    /**
     * Indicates if the given column is the keywords column in the database.
     *
     * @param databaseColumnName Column name.
     * @return True if the column is the KEYWORDS_TXT column, false otherwise.
     */
    protected boolean isKeywordsColumn(String databaseColumnName) {
        return COLUMN_KEYWORDS_TXT.equalsIgnoreCase(databaseColumnName);
    }

    /**
     * Gets the SQL INSERT for the keyword table.
     *
     * @param tableName Keywords table name.
     * @param columnNameID ID column name.
     * @param columnNameKeyword Keyword column name.
     * @return SQL
     */
    protected String getSQLPreparedStatementInsertKeywords(String tableName, String columnNameID,
            String columnNameKeyword) {
        // Builds: INSERT INTO <table> (<id>, <keyword>) VALUES (?, ?). Names are joined as given,
        // without quoting.
        StringBuilder sb = new StringBuilder(128);

        sb.append("INSERT INTO ");
        sb.append(tableName);
        sb.append(" (");
        sb.append(columnNameID);
        sb.append(", ");
        sb.append(columnNameKeyword);
        sb.append(") VALUES (?, ?)");

        return sb.toString();
    }

    /**
     * Insert the keywords collected for an ID into the keywords table.
     *
     * @param jesKeyword Keywords object instance for an ID.
     * @param keywordsTableDefinition Keywords table definition.
     * @param preparedStatementKeywords SQL statement object used to insert the keywords into the keywords table.
     * @return Count of records inserted.
     *
     * @throws DbException
     */
    private long moveKeywords(IDKeywords jesKeyword, TableDefinition keywordsTableDefinition,
            PreparedStatement preparedStatementKeywords) throws DbException {
        long numInsertedRowsKeywords = 0L;
        try {
            Set<String> keywords = jesKeyword.getKeywords();
            // Each distinct keyword becomes one row pairing it with the current ID.
            if (!keywords.isEmpty()) {
                for (String keyword : keywords) {
                    preparedStatementKeywords.setObject(1, jesKeyword.getID());
                    preparedStatementKeywords.setObject(2, keyword);
                    numInsertedRowsKeywords += (long)executeUpdate(preparedStatementKeywords, keywordsTableDefinition);
                }
                // Clears the set so the same keywords are not written again when the next batch
                // runs without a new keywords value.
                jesKeyword.getKeywords().clear();
            }
            return numInsertedRowsKeywords;
        } catch (SQLException se) {
            // Wraps JDBC failures as DbException, matching the contract of processTable.
            throw new DbException("Unable to move keywords.", se);
        }
    }
}
