package com.ralnoro.smu.webinfpltfm.schema.version_6_0;

import com.ralnoro.smu.webinfpltfm.AbstractTableImporter;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportProfile;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface;

import java.io.ObjectInput;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The <CODE>TableImporterSASWFQZTriggers</CODE> class reads
 * each record from the backup archive and inserts a new record into
 * the <CODE>SAS_WF_QZ_TRIGGERS</CODE> table for each record found in
 * the archive.
 *
 */
public class TableImporterSASWFQZTriggers extends AbstractTableImporter {

    /**
     * Processes all records from the <code>SAS_WF_QZ_TRIGGERS</code> table.
     *
     * @param con the connection to the database.
     * @param zipFile the file archive.
     * @param zipEntry the data item from the ZIP file archive.
     * @param importSummary the import summary.
     * @return the number of records processed
     * @exception DbException if unable to process the <CODE>ZipEntry</CODE>.
     */
    public long processTable(
        Connection con, ZipFile zipFile, ZipEntry zipEntry,
        ImportSummary importSummary) throws DbException {

        long numProcessed = 0;
        String tableName = null;
        ObjectInput input = null;

        try {

            input = newObjectInput(zipFile, zipEntry);

            // read the table definition from the archive
            TableDefinition tableDefinition = getTableDefinition(input, false);
            tableName = tableDefinition.getTableName();

            // ensure the correct table definition is being processed
            if(!"SAS_WF_QZ_TRIGGERS".equalsIgnoreCase(tableName)) {
                throw new DbException("The "+
                    TableImporterSASWFQZTriggers.class.getName() +
                    " can not be used to process data from the '" +
                    tableName + "' table.");
            }

            // insert the records and set the number of processed records
            numProcessed = insertRecords(input, con, tableDefinition);

            // put the table record count in the import summary
            importSummary.putTableRecordCount(tableName, numProcessed);

        } finally {
            // The archive stream is closed on every exit path.
            closeObjectInput(input);
        }

        return numProcessed;
    }

    /**
     * Inserts all records from the backup archive into the
     * <code>SAS_WF_QZ_TRIGGERS</code> table and returns the number
     * of records inserted.
     *
     * @param input the input stream.
     * @param con the connection to the database.
     * @param tableDefinition the <code>SAS_WF_QZ_TRIGGERS</code> definition.
     * @return the number of records inserted.
     * @exception DbException if any one of the records
     * fail to be updated.
     */
    private int insertRecords(
        ObjectInput input, Connection con,
        TableDefinition tableDefinition) throws DbException {


        PreparedStatement ps = null;
        String tableName = null;
        int numProcessed = 0;

        // Here the count check is inside the try block. The finally block still closes the
        // statement, which stays null when there are no records.
        try {

            int numRecords = tableDefinition.getRecordCount();

            if(0 < numRecords) {

                // obtain the target table definition from the import profile
                ImportProfile importProfile = getImportProfile();
                String srcTableName = tableDefinition.getTableName();

                // The target definition is looked up under the source table's name.
                TableDefinition toTableDefinition =
                    importProfile.getTableDefinition(srcTableName);

                tableName = toTableDefinition.getTableName();

                // Obtain & load a map of the target columns
                Map<String,ColumnDefinition> toColumnCollection =
                    toTableDefinition.getColumnDefinitionMap();

                // Prepare the INSERT statement
                ps = con.prepareStatement(getSQLPreparedStatementInsert(
                    tableDefinition, toTableDefinition));

                ColumnDefinition toColumnDef = null;
                String columnName = null;
                Object data = null;
                // insert the records
                logDiscardedColumns(tableDefinition);
                for(int r = 1; r <= numRecords; r++) {
                    logRecord(r);
                    // Binding restarts at parameter 1 for each record. The setter returns the next
                    // free index.
                    int j = 1;
                    for(ColumnDefinition fromColumnDef : tableDefinition.getColumnDefinitions()) {
                        // get the target column definition
                        columnName = fromColumnDef.getColumnName();
                        toColumnDef = toColumnCollection.get(columnName.toUpperCase(Locale.US));

                        // get the data from the input stream
                        data = readColumnDataFromObjectInput(fromColumnDef, input);
                        logData(columnName, data);
                        // set the value if the column is part of the target table
                        if(! isColumnDeletedFromTable(tableName, columnName)) {
                            // If the source and target types need converting, the adapter converts
                            // the value first. When none applies, the value is bound unchanged.
                            DataAdapterInterface dai = getDataAdapter(
                                fromColumnDef.getDataType(), toColumnDef.getDataType());
                            if(null != dai) {
                                data = dai.getData(
                                    fromColumnDef, toColumnDef, data);
                            }
                            j = setPreparedStatementParameter(ps, j, toColumnDef, data);
                        }
                    }
                    // execute the update
                    numProcessed += executeUpdate(ps, toTableDefinition);                   
                }
            }
        } catch (SQLException sqle) {
            throw newSQLDbExceptionForTable(sqle, tableName);
        } finally {
        	closeStatement(ps);
        }

        return numProcessed;
    }
}
