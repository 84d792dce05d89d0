package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.TableImportResult;

import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

/**
 * The worker that imports a database table.
 * 
 */
public class TableImportWorker implements Callable<TableImportResult> {

    /**
     * The system logger.
     */
    private static final Logger LOGGER = 
            Logger.getLogger(TableImportWorker.class);

    /**
     * The task to perform work to import a table.
     */
    private final TableImportTask _tableImportTask;

    /**
     * Construct this instance of the worker
     * @param tableImportTask The task to import a database table
     */
    public TableImportWorker(TableImportTask tableImportTask) {

        if (null == tableImportTask) {
            throw new IllegalArgumentException(
                    "A table import task must be specified.");
        }

        _tableImportTask = tableImportTask;

    }

    /**
     * Loads a single database table.
     * 
     * @return result The result of attempting to load the database table.
     */
    @Override
    public TableImportResult call() {

        // Lets log some useful stuff
        boolean isInfoLogEnabled = LOGGER.isInfoEnabled();
        // Read once so logging, the result and the thread name all use the same upper-cased name.
        String tableName = _tableImportTask.getTableName();
        // Tags the thread name with the table so log lines from this thread show which table is
        // being imported; cleared in the finally block.
        setThreadName(tableName);
        
        if (isInfoLogEnabled) {
            LOGGER.info("Importing database table[name="
                    + tableName + "][recordCount="
                    + _tableImportTask.getRecordCount()
                    + ']');
        }

        // Setup the result of attempting to import the database table.
        TableImportResult result =
                new TableImportResult();

        result.setTableName(tableName);
        result.setStartTimeMsec(System.currentTimeMillis());

        // Any failure is captured here rather than thrown, so call() always returns a result and
        // always notifies the listener.
        DbException exception = null;
        
        try {
            // Get the table importer and import the table
            TableImporterInterface tableImporter =
                    _tableImportTask.getTableImporter();
            ImportSummary importSummary = _tableImportTask.getImportSummary();
            long recordCount = tableImporter.processTable(tableName,
                    importSummary);
            result.setRecordCount(recordCount);

        } catch (DbException e) {
            exception = e;
        } catch (Exception e) {
            // We are expecting only a DbException to be thrown.
            exception = new DbException("An exception was encountered "
                    + "attempting to import records from database table "
                    + tableName, e);
        } catch (Throwable e) {
            // We are not expecting any other throwable to be thrown
            exception = new DbException("An throwable was encountered "
                    + "attempting to import records from database table "
                    + tableName, e);
        } finally {
            // Report the status of the import table attempt.
            result.setEndTimeMsec(System.currentTimeMillis());
            if (null != exception) {
                result.setException(exception);
            }

            // Read back from the result, since the importer may have set an exception on it in
            // other ways.
            Exception importException = result.getException();
            if (null != importException) {
                LOGGER.error("Import failed for database table "
                        + result.toString());
            } else if (isInfoLogEnabled) {
                LOGGER.info("Imported database table " + result.toString());
            }

            // Notifies the listener in finally so dependency tracking and stopping on failure
            // happen for every outcome.
            _tableImportTask.tableImported(result);
            setThreadName(null);
        }

        return result;
    }

    /**
     * Set the thread's name in order to provide logging and debugging context
     * @param tableName The name of the database table being imported.
     */
    private void setThreadName(String tableName) {
        
        Thread thread = Thread.currentThread();
        String currentName = thread.getName();
        String newName = currentName;
        
        // Strip any table name suffix added earlier.
        int index = currentName.indexOf('_');
        if (0 < index) {
            newName = currentName.substring(0, index);
        }
        
        if (null != tableName) {
            newName = newName + '_' + tableName;
        }
        
        thread.setName(newName);
    }
}
