package com.ralnoro.smu.webinfpltfm;

import java.io.ObjectInputStream;
import java.sql.Connection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

/**
 * This class is used to read records from a database table in an archive file
 * but discards these records instead of inserting them into a database.
 */
public class NoOpTableImporter extends AbstractTableImporter {

    /**
     * Public no-argument constructor.
     */
    public NoOpTableImporter() {
        // Nothing to do.
    }

    /**
     * Read records from an archive file database table resource. The records
     * are discarded.
     *
     * @param connection
     *            The database connection.
     * @param zipFile
     *            The zip file archive.
     * @param tableEntry
     *            The zip file database table resource.
     * @param importSummary
     *            The object onto which the import summary statistics are
     *            recorded.
     *
     * @return The number of records imported, which is always zero.
     *
     * @throws DbException
     *            Thrown if an error occurs reading the database table records.
     */
    @Override
    public long processTableRecords(final Connection connection, final ZipFile zipFile, final ZipEntry tableEntry,
        final ImportSummary importSummary) throws DbException {

        final Logger logger = Logger.getLogger(this.getClass());
        final boolean isDebugLogEnabled = logger.isDebugEnabled();

        ObjectInputStream objectInput = null;
        String tableName = null;
        try {
            objectInput = newObjectInputStream(zipFile, tableEntry);

            // The definition must be read first, because it gives the record count and the column
            // order for the rest of the stream.
            final TableDefinition tableDefinition = getTableDefinition(objectInput, false);
            tableName = tableDefinition.getTableName();

            final int numRecords = tableDefinition.getRecordCount();

            if (logger.isInfoEnabled()) {
                logger.info("The records from database table " + tableName + " will not be imported.");
            }

            Object data = null;
            // Every column of every row is still read, so the stream is consumed in order. Rows
            // are numbered from 1 for logging only.
            for (int row = 1; row <= numRecords; row++) {
                if (isDebugLogEnabled) {
                    logRecord(row);
                }

                for (ColumnDefinition columnDefinition : tableDefinition.getColumnDefinitions()) {
                    data = readColumnDataFromObjectInput(columnDefinition, objectInput);

                    if (logger.isDebugEnabled()) {
                        logData(columnDefinition.getColumnName(), data);
                    }
                }
            }
        } finally {
            // The stream is closed even when reading fails.
            CloseUtil.closeObjectInput(objectInput);
        }

        // Zero is recorded only after a full read; if reading throws, no count is stored for the
        // table.
        importSummary.putTableRecordCount(tableName, 0L);

        return 0;
    }
}
