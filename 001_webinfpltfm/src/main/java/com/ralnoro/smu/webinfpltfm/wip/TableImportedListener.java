package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.TableImportResult;
import com.ralnoro.smu.webinfpltfm.TableProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Collects each table's result into the summary, releases dependencies on tables that imported
 * successfully, and stops the controller on the first failure.
 */
public final class TableImportedListener
        implements TableImportedListenerInterface {

    /**
     * The system logger.
     */
    private static final Logger LOGGER =
            Logger.getLogger(TableImportedListener.class);

    /**
     * The controller of the import
     */
    private TableImportController _tableImportController;

    /**
     * The table profiles.
     */
    private List<TableProfile> _tableProfiles;

    /**
     * The table import tasks for the import.
     */
    private final List<TableImportTask> _tableImportTasks =
            new ArrayList<TableImportTask>(150);

    /**
     * A summary of the tables imported
     */
    private final ImportSummary _importSummary;

    /**
     * Creates the instance of this class.
     * 
     * @param importSummary
     *            A summary of the tables imported
     */
    TableImportedListener(ImportSummary importSummary) {
        
        if (null == importSummary) {
            throw new IllegalArgumentException(
                    "An import summary must be specified.");
        }
        
        _importSummary = importSummary;
    }

    /**
     * @param tableImportController
     *            the tableImportController to set
     */
    void setTableImportController(TableImportController tableImportController) {

        _tableImportController = tableImportController;
    }

    /**
     * Sets the table profiles making up the import.
     * @param tableProfiles The table profiles in the import.
     */
    void setTableProfiles(List<TableProfile> tableProfiles) {

        _tableProfiles = tableProfiles;
    }

    /**
     * Sets the table tasks making up the import. 
     * @param tableImportTasks The table tasks making up the import.
     */
    void setTableImportTasks(List<TableImportTask> tableImportTasks) {

        int numItems = (null == tableImportTasks) ? 0 : tableImportTasks.size();
        _tableImportTasks.clear();
        if (0 < numItems) {
            _tableImportTasks.addAll(tableImportTasks);
        }
    }

    /**
     * Null results are ignored. A failed table's name is never removed from other profiles' uses,
     * so dependent tables stay blocked.
     */
    @Override
    public void tableImported(TableImportResult tableImportResult) {

        if (null != tableImportResult) {
            // Get the name of the table.
            String tableName = tableImportResult.getTableName();
            
            // Add the result to the import summary.
            if (null != _importSummary) {
                _importSummary.addTableImportResult(tableImportResult);
            }

            // Check for an exception.
            Exception exception = tableImportResult.getException();
            if (null == exception) {
                // Remove the dependency on the table since it is imported.
                if (null != _tableProfiles) {
                    // Removing the finished table from every profile's uses is what lets
                    // hasTableDependencies turn false for waiting tasks.
                    for (TableProfile tableProfile : _tableProfiles) {
                        tableProfile.removeUses(tableName);
                    }
                }
            } else if (null != _tableImportController) {
                // An exception occurred; if there is a controller to report
                // to, stop the import now.
                LOGGER.error("Stopping the import since an exception was "
                        + "encountered importing database table " + tableName,
                        exception);
                // Stopping only happens when a controller was set; without one the failure is only
                // recorded in the summary.
                _tableImportController.stop();
            }
        }
    }

    /**
     * Answers the import result of the table with the specified name.
     * @param tableName The name of the table to find an import result for.
     * @return TableImportResult The table import result for the database table; 
     *         null if not found.
     */
    public TableImportResult getTableImportResult(String tableName) {

        TableImportResult tableImportResult = null;

        // Get the upper cased version of the table name.
        String tableNameUpCase =
                (null == tableName) ? null : tableName.toUpperCase(Locale.US);

        // Search for the tableName.
        if (null != tableNameUpCase) {
            tableImportResult =
                    _importSummary.
                            getTableImportResults().
                            get(tableName.toUpperCase(Locale.US));
        }

        return tableImportResult;
    }

    /**
     * Answers the number of tables that were imported.
     * @return The number of tables that were imported.
     */
    public int getTableImportResultCount() {

        return _importSummary.getTableImportResults().size();
    }

    /**
     * Answers the number of records that were imported into the database.
     * @return The number of records that were imported into the database.
     */
    public long getRecordCount() {

        long recordCount = 0L;

        // Copied into a set so a result stored under more than one key is counted only once.
        Set<TableImportResult> importTables =
                new HashSet<TableImportResult>(
                        _importSummary.getTableImportResults().values());

        // Loop over the results and count the records attempted.
        for (TableImportResult tableImportResult : importTables) {
            recordCount += tableImportResult.getRecordCount();
        }

        return recordCount;
    }

    /**
     * Answers the results of tables in which an error occurred during importing.
     * @return The collection of TableImportResults for imports that failed
     */
    public List<TableImportResult> getTableImportResultFailures() {

        // Read-only view; callers cannot modify the summary's failure list through it.
        return
                Collections.
                    unmodifiableList(_importSummary.
                            getTableImportResultFailures());
    }

}
