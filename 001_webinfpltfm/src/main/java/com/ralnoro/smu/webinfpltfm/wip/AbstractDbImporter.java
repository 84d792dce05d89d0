package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.ColumnDefinitionFactory;
import com.ralnoro.smu.webinfpltfm.ColumnDefinitionFactoryInterface;
import com.ralnoro.smu.webinfpltfm.DateUtil;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.DbMetaData;
import com.ralnoro.smu.webinfpltfm.DbVendor;
import com.ralnoro.smu.webinfpltfm.Identity;
import com.ralnoro.smu.webinfpltfm.IdentityManager;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.TableImportResult;
import com.ralnoro.smu.webinfpltfm.TableProfile;
import com.ralnoro.smu.webinfpltfm.schema.PrePostCommands;
import com.ralnoro.smu.webinfpltfm.schema.PrePostCommandsInterface;
import com.ralnoro.util.UsageVersion;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * An abstract implementation of a database importer.
 */
public abstract class AbstractDbImporter
implements DbImporterInterface {

    /** the default logger */
    private static final Logger LOGGER = Logger.getLogger(AbstractDbImporter.class.getName());

    /** the database import profile */
    private ImportProfile _importProfile;
    /** the table importers */
    private final Map<String,TableImporterInterface> _tableImporters = new HashMap<String,TableImporterInterface>(10);
    /** the set of database file versions that are supported for importing */
    private final Set<UsageVersion> _supportedDbFileVersions = new HashSet<>(5);
    /** the set of database tables versions that are supported for importing */
    private final Set<UsageVersion> _supportedDbSchemaVersions = new HashSet<UsageVersion>(10);
    /** the default table importer */
    private final TableImporterInterface _defaultTableImporter = new DefaultTableImporter();
    /** the list of tables to export */
    private final List<String> _exportTableNames = new ArrayList<String>(100);
    /** the list of tables to import */
    private final List<String> _importTableNames = new ArrayList<String>(100);
    /** the SQL commands that have been configured for all database imports */
    private final Map<String,PrePostCommandsInterface> _tableName2Commands = new HashMap<>(5);
    /** the metadata for the tables in the database */
    private final List<TableProfile> _tables = new ArrayList<TableProfile>(150);

    /*
     * (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.wip.DbImporterInterface#importDatabase(java.io.File)
     */
    @Override
    public ImportSummary importDatabase(final File exportFile)
    throws DbException {
        /* initialize the import summary */
        final ImportSummary importSummary = new ImportSummary();

        /* check if the logger is enabled for informational messages */
        final boolean isInfoLogEnabled = LOGGER.isInfoEnabled();
        if (isInfoLogEnabled) {
            LOGGER.info("Database records will be read from " + exportFile.getAbsolutePath()
                + " using " + this.getClass().getName());
        }

        /* import the database tables */
        final List<TableProfile> tableProfiles = this.getImportTables();
        importDatabaseTables(exportFile, tableProfiles, importSummary);

        return importSummary;
    }

    /**
     * Imports the database from the archive.
     * @param dbExportFile the file to import.
     * @param tableProfiles the table profiles for the database to import.
     * @param importSummary the import summary to update.
     * @return the total number of records imported.
     * @throws DbException if there is an error importing the database.
     */
    private long importDatabaseTables(final File dbExportFile,
            final List<TableProfile> tableProfiles, final ImportSummary importSummary)
    throws DbException {
        long numRowsInserted = 0;
        // This is set only from the return of dropSelfReferentialForeignKeys. If the drop step
        // itself throws, nothing is re-added in the finally block.
        boolean hasRemovedForeignKeys = false;
        DbException exception = null;
        Connection connection = null;
        try {
            /* get the database connection configuration */
            final DbConfig dbConfig = this._importProfile.getDbConfig();
            /* get the database connection */
            connection = dbConfig.getConnection(true);
            /* get the database vendor */
            final DbVendor dbVendor = dbConfig.getDatabaseVendor();

            /* validate the database vendor */
            validateDatabaseVendor(dbVendor);

            /* get the database table definitions for the target tables */
            getTargetTableDefinitions(connection, tableProfiles);

            /* close the database connection used to get the metadata */
            SQLUtil.closeConnection(connection);
            // Nulling the reference keeps the finally block from closing this connection a second
            // time. The foreign-key and insert steps that follow open their own connections.
            connection = null;

            /* drop the self-referential foreign keys before inserting records */
            hasRemovedForeignKeys = dropSelfReferentialForeignKeys(tableProfiles);

            /* execute the insert statements */
            numRowsInserted = executeInsert(dbExportFile, tableProfiles, importSummary);
        } catch (final SQLException sqlEx) {
            exception = new DbException("Error reading the database's meta data.", sqlEx);
        } catch (final DbException dbEx) {
            exception = dbEx;
        } catch (final RuntimeException runtimeEx) {
            exception = new DbException("Error encountered while migrating database.", runtimeEx);
        } finally {

            /*
             * if the self-referential foreign keys were dropped then the foreign
             * keys must be re-added regardless of whether the import succeeded
             */
            if (hasRemovedForeignKeys) {
                // The constraints are re-added on both the success and failure paths. A failure
                // here replaces any exception caught earlier, so only the re-add error is logged
                // and thrown.
                try {
                    addSelfReferentialForeignKeys(tableProfiles);
                } catch (final DbException dbEx) {
                    exception = dbEx;
                }
            }

            /* close the database connection */
            SQLUtil.closeConnection(connection);

            /* destroy the ZIP strategy */
            final ZIPStrategyInterface zipStrategy = this._importProfile.getZIPStrategy();
            // The profile must still hold a ZIP strategy here. It is set to null right afterwards,
            // so a second import on the same profile needs a new one.
            zipStrategy.destroy();

            /* remove the ZIP strategy */
            this._importProfile.setZIPStrategy(null);

            if (null != exception) {
                /* log the exception */
                LOGGER.error("Error importing database.", exception);
                throw exception;
            }
        }

        return numRowsInserted;
    }

    /**
     * Executes the insertion of records into the database tables.
     * @param dbExportFile the file to import.
     * @param tableProfiles the list of tables to import.
     * @param importSummary the summary to update.
     * @return the count of the records that were inserted.
     * @throws DbException if an exception is encountered inserting records into the database.
     */
    private long executeInsert(final File dbExportFile,
            final List<TableProfile> tableProfiles, final ImportSummary importSummary)
    throws DbException {
        /* initialize the counter for the number of rows inserted */
        long numRowsInserted = 0;
        /* check log level for informational messages */
        final boolean isInfoLogEnabled = LOGGER.isInfoEnabled();
        /* initialize the exception and the table name used for error reporting */
        DbException exception = null;
        String dbTableName = null;

        /* get the table import controller */
        final TableImportController tableImportController = newTableImportController(tableProfiles);

        try {
            /* start the table import controller */
            tableImportController.start();

            /* initialize the table import task listener */
            final TableImportedListener tableImportedListener = new TableImportedListener(importSummary);

            /* initialize the list of table import tasks with dependencies */
            final List<TableImportTask> tableImportTasks =
                newTableImportTasks(dbExportFile, tableProfiles, importSummary, tableImportedListener);
            final int numTasks = tableImportTasks.size();
            final LinkedHashMap<String,Future<TableImportResult>> futureTableImportResults =
                new LinkedHashMap<>(numTasks);

            /* set the table import controller for the table import task listener */
            tableImportedListener.setTableImportController(tableImportController);

            /* set the list of table profiles for the table import task listener */
            tableImportedListener.setTableProfiles(tableProfiles);

            /* set the table import tasks for the table import task listener */
            tableImportedListener.setTableImportTasks(tableImportTasks);

            /* initialize the status time interval */
            final int logStatusIntervalMinutes = 30;
            final long statusIntervalMsec = TimeUnit.MINUTES.toMillis(logStatusIntervalMinutes);

            /* initialize the start time */
            final long startTimeMsec = System.currentTimeMillis();

            // The first periodic status message can appear no sooner than 30 minutes after the
            // start.
            long statusTimeMsec = startTimeMsec + statusIntervalMsec;

            /* check whether the table import task submission and completion steps were aborted */
            boolean isAborted = false;
            int numTasksToSubmit = 0;

            /* submit the table import tasks and wait until the import completes */
            while (!tableImportTasks.isEmpty()) {
                /* check if the list of waiting tables has changed */
                if (numTasksToSubmit != tableImportTasks.size()) {
                    numTasksToSubmit = tableImportTasks.size();
                    logSubmitWaitingMessage(tableImportTasks);
                }

                /* get the consumers executor service to check whether it has been shutdown */
                final ExecutorService consumers = tableImportController.getConsumers();
                // A missing or shut-down executor aborts the submission. The completion wait below
                // is then skipped and the method returns 0 rows.
                if (null == consumers) {
                    LOGGER.error("Aborting table import since there is no consumers executor service.");
                    isAborted = true;
                    break;
                } else if (consumers.isShutdown()) {
                    LOGGER.error("Aborting table import since the consumers executor service has been shutdown.");
                    isAborted = true;
                    break;
                }

                /* check that the producers has not been shutdown */
                final ExecutorService producers = tableImportController.getProducers();
                if (null == producers) {
                    LOGGER.error("Aborting table import since there is no producers executor service.");
                    isAborted = true;
                    break;
                } else if (producers.isShutdown()) {
                    LOGGER.error("Aborting table import since the producers executor service has been shutdown.");
                    isAborted = true;
                    break;
                }

                /* get the number of table import tasks waiting to be submitted */
                final int numWaitingTasks = tableImportTasks.size();

                /* iterate the table import tasks to be imported */
                final Iterator<TableImportTask> iter = tableImportTasks.iterator();
                while (iter.hasNext()) {
                    /* get the next table import task */
                    final TableImportTask tableImportTask = iter.next();

                    /* get the table name */
                    final String tableName = tableImportTask.getTableName();

                    /* check whether the table has any dependencies with other tables */
                    if (tableImportTask.hasTableDependencies()) {
                        if (LOGGER.isTraceEnabled()) {
                            final int stringLength = 256;
                            final StringBuilder stringBuilder =
                                new StringBuilder(stringLength)
                                    .append("Waiting to import table[name=")
                                    .append(tableImportTask.getTableName())
                                    .append("][uses=");
                            for (final String uses : tableImportTask.getTableProfile().getUses()) {
                                stringBuilder.append('{').append(uses).append('}');
                            }
                            stringBuilder.append(']');
                            LOGGER.trace(stringBuilder.toString());
                        }
                        continue;
                    }

                    /* submit the table import task */
                    final Future<TableImportResult> futureTableImportResult =
                        tableImportController.submit(tableImportTask);
                    /* remove the table from the list of waiting to be imported */
                    iter.remove();

                    /* check whether the table import task was submitted */
                    if (null == futureTableImportResult) {
                        throw new DbException("Unable to submit " + tableName);
                    }

                    /* add the table import result for the submitted task */
                    futureTableImportResults.put(tableName, futureTableImportResult);
                }

                /* check whether a status update should be logged */
                if (System.currentTimeMillis() > statusTimeMsec) {
                    final int numTableImportTasks = tableImportTasks.size();
                    // The size at the start of this pass is compared with the size now. A status
                    // message is logged only if at least one task was submitted during this pass.
                    if (numTableImportTasks < numWaitingTasks) {
                        logSubmitWaitingMessage(tableImportTasks);
                    }
                }
            }

            // Waiting only happens when every task was submitted. After an abort the result stays
            // 0.
            if (!isAborted) {
                /* initialize the table import task completion sleep time */
                final long taskCompletionSleepTimeSeconds = 30;
                final long taskCompletionSleepTimeMsec =
                    TimeUnit.SECONDS.toMillis(taskCompletionSleepTimeSeconds);

                /* update the status time */
                statusTimeMsec = System.currentTimeMillis() + statusIntervalMsec;

                /* wait for the table import tasks to complete */
                boolean isWaitingOnResult = true;
                while (isWaitingOnResult) {
                    /* get the number of tables that have been imported */
                    final int numImportedTables = tableImportedListener.getTableImportResultCount();
                    /* get the number of tables still running */
                    final int runningTaskCount = numTasks - numImportedTables;
                    isWaitingOnResult = 0 < runningTaskCount;

                    /* check whether another loop should be performed */
                    if (isWaitingOnResult) {

                        /* check whether a status update should be logged */
                        if (System.currentTimeMillis() > statusTimeMsec) {
                            /* log the tables that are running tasks */
                            logSubmitWaitingMessage(tableImportTasks);
                            statusTimeMsec = System.currentTimeMillis() + statusIntervalMsec;
                        }

                        /* sleep to near the next period */
                        try {
                            // Completion is polled every 30 seconds, so the method can return up
                            // to 30 seconds after the last table finishes.
                            Thread.sleep(taskCompletionSleepTimeMsec);
                        } catch (final InterruptedException interruptedEx) {
                            throw new DbException("The database table import completion waiter has been interrupted.", interruptedEx);
                        }
                    }
                }

                /* get the count of records that have been inserted */
                numRowsInserted = importSummary.getRecordCount();

                /* log the import statistics */
                if (isInfoLogEnabled) {
                    final long elapsedTimeMsec = System.currentTimeMillis() - startTimeMsec;
                    /* calculate the number of records per minute */
                    final long recordsPerMinute =
                        60 * numRowsInserted /
                            Math.max(1, (elapsedTimeMsec / TimeUnit.SECONDS.toMillis(1)));

                    /* log the database import completion message */
                    LOGGER.info("Database import [recordCount=" + numRowsInserted
                        + "][elapsedTime(" + DateUtil.getElapsedTimeFormat() + ")="
                        + DateUtil.formatElapsedTime(elapsedTimeMsec)
                        + "][recordsPerMinute=" + recordsPerMinute + ']');
                }
            }
        } catch (final DbException dbEx) {
            exception = dbEx;
        } catch (final RuntimeException runtimeEx) {
            /* wrap the runtime exception */
            exception =
                new DbException("Exception encountered migrating database table: " + dbTableName, runtimeEx);
        } finally {
            /* stop the table import controller */
            tableImportController.stop();

            /* check for an exception */
            if (null != exception) {
                LOGGER.error("Error importing database.", exception);
                throw exception;
            }
        }

        /* get the failed table import results */
        final List<TableImportResult> tableImportResultFailures =
            importSummary.getTableImportResultFailures();
        // Per-table failures are collected by the summary rather than thrown by the tasks. They
        // are checked only after the controller has stopped.
        if (!tableImportResultFailures.isEmpty()) {
            final TableImportResult firstTableImportResult = tableImportResultFailures.get(0);
            DbException firstDbException = null;
            final Exception tableImportEx = firstTableImportResult.getException();
            try {
                // The first failure is rethrown as is when it is already a DbException. Otherwise
                // it is wrapped with the table name.
                firstDbException = (DbException) tableImportEx;
            } catch (final ClassCastException classCastEx) {
                firstDbException =
                    new DbException("An exception occurred while attempting to import database table[name="
                            + firstTableImportResult.getTableName() + ']',
                        tableImportEx);
            }

            /* log all of the failed table imports */
            LOGGER.error("Count of failed database table imports: " + tableImportResultFailures.size());
            // Every failure is logged, but only the first one is thrown.
            for (final TableImportResult tableImportResult : tableImportResultFailures) {
                LOGGER.error("An exception occurred while attempting to import database table[name="
                    + tableImportResult.getTableName() + ']',
                    tableImportResult.getException());
            }
            throw firstDbException;
        }

        return numRowsInserted;
    }

    /**
     * Drops the self-referential foreign keys in order to accommodate the insertion of records that have
     * out-of-order identity column values.
     * @param tableProfiles the list of table profiles to check for self-referential foreign keys to be dropped.
     * @return whether any self-referential foreign keys were dropped.
     * @throws DbException if an SQL exception is encountered attempting to drop the self-referential foreign keys.
     */
    private boolean dropSelfReferentialForeignKeys(final List<TableProfile> tableProfiles)
    throws DbException {
        /* initialize the SQL statement */
        Statement statement = null;
        /* initialize the flag indicating whether any SQL statements were executed */
        boolean hasChanges = false;
        /* initialize the SQL command in order to catch any database error */
        String sqlCommand = null;
        /* initialize the connection */
        Connection connection = null;
        try {
            final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
            final boolean isInfoLogEnabled = LOGGER.isInfoEnabled();
            if (isInfoLogEnabled) {
                LOGGER.info("Dropping self referential foreign key constraints.");
            }

            /* get the database connection */
            connection = this._importProfile.getDbConfig().getConnection(false);
            /* create the SQL statement */
            statement = connection.createStatement();

            /* get the database vendor code */
            final String vendorURL = connection.getMetaData().getURL();
            // The vendor is taken from the connection URL here, not from the configured vendor.
            final DbVendor dbVendor = DbVendor.getDbVendorForURL(vendorURL);

            /* iterate the database table profiles */
            for (final TableProfile tableProfile : tableProfiles) {
                // Tables are skipped when import is disabled or no table of that name was found in
                // the target database.
                if (tableProfile.isImportEnabled()) {
                    /* format the table name based on the database naming rules */
                    final String tableName = this._importProfile.getTableName(tableProfile.getName());

                    /* check if the table was found */
                    if (null != tableName) {

                        /* get the DROP constraint SQL command */
                        final List<String> sqlLines = getPreInsertSQL(connection, tableName, dbVendor);

                        /* check whether any SQL was specified */
                        if (null != sqlLines && !sqlLines.isEmpty()) {
                            /* iterate the SQL commands */
                            for (final String sql : sqlLines) {
                                /* save the SQL command */
                                sqlCommand = sql;

                                if (isInfoLogEnabled) {
                                    LOGGER.info("Executing SQL to remove self referential foreign key constraint: " + sql);
                                }

                                /* execute the DROP constraint SQL command */
                                statement.execute(sql);

                                if (isDebugLogEnabled) {
                                    LOGGER.debug("Executed SQL to remove self referential foreign key constraint: " + sql);
                                }

                                /* set the flag indicating that foreign keys were dropped */
                                hasChanges = true;
                            }
                        }
                    }
                }
            }

            // A commit is issued only when something ran and the connection is not
            // auto-committing.
            if (hasChanges) {
                /* get the auto-commit setting */
                final boolean isAutoCommit = connection.getAutoCommit();
                if (!isAutoCommit) {
                    if (isDebugLogEnabled) {
                        LOGGER.debug("Committing SQL to remove self referential foreign key constraints.");
                    }
                    /* commit the changes */
                    connection.commit();
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Committed SQL to remove self referential foreign key constraints.");
                    }
                }
            }
        } catch (final SQLException sqlEx) {
            throw new DbException("Error dropping self-referential foreign key constraint using: " + sqlCommand, sqlEx);
        } finally {
            /* close the statement */
            SQLUtil.closeStatement(statement);
            /* close the connection */
            SQLUtil.closeConnection(connection);
        }
        return hasChanges;
    }

    /**
     * Adds the self-referential foreign keys.
     * @param tableProfiles the list of database table profiles to check for self-referential foreign keys.
     * @return whether any self-referential foreign keys were added.
     * @throws DbException if an SQL exception is encountered attempting to add the self-referential foreign keys.
     */
    private boolean addSelfReferentialForeignKeys(final List<TableProfile> tableProfiles)
    throws DbException {
        /* get the log enabled levels */
        final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
        final boolean isInfoLogEnabled = LOGGER.isInfoEnabled();
        /* initialize the SQL command for error logging */
        String sqlCommand = null;
        /* initialize the auto-commit setting */
        boolean isAutoCommit = false;
        /* initialize whether the database was changed */
        boolean hasChanges = false;
        /* initialize the SQL statement */
        Statement statement = null;
        /* initialize the database connection */
        Connection connection = null;
        try {
            if (isInfoLogEnabled) {
                LOGGER.info("Adding self referential foreign key constraints.");
            }

            /* get the database connection */
            connection = this._importProfile.getDbConfig().getConnection(false);
            /* get the auto-commit setting */
            isAutoCommit = connection.getAutoCommit();
            /* create the SQL statement */
            statement = connection.createStatement();

            /* iterate the database table profiles */
            for (final TableProfile tableProfile : tableProfiles) {
                if (tableProfile.isImportEnabled()) {
                    /* format the table name based on the database naming rules */
                    final String tableName = this._importProfile.getTableName(tableProfile.getName());

                    /* check if the table was found */
                    if (null != tableName) {

                        /* get the ADD constraint SQL command */
                        final List<String> sqlLines = getPostInsertSQL(connection, tableName);

                        /* check whether any SQL was specified */
                        if (null != sqlLines && !sqlLines.isEmpty()) {
                            /* iterate the SQL commands */
                            for (final String sql : sqlLines) {
                                /* save the SQL command */
                                sqlCommand = sql;

                                if (isInfoLogEnabled) {
                                    LOGGER.info("Executing SQL to add self referential foreign key constraint: " + sql);
                                }

                                /* execute the ADD constraint SQL command */
                                statement.execute(sql);

                                if (isDebugLogEnabled) {
                                    LOGGER.debug("Committed SQL to add self referential foreign key constraints: " + sql);
                                }

                                /* set the flag indicating that foreign keys were added */
                                hasChanges = true;
                            }
                        }
                    }
                }
            }

            if (hasChanges && !isAutoCommit) {
                if (isInfoLogEnabled) {
                    LOGGER.info("Committing SQL to add self referential foreign key constraints.");
                }

                /* commit the changes */
                connection.commit();
                if (isDebugLogEnabled) {
                    LOGGER.debug("Committed SQL to add self referential foreign key constraints.");
                }
            }
        } catch (final SQLException sqlEx) {
            final String msg = "Error adding self-referential foreign key constraints using SQL: " + sqlCommand;
            LOGGER.error(msg, sqlEx);

            // A rollback is attempted only when some statement had already run in a manual-commit
            // transaction. A rollback failure is logged and the original error is still thrown.
            if (hasChanges && !isAutoCommit) {
                /* rollback the changes */
                try {
                    connection.rollback();
                } catch (final SQLException rollbackEx) {
                    LOGGER.error("Exception encountered attempting to rollback changes to add self-referential foreign key constraints.", rollbackEx);
                }
            }
            throw new DbException(msg, sqlEx);
        } finally {
            /* close the statement */
            SQLUtil.closeStatement(statement);
            /* close the connection */
            SQLUtil.closeConnection(connection);
        }
        return hasChanges;
    }

    /**
     * Gets the definitions of the tables in the target database.
     * @param connection the connection to the target database.
     * @param tableProfiles the list of table profiles that were configured for import.
     * @return the set of table definitions for the target database.
     * @throws SQLException if an SQL exception occurs while reading metadata from the target database.
     * @throws DbException if there is an error creating the table definitions.
     */
    private Set<TableDefinition> getTargetTableDefinitions(final Connection connection,
        final List<TableProfile> tableProfiles)
    throws SQLException, DbException {
        final Set<TableDefinition> tableDefinitions = new HashSet<TableDefinition>(tableProfiles.size());
        final boolean isInfoLogEnabled = LOGGER.isInfoEnabled();
        final boolean isTraceLogEnabled = LOGGER.isTraceEnabled();
        ResultSet columnsResultSet = null;
        try {
            /* initialize the database metadata */
            final DatabaseMetaData databaseMetaData = connection.getMetaData();
            final DbMetaData dbMetaData = DbMetaData.newDbMetaData(databaseMetaData, this._importProfile.getDbConfig().getDatabaseVendor());
            if (isInfoLogEnabled) {
                LOGGER.info("Querying table database metadata from " + dbMetaData.toString());
            }

            /* get the mapping of the target table names */
            final Map<String,String> targetTableNameMap = newTargetTableNameMap(databaseMetaData, tableProfiles);
            /* save the table name mapping */
            this._importProfile.setTableNameMap(targetTableNameMap);

            /*
             * iterate the target table names and get definition of each table and the
             * identity column if one exists
             */
            final ColumnDefinitionFactoryInterface columnDefinitionFactory =
                ColumnDefinitionFactory.newColumnDefinitionFactory(dbMetaData);
            final IdentityManager identityManager = this._importProfile.getIdentityManager();

            /* iterate the table profiles */
            for (final TableProfile tableProfile : tableProfiles) {

                /* check whether the table should be imported */
                if (tableProfile.isImportEnabled()) {
                    final String tableName = tableProfile.getName();
                    final String targetTableName = this._importProfile.getTableName(tableName);

                    /* check whether the table exists in the target database */
                    if (null != targetTableName) {

                        // Columns are looked up by the target database's own spelling of the name,
                        // within the configured catalog and schema.
                        columnsResultSet = databaseMetaData.getColumns(this._importProfile.getDatabaseCatalog(),
                            this._importProfile.getDatabaseSchema(), targetTableName, null);

                        /* initialize the table definition */
                        final TableDefinition tableDefinition = new TableDefinition(targetTableName,
                            columnsResultSet.getMetaData().getColumnCount());

                        /* iterate over the columns to create their definitions */
                        while (columnsResultSet.next()) {

                            final ColumnDefinition columnDefinition = columnDefinitionFactory.newColumnDefinition(targetTableName, columnsResultSet);
                            tableDefinition.addColumnDefinition(columnDefinition);
                            /* check if the logger is enabled for trace */
                            if (isTraceLogEnabled) {
                                LOGGER.trace("   " + columnDefinition.toString());
                            }
                        }
                        // Each result set is closed inside the loop, so the finally block only
                        // closes the one left open by a failure.
                        SQLUtil.closeResultSet(columnsResultSet);
                        columnsResultSet = null;

                        /* use the configured identity columns to determine the ID table if it exists */
                        if (tableProfile.hasIdentityColumn()) {
                            /* get the ID table */
                            final Identity identity = newIdentityTable(connection, tableDefinition, tableProfile.getColumnNameID());
                            if (null == identity) {
                                LOGGER.warn("Unable to get identity for table " + tableDefinition.getTableName());
                            } else {
                                /* set the identity column name of the table definition */
                                tableDefinition.setIdentity(identity);

                                /* add the identity table to the identities */
                                identityManager.addIdentityTable(identity);
                            }
                        }

                        /* add the table definition */
                        tableDefinitions.add(tableDefinition);
                    }
                }
            }

            /* log the identities */
            identityManager.logIdentities();
        } finally {
            /* check if the columns result set has not been closed */
            if (null != columnsResultSet) {
                SQLUtil.closeResultSet(columnsResultSet);
                columnsResultSet = null;
            }
        }

        /* set the table definitions */
        this._importProfile.setTableDefinitions(tableDefinitions);

        /* check if the logger is enabled for info log level */
        if (isInfoLogEnabled) {
            LOGGER.info("Queried " + tableDefinitions.size() + " table definitions from the database metadata.");
        }

        return tableDefinitions;
    }

    /**
     * Creates a new identity table.
     * @param connection the connection to the target database.
     * @param tableDefinition the table definition.
     * @param identityColumnName the name of the identity column.
     * @return the <code>Identity</code> for the table or <code>null</code> if the ID column could not be found.
     */
    private Identity newIdentityTable(final Connection connection,
        final TableDefinition tableDefinition, final String identityColumnName)
    throws DbException {
        /* initialize the identity table */
        Identity identity = null;
        /* initialize the SQL statement */
        Statement statement = null;
        /* initialize the result set */
        ResultSet resultSet = null;
        try {
            /* get the SQL used to query the maximum identity ID from the target database */
            final String sql = getMaxIDSQL(tableDefinition);
            // A null SQL string means the profile names no identity column or the table has no
            // such column, and the result is then null.
            if (null != sql) {

                statement = connection.createStatement();
                if (statement.execute(sql)) {
                    resultSet = statement.getResultSet();
                    if (resultSet.next()) {
                        // JDBC getLong returns 0 for SQL NULL. An empty table therefore yields an
                        // identity starting from a maximum of 0.
                        final Long maxID = resultSet.getLong(1);
                        identity = new Identity(tableDefinition.getTableName(), identityColumnName, maxID);
                    }
                }
            }
        } catch (final SQLException sqlEx) {
            throw new DbException(sqlEx);
        } finally {
            /* close the statement */
            SQLUtil.closeStatement(statement);
        }

        return identity;
    }

    /**
     * Creates the SQL used to query for the maximum identity column ID from the database.<br/>
     * <code>SELECT MAX(ID_COLUMN_NAME) FROM TABLE_NAME</code>
     * @param tableDefinition the table definition.
     * @return the SQL used to query for the maximum identity column ID from the specified database table.
     * The specified table must have a defined identity column.
     */
    private String getMaxIDSQL(final TableDefinition tableDefinition) {
        String sql = null;
        final String tableName = tableDefinition.getTableName();

        final ImportProfile importProfile = getImportProfile();
        // The profile is looked up by the target table name, as formatted for the database.
        final TableProfile tableProfile = importProfile.getTableProfile(tableName);

        /* get the identity for the table */
        if (null != tableProfile && tableProfile.hasIdentityColumn()) {
            final ColumnDefinition columnDefinition =
                tableDefinition.getColumnDefinition(tableProfile.getColumnNameID());
            if (null != columnDefinition) {
                final StringBuilder selectSQL =
                    new StringBuilder(64)
                        .append("SELECT MAX(").append(columnDefinition.getColumnName())
                        .append(") FROM ").append(tableName);
                /* set the result to the SQL statement used to query for the max ID */
                sql =  selectSQL.toString();
            }
        }
        return sql;
    }

    /**
     * Creates a mapping of the target table names keyed by the source table names.
     * @param databaseMetaData the metadata of the target database.
     * @param tableProfiles the list of table profiles that were configured for import.
     * @return the mapping of the target table names keyed by the source table names.
     * @throws DbException if there is an error obtaining the names of the tables in the target database.
     */
    private Map<String,String> newTargetTableNameMap(final DatabaseMetaData databaseMetaData,
        final List<TableProfile> tableProfiles)
    throws DbException {
        // A null profile list is treated like an empty one, which ends in the "no tables"
        // exception below.
        final int numTables = (null == tableProfiles) ? 0 : tableProfiles.size();
        final Map<String,String> targetTableNameMap = new HashMap<String,String>(numTables);

        if (0 < numTables) {

            final Set<String> tableNames = new HashSet<String>(numTables);
            for (final TableProfile tableProfile : tableProfiles) {
                if (tableProfile.isImportEnabled()) {
                    // Names are upper-cased with Locale.US so the match against database names
                    // ignores case, whatever the default locale is.
                    tableNames.add(tableProfile.getName().toUpperCase(Locale.US));
                }
            }

            ResultSet tablesResultSet = null;

            try {
                /* get the names of tables in the database that will be migrated */
                tablesResultSet = databaseMetaData.getTables(this._importProfile.getDatabaseCatalog(),
                    this._importProfile.getDatabaseSchema(), null, new String[] {"TABLE"});

                while (tablesResultSet.next()) {
                    final String tableName = tablesResultSet.getString("TABLE_NAME");
                    final String tableNameUpperCase = tableName.toUpperCase(Locale.US);

                    /* check if the table is to be migrated */
                    if (tableNames.contains(tableNameUpperCase)) {

                        final String tableType = tablesResultSet.getString("TABLE_TYPE");
                        final String tableSchema = tablesResultSet.getString("TABLE_SCHEM");
                        if (LOGGER.isTraceEnabled()) {
                            LOGGER.trace("[TABLE_NAME=" + tableName
                                + "[TABLE_TYPE=" + tableType + "][TABLE_SCHEM=" + tableSchema + ']');
                        }

                        // A second hit on the same upper-case key means two tables differ only by
                        // case, possibly in different schemas. This stops the import rather than
                        // picking one of them.
                        if (targetTableNameMap.containsKey(tableNameUpperCase)) {
                            /*
                             * Two or more tables were found whose name differs only by case.
                             */
                            final DbVendor dbVendor = this._importProfile.getDbConfig().getDatabaseVendor();
                            final StringBuilder stringBuilder =
                                new StringBuilder(128)
                                    .append("More than one table was found for \"")
                                    .append(tableNameUpperCase)
                                    .append("\". Specify the desired database ");
                            switch (dbVendor) {
                                case DB2:
                                case ORACLE:
                                case TERADATA:
                                    stringBuilder.append("schema to uniquely identify the table and re-run this importer.");
                                    break;
                                case MSSQL:
                                case MYSQL:
                                    stringBuilder.append("catalog to uniquely identify the table and re-run this importer.");
                                    break;
                                default:
                                    stringBuilder.append("catalog or schema to uniquely identify the table and re-run this importer.");
                                    break;
                            }
                            final String msg = stringBuilder.toString();
                            LOGGER.error(msg);
                            throw new DbException(msg);
                        }
                        /* add the table name to the map */
                        targetTableNameMap.put(tableNameUpperCase, tableName);
                    }
                }
            } catch (final SQLException sqlEx) {
                throw new DbException("Unable to query metadata for the database tables.", sqlEx);
            } finally {
                SQLUtil.closeResultSet(tablesResultSet);
            }
        }

        // This is also reached with no enabled profiles or no matching tables, so an empty map
        // always raises an exception.
        if (targetTableNameMap.isEmpty()) {
            throw new DbException("No tables were found in the database metadata that match the import table profile.");
        }

        return targetTableNameMap;
    }

    /**
     * Sets the pre-/post-insert commands keyed by the upper-case table name.
     * @param tableName2Command the commands keyed by the upper-case table name.
     */
    public void setPrePostCommands(final Map<String, PrePostCommandsInterface> tableName2Command) {
        this._tableName2Commands.clear();
        // Keys are expected to be upper-case, because lookups upper-case the table name.
        this._tableName2Commands.putAll(tableName2Command);
    }

    /**
     * Gets the SQL to execute before the specified table is imported.
     * @param connection the database connection.
     * @param tableName the name of the table.
     * @param dbVendor the database vendor.
     * @return the SQL to execute before the table is imported.
     * @throws DbException if the SQL could not be generated.
     */
    public List<String> getPreInsertSQL(final Connection connection, final String tableName, final DbVendor dbVendor)
    throws DbException {
        final String tableNameUpCase = tableName.toUpperCase();
        final PrePostCommandsInterface commands = this._tableName2Commands.get(tableNameUpCase);
        List<String> sqlCommands = (null == commands) ? new ArrayList<String>(0)
            : commands.getPreInsertSQL(this._importProfile.getDbConfig(), tableName);

        /*
         * for Teradata the foreign keys are dropped before the insert and added after the insert
         */
        if (DbVendor.TERADATA == dbVendor) {

            /* get the table profile for the specified table */
            final TableProfile tableProfile = getTable(tableNameUpCase);

            if (null != tableProfile) {
                final Set<String> foreignKeys = tableProfile.getForeignKeys(tableNameUpCase);
                if (!foreignKeys.isEmpty()) {
                    final List<String> preSQL = getPreInsertSQL(connection, tableNameUpCase, foreignKeys);
                    if (!preSQL.isEmpty()) {
                        // Pre-insert commands come first and the generated constraint drops are
                        // appended after them.
                        if (null == sqlCommands) {
                            sqlCommands = preSQL;
                        } else {
                            sqlCommands.addAll(preSQL);
                        }
                    }
                }
            }
        }

        return sqlCommands;
    }

    /**
     * Gets the SQL to execute before the table is imported.
     * @param connection the database connection.
     * @param tableName the name of the table.
     * @param foreignKeyNames the list of foreign keys defined in the table.
     * @return the SQL to execute before the table is imported.
     * @throws DbException if the SQL could not be generated.
     */
    protected List<String> getPreInsertSQL(final Connection connection, final String tableName,
        final Set<String> foreignKeyNames)
    throws DbException {
        List<String> preInsertSQL = null;
        final DbConfig dbConfig = this._importProfile.getDbConfig();
        final String tableNameUpCase = tableName.toUpperCase(Locale.US);
        final DbVendor dbVendor = dbConfig.getDatabaseVendor();
        if (DbVendor.TERADATA == dbVendor && !foreignKeyNames.isEmpty()) {
            preInsertSQL = new ArrayList<String>(foreignKeyNames.size() * 2);

            /* initialize the statement */
            PreparedStatement preparedStatement = null;
            /* initialize the result set */
            ResultSet resultSet = null;

            /* initialize the prepared statement SQL used for logging errors */
            String preparedStatementSQL = null;
            /* initialize the query used for logging errors */
            String sqlQuery = null;

            try {
                /* create the query for the foreign key SQL statements */
                final StringBuilder selectSQL = new StringBuilder(256);
                selectSQL
                    .append("SELECT tablename, requesttext FROM DBC.TABLES WHERE tablekind='T' and UPPER(databasename)=")
                    .append('?')
                    .append(" AND UPPER(requesttext) LIKE ?");

                /* prepare the statement */
                preparedStatementSQL = selectSQL.toString();
                preparedStatement = connection.prepareStatement(preparedStatementSQL);
                /* set the database name parameter */
                preparedStatement.setString(1, dbConfig.getDatabaseName().toUpperCase(Locale.US));

                /* iterate the foreign key names */
                for (final String foreignKeyName : foreignKeyNames) {

                    /* check for commands that must be run before and/or after the database table import */
                    PrePostCommandsInterface commands = this._tableName2Commands.get(tableNameUpCase);
                    // A commands entry is created on demand so the generated ADD CONSTRAINT text
                    // has a place to go for the post-insert step.
                    if (null == commands) {
                        commands = new PrePostCommands();
                        this._tableName2Commands.put(tableNameUpCase, commands);
                    }

                    final List<String> postCommands =
                    commands.getPostInsertSQL(dbConfig, tableNameUpCase);

                    final String foreignKeyUpCase = foreignKeyName.toUpperCase(Locale.US);

                    sqlQuery =
                        "ALTER TABLE " + tableNameUpCase + " ADD CONSTRAINT " + foreignKeyUpCase + " FOREIGN KEY ";

                    /* set the parameter for the query */
                    preparedStatement.setString(2, '%' + sqlQuery + '%');
                    /* execute the query */
                    resultSet = preparedStatement.executeQuery();
                    /* initialize the SQL command */
                    while (resultSet.next()) {
                        final String riErrorTableName = resultSet.getString(1);

                        /*
                         * load the SQL commands for dropping the foreign key and table and adding the
                         * foreign key
                         */
                        preInsertSQL.add("ALTER TABLE " + tableNameUpCase + " DROP CONSTRAINT " + foreignKeyUpCase);
                        preInsertSQL.add("COMMIT WORK");
                        preInsertSQL.add("DROP TABLE " + riErrorTableName.trim());
                        preInsertSQL.add("COMMIT WORK");

                        /* add the foreign key after the insert */
                        final String alterTableSQL = resultSet.getString(2);
                        // The stored ALTER text is queued to re-create the constraint after the
                        // insert.
                        postCommands.add(alterTableSQL);
                        postCommands.add("COMMIT WORK");
                    }
                    SQLUtil.closeResultSet(resultSet);
                }
            } catch (final SQLException sqlEx) {
                throw new DbException("Unable to query foreign key alter table commands from "
                    + DbVendor.TERADATA.toString() + " DBC.TABLES for table " + tableNameUpCase
                    + " using [preparedStatement=" + preparedStatementSQL + "][query=" + sqlQuery + ']', sqlEx);
            } finally {
                SQLUtil.closeStatement(preparedStatement);
            }
        }

        // Callers always get a list, empty when the vendor is not Teradata or there are no keys.
        if (null == preInsertSQL) {
            preInsertSQL = new ArrayList<String>(0);
        }

        return preInsertSQL;
    }

    /**
     * Gets the SQL to execute after the specified table is imported.
     * @param connection the database connection.
     * @param tableName the name of the table.
     * @return the SQL to execute after the table is imported.
     * @throws DbException if the SQL could not be generated.
     */
    public List<String> getPostInsertSQL(final Connection connection, final String tableName)
    throws DbException {
        final PrePostCommandsInterface commands = this._tableName2Commands.get(tableName.toUpperCase());
        final List<String> sqlCommands = (null == commands) ? new ArrayList<String>(0)
                : commands.getPostInsertSQL(this._importProfile.getDbConfig(), tableName);

        return sqlCommands;
    }

    /**
     * Gets the table profile with the specified name, ignoring case.
     * @param tableName the name of the table.
     * @return the table profile or <code>null</code> if it is not found.
     */
    public TableProfile getTable(final String tableName) {
        TableProfile tableProfile = null;
        for (final TableProfile nextTable : this._tables) {
            // The first profile whose name matches, ignoring case, wins.
            if (tableName.equalsIgnoreCase(nextTable.getName())) {
                tableProfile = nextTable;
                break;
            }
        }
        return tableProfile;
    }

    /**
     * Gets the table profiles.
     * @return the table profiles.
     */
    public List<TableProfile> getTables() {
        return this._tables;
    }

    /**
     * Sets the table profiles.
     * @param tables the table profiles.
     */
    public void setTables(final List<TableProfile> tables) {
        this._tables.clear();
        if (null != tables) {
            this._tables.addAll(tables);
        }
    }

    /**
     * Gets the table profiles that are enabled for export.
     * @return the table profiles that are enabled for export.
     */
    public List<TableProfile> getExportTables() {
        final List<TableProfile> tables = new ArrayList<TableProfile>(this._tables.size());
        for (final TableProfile table : this._tables) {
            if (table.isExportEnabled()) {
                tables.add(table);
            }
        }

        return tables;
    }

    /**
     * Gets the table profiles that are enabled for import.
     * @return the table profiles that are enabled for import.
     */
    public List<TableProfile> getImportTables() {
        final List<TableProfile> tables = new ArrayList<TableProfile>(this._tables.size());
        for (final TableProfile table : this._tables) {
            if (table.isImportEnabled()) {
                tables.add(table);
            }
        }

        return tables;
    }

    /**
     * Gets the names of the tables to export.
     * @return the unmodifiable list of the names of the tables to export.
     */
    public List<String> getExportTableNames() {
        List<String> tableNames = this._exportTableNames;

        // Once any table profiles are set, the names come from the profiles, and the names set
        // through setExportTableNames are ignored.
        if (0 < this._tables.size()) {
            tableNames = new ArrayList<String>(this._tables.size());

            for (final TableProfile table : this._tables) {
                if (table.isExportEnabled()) {
                    tableNames.add(table.getName());
                }
            }
        }

        return Collections.unmodifiableList(tableNames);
    }

    /**
     * Gets the names of the tables to import.
     * @return the unmodifiable list of the names of the tables to import.
     */
    public List<String> getImportTableNames() {
        List<String> tableNames = this._importTableNames;

        // Once any table profiles are set, the names come from the profiles, and the names set
        // through setImportTableNames are ignored.
        if (0 < this._tables.size()) {
            tableNames = new ArrayList<String>(this._tables.size());

            for (final TableProfile table : this._tables) {
                if (table.isImportEnabled()) {
                    tableNames.add(table.getName());
                }
            }
        }

        return Collections.unmodifiableList(tableNames);
    }

    /**
     * Sets the names of the tables to export.
     * @param exportTableNames the names of the tables to export.
     */
    public void setExportTableNames(final List<String> exportTableNames) {
        this._exportTableNames.clear();
        this._exportTableNames.addAll(exportTableNames);
    }

    /**
     * Sets the names of the tables to import.
     * @param importTableNames the names of the tables to import.
     */
    public void setImportTableNames(final List<String> importTableNames) {
        this._importTableNames.clear();
        this._importTableNames.addAll(importTableNames);
    }

    /**
     * Gets the list of <code>UsageVersion</code>s for source Database schema file that are supported by this database importer.
     * @return the list of <code>UsageVersion</code>s for source Database schema file that are supported by this database importer.
     */
    protected final List<UsageVersion> getSupportedDbFileVersions() {
        return new ArrayList<UsageVersion>(this._supportedDbFileVersions);
    }

    /**
     * Sets the list of <code>UsageVersion</code>s for source Database schema file that are supported by this database importer.
     * @param usageVersions the list of <code>UsageVersion</code>s for source Database schema files that are supported by this database importer.
     */
    protected final void setSupportedDbFileVersions(final List<UsageVersion> usageVersions) {
        this._supportedDbFileVersions.clear();
        for (final UsageVersion usageVersion : usageVersions) {
            addSupportedDbFileVersion(usageVersion);
        }
    }

    /**
     * Adds a <code>UsageVersion</code> for source Database schema file that is supported by this database importer.
     * @param usageVersion the <code>UsageVersion</code> to add.
     * @exception IllegalArgumentException if <code>usageVersion</code> is <code>null</code>.
     */
    protected final void addSupportedDbFileVersion(final UsageVersion usageVersion) {
        if (null == usageVersion) {
            throw new IllegalArgumentException("A version must be specified.");
        }
        boolean isDefined = false;
        for (final UsageVersion supportedVersion : this._supportedDbFileVersions) {
            // Versions count as duplicates when compareTo returns 0, not by equals, so versions
            // that compare equal are stored once.
            if (0 == usageVersion.compareTo(supportedVersion)) {
                isDefined = true;
                break;
            }
        }
        if (!isDefined) {
            this._supportedDbFileVersions.add(usageVersion);
        }
    }

    /**
     * Gets the list of <code>UsageVersion</code>s for source Database table schemas that are supported by this database importer.
     * @return the list of <code>UsageVersion</code>s for source Database table schemas that are supported by this database importer.
     */
    protected final List<UsageVersion> getSupportedDbSchemaVersions() {
        return new ArrayList<UsageVersion>(this._supportedDbSchemaVersions);
    }

    /**
     * Sets the list of <code>UsageVersion</code>s for source Database table schemas that are supported by this database importer.
     * @param usageVersions the list of <code>UsageVersion</code>s for source Database table schemas that are supported by this database importer.
     */
    protected final void setSupportedDbSchemaVersions(final List<UsageVersion> usageVersions) {
        this._supportedDbSchemaVersions.clear();
        for (final UsageVersion usageVersion : usageVersions) {
            addSupportedDbSchemaVersion(usageVersion);
        }
    }

    /**
     * Adds a <code>UsageVersion</code> for source Database table schemas that is supported by this database importer.
     * @param usageVersion the <code>UsageVersion</code> to add.
     * @exception IllegalArgumentException if <code>usageVersion</code> is <code>null</code>.
     */
    protected final void addSupportedDbSchemaVersion(final UsageVersion usageVersion) {
        if (null == usageVersion) {
            throw new IllegalArgumentException("A version must be specified.");
        }
        boolean isDefined = false;
        for (final UsageVersion supportedVersion : this._supportedDbSchemaVersions) {
            // Versions count as duplicates when compareTo returns 0, not by equals, so versions
            // that compare equal are stored once.
            if (0 == usageVersion.compareTo(supportedVersion)) {
                isDefined = true;
                break;
            }
        }
        if (!isDefined) {
            this._supportedDbSchemaVersions.add(usageVersion);
        }
    }

    /**
     * Sets the <code>Map</code> the table importers.
     * @param tableImporters the <code>Map</code> of table importers keyed by the name of the table to import.
     */
    protected void setTableImporters(final Map<String,TableImporterInterface> tableImporters) {
        for (final Map.Entry<String, TableImporterInterface> entry : tableImporters.entrySet()) {
            addTableImporter(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Adds the specified table importer.
     * @param tableName the name of the database table.
     * @param tableImporter the table importer for the specified table.
     */
    protected void addTableImporter(final String tableName, final TableImporterInterface tableImporter) {
        if (null == tableName) {
            throw new IllegalArgumentException("A table name must be specified.");
        }
        if (null == tableImporter) {
            throw new IllegalArgumentException("A table importer must be specified.");
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("TableImporter[class=" + tableImporter.getClass().getName() + "][table=" + tableName + ']');
        }

        // Keys are upper-cased with Locale.US to match the lookup in getTableImporter.
        this._tableImporters.put(tableName.toUpperCase(Locale.US), tableImporter);
    }

    /**
     * Determines whether the specified source database file version is supported.
     * @param dbFileVersion the source database file version.
     * @return whether the version is supported.
     */
    public boolean isSupportedSourceDbFileVersion(final UsageVersion dbFileVersion) {
        boolean isSupported = false;

        if (null != dbFileVersion) {
            for (final UsageVersion supportedVersion : this._supportedDbFileVersions) {
                if (0 == dbFileVersion.compareTo(supportedVersion)) {
                    isSupported = true;
                    break;
                }
            }
        }

        return isSupported;
    }

    /**
     * Determines whether the specified source database schema version is supported.
     * @param dbSchemaVersion the source database schema version.
     * @return whether the version is supported.
     */
    public boolean isSupportedSourceDbSchemaVersion(final UsageVersion dbSchemaVersion) {
        boolean isSupported = false;

        if (null != dbSchemaVersion) {
            for (final UsageVersion supportedVersion : this._supportedDbSchemaVersions) {
                if (0 == dbSchemaVersion.compareTo(supportedVersion)) {
                    isSupported = true;
                    break;
                }
            }
        }

        return isSupported;
    }

    /**
     * Gets the table importer for the specified table, or the default table importer if none was added.
     * @param tableName the name of the table.
     * @return the table importer for the specified table.
     */
    public TableImporterInterface getTableImporter(final String tableName) {
        // Tables without a registered importer fall back to the default importer.
        TableImporterInterface tableImporter = this._tableImporters.get(tableName.toUpperCase(Locale.US));
        if (null == tableImporter) {
            tableImporter = this._defaultTableImporter;
        }

        return tableImporter;
    }

    /*
     * (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.wip.DbImporterInterface#destroy()
     */
    @Override
    public void destroy() {
        /* clear the table importers */
        this._tableImporters.clear();
        /* clear the supported database file versions map */
        this._supportedDbFileVersions.clear();
        /* clear the supported database schema versions map */
        this._supportedDbSchemaVersions.clear();
    }

    @Override
    public ImportProfile getImportProfile() {
        return this._importProfile;
    }

    @Override
    public void setImportProfile(final ImportProfile importProfile)
    throws DbException {
        /* set the tables for the import profile */
        importProfile.setTableProfiles(getTables());
        this._importProfile = importProfile;
        /* set the import profile for the default table importer */
        this._defaultTableImporter.setImportProfile(importProfile);

        /* add the table importers for the import profile */
        setTableImporters(getTableImporters(importProfile));
    }

    /**
     * Gets the mapping of table importers exposed by subclasses.
     * @param importProfile the database import profile.
     * @return the mapping of table importers exposed by subclasses. The table importers are keyed
     * by the name of the database table to be imported. The table names are stored as upper-case.
     * @throws DbException if an error occurs.
     */
    protected abstract Map<String,TableImporterInterface> getTableImporters(ImportProfile importProfile)
    throws DbException;

    /**
     * Gets the set of <code>TableImporterInterface</code> objects coordinated by this database importer.
     * @return the set of <code>TableImporterInterface</code> objects coordinated by this database importer.
     */
    protected final Set<TableImporterInterface> getTableImporters() {
        final HashSet<TableImporterInterface> tableImporters =
            new HashSet<TableImporterInterface>(this._tableImporters.values());
        // The default importer is always part of the returned set, even when no table uses it.
        tableImporters.add(this._defaultTableImporter);

        return tableImporters;
    }

    /**
     * Returns the table import controller with the thread pool size range configured. The
     * database connection pool size is configured as well.
     * @param tableProfiles the list of table profiles to import.
     * @return the table import controller with the thread pool size range configured.
     */
    private TableImportController newTableImportController(final List<TableProfile> tableProfiles) {

        final ImportProfile importProfile = getImportProfile();
        final Properties properties = importProfile.getProperties();
        final boolean hasUsesDependencies = hasUsesDependencies(tableProfiles);
        final int numTables = tableProfiles.size();
        // The queue size is kept at least 1 when there are no tables.
        final int queueSize = Math.max(1, numTables);

        final String zipFactory = properties.getProperty("zip.factory");
        final boolean isCommonsCompress =
            "org.apache.commons.compress.archivers.ArchiveStreamFactory".equals(zipFactory);

        final boolean isInfoLogEnabled = LOGGER.isInfoEnabled();
        if (isInfoLogEnabled) {
            if (!isCommonsCompress) {
                LOGGER.info("The importer will use one consumer thread to import the tables since the database was not exported to multiple ZIP files.");
            } else if (!hasUsesDependencies) {
                LOGGER.info("The importer will use one consumer thread to import the tables since the table profiles do not specify the interdependencies between the tables using the uses/used association property.");
            }
        }

        final TableImportController tableImportController = new TableImportController(queueSize);

        /* check if the configuration needs to be enforced to provide only one thread */
        if (!isCommonsCompress || !hasUsesDependencies) {
            final int minPool = 1;
            final int maxPool = 1;
            tableImportController.setPoolSize(minPool, maxPool);
        }

        final int minPoolSize = tableImportController.getPoolSizeMin();
        final int maxPoolSize = tableImportController.getPoolSizeMax();
        if (isInfoLogEnabled) {
            LOGGER.info("TableImportController"
                + "[minPoolSize=" + minPoolSize + "][maxPoolSize=" + maxPoolSize + ']');
        }

        /* ensure there are enough connections for the configured number of consumers */
        final DbConnectionFactory dbConnectionFactory =
            this._importProfile.getDbConfig().getDbConnectionFactory();
        // The connection pool must cover the consumers plus headroom. For example, a maximum of 4
        // threads gives 2 * 4 + 5 = 13 connections.
        dbConnectionFactory.setPoolSize(minPoolSize, 2 * maxPoolSize + 5);

        return tableImportController;
    }

    /**
     * Gets the list of table import tasks.
     * @param dbExportFile the file containing the database export.
     * @param tableProfiles the list of table profiles for the source database.
     * @param importSummary the summary of the database import.
     * @param tableImportedListener the table import listener
     * @return the list of table import tasks.
     * @throws DbException if a table importer is not added for a configured table import.
     */
    private List<TableImportTask> newTableImportTasks(final File dbExportFile,
        final List<TableProfile> tableProfiles, final ImportSummary importSummary,
        final TableImportedListener tableImportedListener) throws DbException {

        /* check if the logger is enabled for debug */
        final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();

        /* get the number of tables to import */
        final int numTables = (null == tableProfiles) ? 0 : tableProfiles.size();
        /* initialize the list of table import tasks */
        final List<TableImportTask> tableImportTasks = new ArrayList<TableImportTask>(numTables);

        /* check if any tables will be imported */
        if (0 < numTables) {
            /* get the directory containing the export */
            final File directory = dbExportFile.getParentFile();

            /* get the import profile */
            final ImportProfile importProfile = getImportProfile();
            /* get the database configuration */
            final DbConfig dbConfig = importProfile.getDbConfig();
            /* get the properties */
            final Properties properties = importProfile.getProperties();
            /* get the source schema version */
            final UsageVersion srcSchemaVersion = importProfile.getSourceSchemaVersion();

            /* iterate the number of tables */
            for (final TableProfile tableProfile : tableProfiles) {

                /* upper-case the table name */
                final String tableNameUpCase = tableProfile.getName().toUpperCase(Locale.US);

                // A null answer means the profile does not know, and the table is imported anyway.
                final Boolean isDefinedInSchemaVersion =
                    tableProfile.isDefinedInSchemaVersion(srcSchemaVersion);

                /* check if the table is supported for the source schema version */
                if (null == isDefinedInSchemaVersion
                    || tableProfile.isDefinedInSchemaVersion(srcSchemaVersion)) {
                    /* get the table importer */
                    final TableImporterInterface tableImporter = getTableImporter(tableNameUpCase);
                    if (null == tableImporter) {
                        throw new DbException("A table importer is not defined for table " + tableNameUpCase);
                    }

                    /* initialize the table import task */
                    final TableImportTask tableImportTask = new TableImportTask();
                    tableImportTask.setTableImporter(tableImporter);
                    tableImportTask.setTableProfile(tableProfile);
                    tableImportTask.setDbConfig(dbConfig);
                    // Tasks read their data files from the directory that holds the export file.
                    tableImportTask.setDirectory(directory);
                    tableImportTask.setProperties(properties);
                    tableImportTask.setImportSummary(importSummary);
                    tableImportTask.setTableImportedListener(tableImportedListener);

                    tableImportTasks.add(tableImportTask);
                } else if (isDebugLogEnabled) {
                    /* the table is not defined in the source schema version */
                    LOGGER.debug("Skipping table[name=" + tableNameUpCase
                        + "] since it is not defined in the source database schema[version="
                        + srcSchemaVersion.toString() + ']');
                }
            }
        }

        return tableImportTasks;
    }

    /**
     * Logs the tables that are waiting to be submitted and the tables they depend on.
     * @param tableImportTasks the list of table import tasks.
     */
    private static void logSubmitWaitingMessage(final List<TableImportTask> tableImportTasks) {
        final int numTasks = tableImportTasks.size();
        if (0 < numTasks && LOGGER.isInfoEnabled()) {
            final String lineSeparator = System.getProperty("line.separator");
            // Allowing about 80 characters per table only sizes the buffer and does not limit the
            // output.
            final int numCharsPerTable = 80;
            final StringBuilder stringBuilder =
                new StringBuilder(numCharsPerTable * numTasks);
            stringBuilder.append("Waiting to submit " + tableImportTasks.size()
                + " tables until their dependent tables have been imported.");

            int index = 1;
            for (final TableImportTask tableImportTask: tableImportTasks) {
                stringBuilder.append(lineSeparator)
                    .append(index++)
                    .append(". Table ")
                    .append(tableImportTask.getTableName())
                    .append(" depends on: ");
                for (final String usesTableName : tableImportTask.getTableProfile().getUses()) {
                    stringBuilder.append('[').append(usesTableName).append(']');
                }
            }

            LOGGER.info(stringBuilder.toString());
        }
    }

    /**
     * Determines whether the specified list of table profiles has usesDependencies table dependencies.
     * @param tableProfiles the list of table profiles being processed.
     * @return whether the table profiles have usesDependencies dependencies.
     */
    private static boolean hasUsesDependencies(final List<TableProfile> tableProfiles) {
        boolean hasUsesDependencies = false;
        for (final TableProfile tableProfile : tableProfiles) {
            // A single profile with any uses entry is enough to enable dependency-ordered,
            // multi-threaded import.
            if (0 < tableProfile.getUses().size()) {
                hasUsesDependencies = true;
                break;
            }
        }
        return hasUsesDependencies;
    }

    /**
     * Validates that the database vendor is not <code>null</code> or Teradata.
     * @param dbVendor the database vendor to validate.
     * @throws DbException if the database vendor is <code>null</code> or Teradata.
     */
    public static void validateDatabaseVendor(final DbVendor dbVendor)
    throws DbException {
        // This check runs before any table metadata is read, so an unset or rejected vendor stops
        // the import before anything is changed.
        if (null == dbVendor) {
            throw new DbException("Unable to validate the database vendor.");
        } else if (DbVendor.TERADATA.equals(dbVendor)) {
            throw new DbException("Database vendor Teradata is not supported.");
        }
    }
}
