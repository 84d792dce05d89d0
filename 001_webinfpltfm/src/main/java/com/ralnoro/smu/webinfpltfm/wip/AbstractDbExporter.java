/*
 * Exports the tables enabled in an ExportProfile into ZIP files placed in the directory of a given
 * export file, with the row data written by a thread pool. exportDatabaseToFile first deletes
 * earlier export files from that directory. It then lists the tables over one connection, builds a
 * TableExportTask for each enabled table, and on this thread writes each table's definition, with
 * its record count, into that task's own ZIP. Tasks go to the pool once their uses sets allow it,
 * and results are awaited in submission order. Last, database.properties and the maximum identity
 * ID properties are packed into the export ZIP. setExportProfile must be called first, since the
 * profile supplies the connection config, vendor, version, tables and properties.
 */
package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.ByteArrayUtil;
import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.ColumnDefinitionFactory;
import com.ralnoro.smu.webinfpltfm.ColumnDefinitionFactoryInterface;
import com.ralnoro.smu.webinfpltfm.DateUtil;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.DbFileVersions;
import com.ralnoro.smu.webinfpltfm.DbMetaData;
import com.ralnoro.smu.webinfpltfm.DbVendor;
import com.ralnoro.smu.webinfpltfm.DefaultWriteColumnData;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.ObjectReaderWriterFactory;
import com.ralnoro.smu.webinfpltfm.ObjectReaderWriterInterface;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.TableProfile;
import com.ralnoro.smu.webinfpltfm.WriteColumnDataInterface;
import com.ralnoro.smu.webinfpltfm.i18n.RB;
import com.ralnoro.text.Message;
import com.ralnoro.util.UsageVersion;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.zip.Zip64Mode;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * Subclasses only supply getDatabaseSchemaVersion. Connection handling, table scheduling,
 * definition writing and ZIP assembly are all done here against the profile held in
 * _exportProfile.
 */
public abstract class AbstractDbExporter implements DbExporterInterface {

    /**
     * This file is written into the export directory and added to the export ZIP.
     * cleanOutputDirectory also matches this name, so a copy left by an earlier run is deleted
     * before a new export starts.
     */
    public static final String FILENAME_MAX_IDENTITY_ID = "max_identity_id.properties";
    private static final Logger LOGGER = Logger.getLogger(AbstractDbExporter.class);

    /**
     * Stays null until setExportProfile. getConnection, getDatabaseName and the export path use it
     * without a null check, so calling them first throws NullPointerException.
     */
    private ExportProfile _exportProfile;

    private final ByteArrayUtil _byteArrayUtil;
    /**
     * Starts as the VERSION_2_0_0 reader/writer. setExportProfile replaces it when the profile
     * carries a table version, and writeTableToFile uses it to serialize each TableDefinition.
     */
    private ObjectReaderWriterInterface _objectReaderWriter;

    /**
     * Starts true. setIsReplacingNulCharactersInText then combines it with a system property and
     * the vendor's support for character zero.
     */
    private boolean _isReplacingNulCharactersInText;


    /**
     * Stays null until setExportProfile receives a profile with a non-null table version, so
     * writeColumnData needs such a profile to have been set.
     */
    private WriteColumnDataInterface _defaultWriteColumnData;



    /**
     * These defaults hold until an export profile is set. The reader/writer assumes file version
     * 2.0.0 and NUL replacement starts enabled.
     */
    protected AbstractDbExporter() {
        _byteArrayUtil = new ByteArrayUtil();
        _objectReaderWriter = ObjectReaderWriterFactory.newObjectReaderWriter(DbFileVersions.VERSION_2_0_0);
        _isReplacingNulCharactersInText = true;
    }

    @Override
    public abstract UsageVersion getDatabaseSchemaVersion() throws DbException;

    /**
     * This method returns a database Connection from the export profile's DbConfig.
     */
    public Connection getConnection() throws DbException {
        // Each call asks the profile's DbConfig for a connection. The export code in this class
        // closes every connection it obtains through SQLUtil.closeConnection.
        return _exportProfile.getDbConfig().getConnection(true);
    }

    @Override
    public void setExportProfile(ExportProfile exportProfile) {
        // The profile is stored even when null. A null profile leaves the reader/writer, the
        // default column writer and the NUL flag as they were.
        _exportProfile = exportProfile;

        if (null != exportProfile) {
            // A non-null profile is assumed to have a non-null DbConfig here. The vendor drives
            // both the NUL-replacement flag and the default column writer.
            final DbVendor dbVendor = exportProfile.getDbConfig().getDatabaseVendor();
            setIsReplacingNulCharactersInText(dbVendor);

            final UsageVersion databaseFileVersion = exportProfile.getDatabaseTableVersion();
            if (null != databaseFileVersion) {
                // When the profile has no table version, the previous reader/writer and default
                // column writer stay in place, and the default column writer may still be null.
                _objectReaderWriter = ObjectReaderWriterFactory.newObjectReaderWriter(databaseFileVersion);

                // Create the WriteColumnDataInterface that is set to all the columns of the
                // table if a specific WriteColumnDataInterface is not provided.
                _defaultWriteColumnData = new DefaultWriteColumnData(dbVendor, _objectReaderWriter);
            }

        }
    }

    @Override
    public ExportProfile getExportProfile() {
        return _exportProfile;
    }

    protected ByteArrayUtil getByteArrayUtil() {
        return _byteArrayUtil;
    }

    /**
     * Writes the column's value of the current row to the object output stream.
     */
    public void writeColumnData(final ColumnDefinition columnDefinition, final ResultSet rowResultSet,
            final ObjectOutputStream objectOutputStream)
            throws DbException {

        // Every column goes through the one default writer built in setExportProfile, using the
        // vendor and reader/writer current at that time.
        _defaultWriteColumnData.writeColumnData(columnDefinition, rowResultSet, objectOutputStream);
    }

    /**
     * This method returns the database name.
     */
    public String getDatabaseName() {
        return _exportProfile.getDbConfig().getDatabaseName();
    }

    /**
     * Destroys the DbConfig of the export profile, if there is one.
     */
    @Override
    public void destroy() {
        // Null checks on both the profile and its DbConfig make this a no-op when no profile or
        // config is set, so it may be called more than once or before any export.
        if (null != _exportProfile) {
            final DbConfig dbConfig = _exportProfile.getDbConfig();
            if (null != dbConfig) {
                dbConfig.destroy();
            }
        }
    }

    @Override
    public void exportDatabaseToFile(final File exportFile) throws DbException {
        // The cleanup runs first and its filter also matches the export file's own name. An
        // existing export file is therefore deleted here and recreated empty just below.
        cleanOutputDirectory(exportFile);

        if (!exportFile.exists()) {
            try {
                exportFile.createNewFile();
            } catch (final IOException e) {
                throw new DbException("Error creating database export file.", e);
            }
        }

        // A non-empty directory survives the cleanup, because File.delete does not remove
        // non-empty directories, and it is rejected here since the export needs a ZIP file path.
        if (exportFile.isDirectory()) {
            throw new DbException(
                    "A database export ZIP file must be specified instead of directory '" + exportFile.getAbsolutePath() + "'.");
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Exporting records from the '" + getDatabaseName() + "' database to the " + exportFile.getAbsolutePath() + " file.");
        }
        // Reaching this call means the export file exists as a plain file. Its parent directory
        // receives all intermediate files.
        exportDatabaseToZip(exportFile);
    }

    /**
     * This method lists the tables, writes their definitions sequentially, and schedules the table
     * tasks by dependency. It then waits for the results and finally assembles the export ZIP. Any
     * failure is thrown as a DbException after the finally block stops the pool.
     */
    private void exportDatabaseToZip(final File zipFile) throws DbException {
        final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
        final boolean isInfoLogEnabled = LOGGER.isInfoEnabled();

        Connection connection = null;
        ResultSet tablesResultSet = null;
        Statement statement = null;

        final TableExportController tableExportController = new TableExportController();

        try {

            /*
             * Configure the thread pool to process the tables.
             */
            int minPoolSize = tableExportController.getPoolSizeMin();
            // The controller's own pool bounds serve as defaults. Either bound can be replaced on
            // its own by a profile property.
            int maxPoolSize = tableExportController.getPoolSizeMax();
            final ExportProfile exportProfile = getExportProfile();

            // optionally, check if min and max pool size are explicitly provided via
            // properties.
            final Properties exportProperties = exportProfile.getProperties();

            // Integer.valueOf throws NumberFormatException on a non-numeric value such as "ten".
            // That exception is unchecked and is not caught here, so it ends the export.
            final String poolSizeMin = exportProperties.getProperty("dbconnection.pool.min");
            if (null != poolSizeMin) {
                minPoolSize = Integer.valueOf(poolSizeMin);
            }
            final String poolSizeMax = exportProperties.getProperty("dbconnection.pool.max");
            if (null != poolSizeMax) {
                maxPoolSize = Integer.valueOf(poolSizeMax);
            }
            // The pool size must be set before start() is called below.
            tableExportController.setPoolSize(minPoolSize, maxPoolSize);


            final DbConfig dbConfig = exportProfile.getDbConfig();
            // This connection serves only to list tables and read product metadata. It is closed
            // before any per-table work, and writeTableToFile opens a separate connection for each
            // table.
            connection = dbConfig.getConnection(true);

            statement = connection.createStatement();
            dbConfig.setFetchSize(statement);

            final File directory = zipFile.getParentFile();

            // Unlike setExportProfile, which tolerates a null table version, this method calls
            // toString on it, so an export needs a profile with a table version.
            final UsageVersion dbFileUsageVersion = _exportProfile.getDatabaseTableVersion();
            if (isInfoLogEnabled) {
                LOGGER.info("Export utility version: " + dbFileUsageVersion.toString());
            }

            final File maxIdentityIDsFile = new File(directory, FILENAME_MAX_IDENTITY_ID);

            /*
             * Get the version of the database schema, which may be null.
             */
            final UsageVersion dbSchemaUsageVersion = getDatabaseSchemaVersion();

            final DatabaseMetaData databaseMetaData = connection.getMetaData();
            final DbVendor dbVendor = dbConfig.getDatabaseVendor();
            // Use specific DbMetaData class to mitigate issue with specific DbVendor.
            final DbMetaData dbMetaData = DbMetaData.newDbMetaData(databaseMetaData, dbVendor);

            final String dbProductName = dbMetaData.getProductName();
            final String dbProductVersion = dbMetaData.getProductVersion();
            final int dbMajorVersion = dbMetaData.getMajorVersion();
            final int dbMinorVersion = dbMetaData.getMinorVersion();
            final String dbDriverName = databaseMetaData.getDriverName();
            final String dbDriverVersion = databaseMetaData.getDriverVersion();
            final int jdbcMajorVersion = databaseMetaData.getJDBCMajorVersion();
            final int jdbcMinorVersion = databaseMetaData.getJDBCMinorVersion();

            // This object collects the database metadata here and one table.recordCount entry per
            // table later on. The same instance is handed to every task, and it is written out as
            // database.properties only after all tables finish.
            final Properties properties = new Properties();
            properties.put("database.protocol", dbVendor.getProtocol());
            properties.put("database.name", getDatabaseName());
            properties.put("database.fileUsageVersion", dbFileUsageVersion.toString());
            properties.put("database.schemaUsageVersion", (null == dbSchemaUsageVersion ? "" : dbSchemaUsageVersion.toString()));
            properties.put("db.productName", dbProductName);
            properties.put("db.productVersion", dbProductVersion);
            properties.put("db.majorVersion", String.valueOf(dbMajorVersion));
            properties.put("db.minorVersion", String.valueOf(dbMinorVersion));
            properties.put("zip.factory", ArchiveStreamFactory.class.getName());

            if (isDebugLogEnabled) {
                // Log server and JDBC driver information
                LOGGER.debug("Database[ProductName=" + dbProductName + "][ProductVersion=" + dbProductVersion + "][MajorVersion=" + dbMajorVersion + "][MinorVersion=" + dbMinorVersion + ']');
                LOGGER.debug("Driver[Name=" + dbDriverName + "][Version=" + dbDriverVersion + ']');
                LOGGER.debug("JDBC[MajorVersion=" + jdbcMajorVersion + "][MinorVersion=" + jdbcMinorVersion + ']');
            }

            // The factory is built from the vendor-aware DbMetaData so column definitions match
            // this database.
            final ColumnDefinitionFactoryInterface columnDefinitionFactory = ColumnDefinitionFactory.newColumnDefinitionFactory(dbMetaData);
            final int numTables = exportProfile.getTables().size();

            // The queue is sized by the number of table profiles in the export profile, not by the
            // number of tables found in the database.
            tableExportController.setQueueSize(numTables);
            // start the thread pool
            tableExportController.start();

            // Store the record count for each table.
            final Map<String, Long> tableNameRecordCountMap = new HashMap<String, Long>(numTables);

            // Maps each upper-case table name to the largest value of its ID column.
            // writeTableToFile fills it, and it ends up in max_identity_id.properties.
            final Map<String, Long> identityMap = new HashMap<String, Long>(numTables);


            /*
             * Query the database metadata for the tables to export.
             */
            final String dbCatalog = exportProfile.getDatabaseCatalog();
            final String dbSchemaPattern = exportProfile.getDatabaseSchema();

            // Table profiles of all the tables to export.
            final List<TableProfile> exportTableProfiles = exportProfile.getTables();
            // Insertion order is kept so the results are later awaited in the order the tasks were
            // submitted.
            final LinkedHashMap<String, Future<TableExportResult>> futureTableExportResults = new LinkedHashMap<String, Future<TableExportResult>>(exportTableProfiles.size());

            // Map of tables pending export task.
            final Map<String, TableExportTask> tableExportTasks = new HashMap<String, TableExportTask>(numTables);

            // Listen for when a table has been exported.
            final TableExportedListenerInterface tableExportedListener = new TableExportedListenerInterface() {
                @Override
                public void tableExported(final TableExportResult tableExportResult) {
                    final String tableName = tableExportResult.getTableName();
                    // Check all the tables.
                    for (final TableProfile tableProfile : exportTableProfiles) {
                        final String thisTableName = tableProfile.getName();
                        if (!thisTableName.equals(tableName)) {

                            // Remove the table that was just exported.
                            tableProfile.removeUses(tableName);

                            final Set<String> uses = tableProfile.getUses();
                            if (uses.isEmpty()) {
                                final TableExportTask tableExportTask = tableExportTasks.get(tableName);
                                // This guard keeps a task from being submitted a second time if it
                                // was already handed to the controller.
                                if (null != tableExportTask && !tableExportTask.isSubmitted()) {
                                    tableExportController.submit(tableExportTask);
                                }
                            }
                        }
                    }
                }
            };

            /*
             * Maps the database table name to a TableExportTask to be processed or awaiting processing.
             */
            final Map<String, TableExportTask> tableNameExportTaskMap = new HashMap<String, TableExportTask>(128);

            /*
             * Create a mapping of data table to its TableExportTask.
             */
            tablesResultSet = databaseMetaData.getTables(dbCatalog, dbSchemaPattern, null, new String[]{ "TABLE" });
            // A null table-name pattern lists every table in the profile's catalog and schema.
            // Restricting the type to TABLE leaves out views and other objects.
            while (tablesResultSet.next()) {
                final String tableCatalog = tablesResultSet.getString("TABLE_CAT");
                final String tableType = tablesResultSet.getString("TABLE_TYPE");
                final String tableSchema = tablesResultSet.getString("TABLE_SCHEM");
                final String tableName = tablesResultSet.getString("TABLE_NAME");
                // Locale.US keeps the upper-casing independent of the default locale, so a name
                // like "items" always becomes "ITEMS".
                final String tableNameUpperCase = tableName.toUpperCase(Locale.US);

                // A table becomes a task only if the profile includes it and also has an
                // export-enabled TableProfile for it.
                if (exportProfile.isIncludingDatabaseTable(tableNameUpperCase)) {
                    final TableProfile tableProfile = exportProfile.getTableProfile(tableNameUpperCase);
                    if (null != tableProfile && tableProfile.isExportEnabled()) {

                        if (LOGGER.isTraceEnabled()) {
                            LOGGER.trace("[TABLE_CAT=" + tableCatalog + "][TABLE_SCHEM=" + tableSchema + "][TABLE_NAME=" + tableName + "][TABLE_TYPE=" + tableType + ']');
                        }

                        // For example, with a null schema pattern, tables named Orders in two
                        // schemas both map to ORDERS. The second one ends the export with a
                        // DbException.
                        if (tableNameExportTaskMap.containsKey(tableNameUpperCase)) {
                            final String msg =
                                    "More than one table was found for \"" + tableNameUpperCase + "\". Specify the desired database catalog or schema to uniquely identify the table and re-run this exporter.";
                            LOGGER.error(msg);
                            throw new DbException(msg);
                        }

                        // The actual name keeps the database's own case. writeTableToFile uses it
                        // in metadata lookups and in its SQL.
                        tableProfile.setActualName(tableName);
                        final TableExportTask tableExportTask = new TableExportTask();
                        tableExportTask.setTableProfile(tableProfile);
                        tableExportTask.setDbConfig(dbConfig);
                        tableExportTask.setDirectory(directory);
                        // All tasks share this one Properties object, including entries added
                        // after the tasks are created.
                        tableExportTask.setProperties(properties);
                        tableExportTask.setTableExportedListener(tableExportedListener);
                        tableNameExportTaskMap.put(tableNameUpperCase, tableExportTask);
                    }
                }
            }

            // Close the ResultSet, Statement and Connection that are no longer needed.
            SQLUtil.closeResultSet(tablesResultSet);
            // Each reference is set to null after it is closed so that the finally block does not
            // close it a second time.
            tablesResultSet = null;

            SQLUtil.closeStatement(statement);
            statement = null;

            // The metadata connection is released here. Each writeTableToFile call below opens and
            // closes its own connection.
            SQLUtil.closeConnection(connection);
            connection = null;

            /*
             * Iterate through each table that should be exported and
             * write the table specific meta data as the first record in the ZIP
             * file. A table whose record count cannot be queried fails the export.
             */
            for (final Map.Entry<String, TableExportTask> entry : tableNameExportTaskMap.entrySet()) {
                // Definitions are written one table at a time on this thread, before any task is
                // submitted. Only tables that yield a definition receive a record count entry and
                // are queued in tableExportTasks.
                final String tableNameUpperCase = entry.getKey();
                try {
                    final TableExportTask tableExportTask = entry.getValue();
                    final TableProfile tableProfile = tableExportTask.getTableProfile();
                    final TableDefinition tableDefinition = writeTableToFile(columnDefinitionFactory, tableProfile, tableExportTask, identityMap);
                    if (null != tableDefinition) {
                        final int recordCount = tableDefinition.getRecordCount();
                        tableNameRecordCountMap.put(tableNameUpperCase, Long.valueOf(recordCount));
                        // For example, a 42-row ORDERS table adds the entry
                        // table.recordCount.ORDERS=42.
                        properties.put("table.recordCount." + tableNameUpperCase, String.valueOf(recordCount));
                        tableExportTasks.put(tableExportTask.getTableName(), tableExportTask);
                    }
                } catch (final NotSerializableException e) {
                    // A serialization failure for one table ends the whole export, naming that
                    // table.
                    throw new DbException("Unable to write database table " + tableNameUpperCase + " due to a data serialization issue.", e);
                }
            }

            // Drop dependencies on tables that have no export task, since they are never exported.
            for (final TableExportTask tableExportTask : tableExportTasks.values()) {
                // For example, if ORDERS uses CUSTOMERS but CUSTOMERS has no task because it is
                // disabled or absent, CUSTOMERS is dropped from the uses of ORDERS. Otherwise
                // ORDERS would wait on a table that is never exported.
                final TableProfile tableProfile = tableExportTask.getTableProfile();
                // Looping over a copy lets removeUses change the profile's set while this loop
                // runs.
                for (final String usesTableName : new HashSet<String>(tableProfile.getUses())) {
                    if (!tableExportTasks.containsKey(usesTableName)) {
                        tableProfile.removeUses(usesTableName);
                    }
                }
            }

            final String lineSeparator = System.getProperty("line.separator");
            // Used to log the status of the table export thread pool.
            long startTimeMsec = System.currentTimeMillis();
            // The log time starts at the start time, so the first pass logs the waiting tables
            // right away and later passes log them hourly.
            long logStatusTimeMsec = startTimeMsec;
            // Each pass submits and removes every task whose dependencies are cleared. The loop
            // repeats until the map is empty and relies on finished tables shrinking the uses sets
            // of the rest.
            while (!tableExportTasks.isEmpty()) {
                // Once an hour, give an update on the tables waiting for their dependencies.
                if (isInfoLogEnabled && logStatusTimeMsec <= System.currentTimeMillis()) {
                    // The capacity assumes roughly 80 characters per waiting table, to cut down on
                    // buffer growth.
                    final StringBuilder stringBuilder = new StringBuilder(80 * tableExportTasks.size());
                    stringBuilder.append("The following tables are waiting until dependent tables have been exported.").append(lineSeparator);
                    int index = 1;
                    for (final TableExportTask tableExportTask : tableExportTasks.values()) {
                        stringBuilder.append(index++).append(". The ").append(tableExportTask.getTableName()).append(" table uses tables: ");
                        for (final String usesTableName : tableExportTask.getTableProfile().getUses()) {
                            stringBuilder.append('[').append(usesTableName).append(']');
                        }
                        stringBuilder.append(lineSeparator);
                    }
                    LOGGER.info(stringBuilder.toString());
                    // Report the status again 1 hour from now.
                    logStatusTimeMsec = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1);
                }

                // Iterator.remove is the way to drop entries from the values view while walking
                // it.
                final Iterator<TableExportTask> iter = tableExportTasks.values().iterator();
                while (iter.hasNext()) {
                    final TableExportTask tableExportTask = iter.next();
                    if (!tableExportTask.hasTableDependencies()) {

                        // A null future from the controller is treated as a failed submission and
                        // ends the export.
                        final Future<TableExportResult> futureTableExportResult = tableExportController.submit(tableExportTask);
                        iter.remove();
                        if (null != futureTableExportResult) {
                            futureTableExportResults.put(tableExportTask.getTableName(), futureTableExportResult);
                        } else {
                            throw new DbException("Unable to submit " + tableExportTask.getTableName());
                        }
                    }
                }
            }

            /*
             * Wait for all the results.
             */
            long recordCount = 0L;

            // Blocks on each table in submission order. A failed or interrupted table is logged
            // and ends the export with a DbException, so the properties files and the final ZIP
            // are not written.
            for (final Future<TableExportResult> futureTableExportResult : futureTableExportResults.values()) {
                try {
                    // get blocks until that table finishes. A later table that finished earlier is
                    // read as soon as the loop reaches it.
                    final TableExportResult tableExportResult = futureTableExportResult.get();
                    final long tableRecordCount = tableExportResult.getRecordCount();
                    recordCount += tableRecordCount;

                    if (isInfoLogEnabled) {
                        LOGGER.info(tableExportResult.toString());
                    }
                } catch (final InterruptedException interruptedEx) {
                    LOGGER.error("Current thread was interrupted while waiting for export results.", interruptedEx);
                    // The interrupt flag is restored so that code above this call can still see
                    // the interruption.
                    Thread.currentThread().interrupt();
                    throw new DbException("Current thread was interrupted while waiting for export results.", interruptedEx);
                } catch (final ExecutionException executionEx) {
                    LOGGER.error("An exception occured while attempting to export database table records.", executionEx);
                    throw new DbException("An exception occured while attempting to export database table records.", executionEx);
                }
            }

            /*
             * Log the record processing rate.
             */
            final long elapsedTimeMsec = System.currentTimeMillis() - startTimeMsec;
            // The elapsed time is measured from the start of scheduling, so sequential definition
            // writing and metadata reads are left out of the rate.
            final long recordsPerMinute = TableExportResult.getRecordProcessingRate(recordCount, elapsedTimeMsec);
            if (isInfoLogEnabled) {
                LOGGER.info("Database export performance[recordCount=" + recordCount + "][elapsedTime(" + DateUtil.getElapsedTimeFormat() + ")=" + DateUtil.formatElapsedTime(elapsedTimeMsec)
                        + "][recordsPerMinute=" + recordsPerMinute + ']');
            }
            // The properties file is written only after every table's result, so it includes every
            // table.recordCount entry.
            final File infoFile = new File(directory, "database.properties");
            createPropertiesFile(properties, infoFile);

            // Identity values with no value are skipped by getIdentityProperties before the file
            // is stored.
            createZip(infoFile, getIdentityProperties(identityMap), maxIdentityIDsFile, zipFile);

            ImportSummary.logRecordCountSummary(tableNameRecordCountMap);

        } catch (final SQLException e) {
            // SQL failures from the metadata connection and table listing are wrapped here.
            // Per-table SQL failures arrive already wrapped by writeTableToFile.
            throw new DbException("Unable to read meta data that describes the tables.", e);
        } finally {
            /*
             * Stop the thread pool before closing any database related resources.
             */
            tableExportController.stop();

            // References closed earlier were set to null. Only resources still open when an
            // exception left the try block are non-null here.
            SQLUtil.closeResultSet(tablesResultSet);
            SQLUtil.closeStatement(statement);
            SQLUtil.closeConnection(connection);
        }
    }

    /**
     * Null values are skipped because Properties, being a Hashtable, rejects null values. For
     * example, {ORDERS=1200} becomes the entry ORDERS=1200.
     */
    private Properties getIdentityProperties(Map<String, Long> map) {
        Properties properties = new Properties();

        for (final Map.Entry<String, Long> mapEntry : map.entrySet()) {
            if (null != mapEntry.getValue()) {
                properties.put(mapEntry.getKey(), String.valueOf(mapEntry.getValue()));
            }
        }
        
        return properties;
    }

    /**
     * The export ZIP receives database.properties first and then the identity file. The identity
     * file is first stored on disk beside the ZIP and then copied into it.
     */
    private void createZip(final File infoFile, Properties maxIdentityIDs, final File maxIdentityIDsFile, final File zipFile) throws DbException {

        FileOutputStream maxIdentityIDsOutputFileStream = null;

        ZipArchiveOutputStream zipArchiveOutputStream = null;
        try {

            // create zip archive
            zipArchiveOutputStream = createZIP(zipFile);

            // Add entry to ZIP archive for database properties.
            final ZipArchiveEntry infoZipEntry = new ZipArchiveEntry(TableExportTask.getFilePath(infoFile.getName()));
            writeFileToZipOutputStream(zipArchiveOutputStream, infoZipEntry, infoFile);

            // Add entry to ZIP archive for the maximum identity IDs for tables.
            maxIdentityIDsOutputFileStream = new FileOutputStream(maxIdentityIDsFile);
            maxIdentityIDs.store(maxIdentityIDsOutputFileStream, null);

            // ZIP entry names use '/' as the separator, so any platform separator is replaced.
            final ZipArchiveEntry maxIdentityIDsFileZipEntry = new ZipArchiveEntry(maxIdentityIDsFile.getName().replace(File.separatorChar, '/'));
            writeFileToZipOutputStream(zipArchiveOutputStream, maxIdentityIDsFileZipEntry, maxIdentityIDsFile);

        } catch (final IOException e) {
            throw new DbException("Error encountered attempting to create the database export ZIP file.", e);
        } finally {

            // The file stream is closed before the archive is finished, whether or not the copy
            // succeeded.
            CloseUtil.close(maxIdentityIDsOutputFileStream);

            // The archive stream is null only when createZIP failed, and in that case there is
            // nothing to finish or close.
            if (null != zipArchiveOutputStream) {

                try {
                    // finish() writes the ZIP central directory. An error from it is logged and
                    // thrown as a DbException, and close still runs.
                    zipArchiveOutputStream.finish();
                } catch (final IOException e) {
                    LOGGER.error("An IO exception was encountered attempting to finish the archive output stream.", e);
                    throw new DbException("Error encountered attempting to finish the database export ZIP file.", e);
                } finally {
                    CloseUtil.close(zipArchiveOutputStream);
                }
            }
        }
    }

    /**
     * Returns an open stream, and the caller must finish and close it. Any IOException while
     * creating the file or stream is thrown as a DbException naming the file.
     */
    private ZipArchiveOutputStream createZIP(final File zipFile) throws DbException {
        ZipArchiveOutputStream zipArchiveOutputStream = null;

        try {
            // Create an empty ZIP file. The ZIP file may or may not exist
            // prior to calling this method.
            if (!zipFile.exists()) {
                // FileOutputStream below truncates any existing content, so an existing file is
                // simply overwritten.
                zipFile.createNewFile();
            }

            zipArchiveOutputStream = new ZipArchiveOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));

            /*
             * Archive files may get very large when dealing with database tables with many records and/or columns storing binary contents.
             * Zip64 allows archives larger than 4 GB or with more than 65535 entries.
             */
            zipArchiveOutputStream.setUseZip64(Zip64Mode.Always);

        } catch (final IOException e) {
            throw new DbException("Unable to create ZIP file " + zipFile.getAbsolutePath(), e);
        }

        return zipArchiveOutputStream;
    }

    /**
     * Opens the entry, copies the whole file into it and closes the entry. If the copy fails, the
     * exception propagates with the entry still open, while the input stream is always closed.
     */
    private void writeFileToZipOutputStream(final ArchiveOutputStream archiveOutputStream, final ZipArchiveEntry zipEntry, final File file) throws IOException {
        InputStream inputStream = null;
        try {

            archiveOutputStream.putArchiveEntry(zipEntry);
            inputStream = new BufferedInputStream(new FileInputStream(file));
            IOUtils.copy(inputStream, archiveOutputStream);
            archiveOutputStream.closeArchiveEntry();

        } finally {
            CloseUtil.close(inputStream);
        }
    }

    /**
     * Writes the definition of the table to the task's ZIP archive and returns it.
     */
    private TableDefinition writeTableToFile(final ColumnDefinitionFactoryInterface columnDefinitionFactory, final TableProfile tableProfile, final TableExportTask tableExportTask,
            final Map<String, Long> identityMap) throws DbException, NotSerializableException {

        // Builds the table's TableDefinition from two passes over the column metadata and adds the
        // record count and, when an ID column exists, its maximum value. It serializes the
        // definition into the task's definition ZIP and attaches the definition and per-column
        // writers to the task.
        final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
        final boolean isInfoLogEnabled = LOGGER.isInfoEnabled();
        final boolean isTraceLogEnabled = LOGGER.isTraceEnabled();

        final DbConfig dbConfig = this.getExportProfile().getDbConfig();

        // The connection is obtained before the try block, so a failure here leaves nothing to
        // close.
        Connection connection = dbConfig.getConnection(true);
        Statement statement = null;

        TableDefinition tableDefinition = null;

        ObjectOutputStream objectOutput = null;

        ResultSet columnsResultSet = null;
        ResultSet recordCountResultSet = null;

        String columnName = null;

        // The row is fixed at 1 because only the definition, never row data, is written here.
        final int row = 1;
        final String tableName = tableProfile.getActualName();
        try {
            statement = connection.createStatement();

            final DatabaseMetaData databaseMetaData = connection.getMetaData();

            final ZipArchiveEntry zipEntry = tableExportTask.newZipEntryTableDefinition();

            // The task keeps this stream, and the finally block below asks the task to close the
            // entry it holds.
            final ZipArchiveOutputStream archiveOutputStream = tableExportTask.createZIPOutputStreamForTableDefinition();
            archiveOutputStream.putArchiveEntry(zipEntry);
            tableExportTask.setZipArchiveOutputStream(archiveOutputStream);
            objectOutput = new ObjectOutputStream(new BufferedOutputStream(archiveOutputStream));
            // Flushing sends the ObjectOutputStream header through the buffer into the entry
            // straight away.
            objectOutput.flush();

            /*
             * Query to get a count of the columns for this table.
             */
            int columnCount = 0;

            // The first pass only counts the columns so that the TableDefinition can be created
            // with that size. The metadata is then queried a second time instead of rewinding the
            // result set.
            columnsResultSet = databaseMetaData.getColumns(_exportProfile.getDatabaseCatalog(), _exportProfile.getDatabaseSchema(), tableName, null);
            while (columnsResultSet.next()) {
                ++columnCount;
            }

            SQLUtil.closeResultSet(columnsResultSet);
            columnsResultSet = null;

            // Reopen the ResultSet
            columnsResultSet = databaseMetaData.getColumns(_exportProfile.getDatabaseCatalog(), _exportProfile.getDatabaseSchema(), tableName, null);

            while (columnsResultSet.next()) {
                // The definition is created on the first column row. Every column therefore goes
                // into a definition sized by the earlier count.
                if (null == tableDefinition) {
                    tableDefinition = new TableDefinition(tableName, columnCount);
                }

                final ColumnDefinition columnDefinition = columnDefinitionFactory.newColumnDefinition(tableName, columnsResultSet);
                tableDefinition.addColumnDefinition(columnDefinition);
                if (isTraceLogEnabled) {
                    LOGGER.trace("   " + columnDefinition.toString());
                }
            }

            SQLUtil.closeResultSet(columnsResultSet);
            columnsResultSet = null;

            // From here on the code assumes the table reported at least one column, since
            // tableDefinition is used without a null check.
            final List<ColumnDefinition> columnDefinitions = tableDefinition.getColumnDefinitions();
            final WriteColumnDataInterface[] writeColumnDataArray = new WriteColumnDataInterface[columnDefinitions.size()];

            // A fresh default writer is built for each table, and every column slot shares that
            // one instance.
            final WriteColumnDataInterface defaultWriteColumnData = new DefaultWriteColumnData(getDatabaseVendor(), _objectReaderWriter);
            Arrays.fill(writeColumnDataArray, defaultWriteColumnData);

            // A failing COUNT(*) fails the export, so the table is not silently left out of it.
            try {
                // Get the count of the records for the table.
                recordCountResultSet = statement.executeQuery("SELECT COUNT(*) FROM " + tableName);
            } catch (final SQLException e) {
                throw new DbException("Unable to query record count for table " + tableName, e);
            }

            if (null != recordCountResultSet) {

                // A COUNT result with no row is treated as zero records.
                final int numRecords = (recordCountResultSet.next()) ? recordCountResultSet.getInt(1) : 0;
                tableDefinition.setRecordCount(numRecords);

                // Close and set record count result set.
                SQLUtil.closeResultSet(recordCountResultSet);
                recordCountResultSet = null;

                /*
                 * This attempts to get the maximum ID for the table based on the value of the
                 * column that identifies the ID column for the table.
                 */
                final ColumnDefinition columnDefinitionID = tableDefinition.getColumnDefinition(tableProfile.getColumnNameID());

                // An ID column is looked up by the profile's column name. Tables without a
                // matching column get no identity entry.
                if (null != columnDefinitionID) {
                    long maxID = 0;
                    // MAX is queried only when rows exist, so an empty table records 0 in the
                    // identity map. For example, an empty ORDERS table gives ORDERS=0.
                    if (0 < numRecords) {
                        recordCountResultSet = statement.executeQuery("SELECT MAX(" + columnDefinitionID.getColumnName() + ") from " + tableName);

                        if (recordCountResultSet.next()) {
                            maxID = recordCountResultSet.getLong(1);
                        }
                    }

                    if (isDebugLogEnabled) {
                        LOGGER.debug("Maximum sequence value for " + tableName + '.' + tableProfile.getColumnNameID() + " identity column: " + maxID);
                    }
                    // The upper-case key matches the keys used for the record counts and the
                    // table.recordCount properties.
                    identityMap.put(tableName.toUpperCase(Locale.US), Long.valueOf(maxID));
                }

                // Close and set record count result set.
                SQLUtil.closeResultSet(recordCountResultSet);
                recordCountResultSet = null;

                // The task receives the definition and column writers before the definition is
                // serialized, and it later uses them to export the rows.
                tableExportTask.setTableDefinition(tableDefinition);
                tableExportTask.setWriteColumnData(writeColumnDataArray);

                /*
                 * Write out the table definition, which holds all the information
                 * necessary to create the table excluding rows, including the record count.
                 */
                _objectReaderWriter.writeObject(tableDefinition, objectOutput);
                // The flush moves the buffered bytes into the archive entry. The reset clears the
                // stream's handle table, so later objects are written in full and do not refer
                // back to this definition.
                objectOutput.flush();
                objectOutput.reset();

                if (isInfoLogEnabled) {
                    LOGGER.info(Message.format(RB.getResources(), "Table.recordCount.fmt.txt", tableName, numRecords));
                }

            }
        } catch (final NotSerializableException e) {
            LOGGER.error("Unable to export database table " + tableName + " because column " + columnName + "'s value for record " + row + " is not serializable.", e);
            // The exception is rethrown unchanged, and exportDatabaseToZip wraps it in a
            // DbException that names the table.
            throw e;
        } catch (final IOException e) {
            // The message names the task's file index so the failing archive can be identified.
            throw new DbException("Error persisting the database table " + tableName + " to " + tableExportTask.getFileIndex(), e);
        } catch (final SQLException e) {
            throw new DbException("Error reading database table " + tableName, e);
        } finally {

            try {

                // objectOutput becomes non-null only after putArchiveEntry has succeeded, so the
                // task closes an entry that was actually opened.
                if (null != objectOutput) {
                    tableExportTask.closeArchiveEntry();
                }
            } catch (final IOException e) {
                throw new DbException("Unable to close archive entry.", e);
            } finally {

                // These close calls run even when closing the archive entry throws, so the result
                // sets, statement and connection are always released.
                SQLUtil.closeResultSet(columnsResultSet);
                SQLUtil.closeResultSet(recordCountResultSet);
                SQLUtil.closeStatement(statement);
                SQLUtil.closeConnection(connection);
            }
        }

        return tableDefinition;
    }

    /**
     * This method creates an properties file which uses the ISO-8859-1
     * character encoding.
     * 
     */
    private static void createPropertiesFile(final Properties properties, final File file) throws DbException {
        // A null argument makes this a silent no-op with no file written.
        if (null != properties && null != file) {
            FileOutputStream propertiesOutputFileStream = null;
            try {
                propertiesOutputFileStream = new FileOutputStream(file);
                properties.store(propertiesOutputFileStream, null);
            } catch (final IOException e) {
                final String msg = "IOException encountered attempting to create properties file " + file.getPath();
                LOGGER.error(msg, e);
                throw new DbException(msg, e);
            } finally {
                CloseUtil.close(propertiesOutputFileStream);
            }
        }
    }

    /**
     * Returns the DbVendor for the database connection.
     */
    protected DbVendor getDatabaseVendor() {
        // Returns null when either the profile or its DbConfig is missing, instead of throwing.
        DbVendor dbVendor = null;

        if (null != _exportProfile) {
            final DbConfig dbConfig = _exportProfile.getDbConfig();
            if (null != dbConfig) {
                dbVendor = dbConfig.getDatabaseVendor();
            }
        }
        return dbVendor;
    }

    /**
     * The <code>SMU.webinfpltfm.dbms.is_replacing_nul_character</code> java system
     * property enables or disables the replacement of character zero embedded
     * within character strings. It is enabled by default, and it only applies
     * when the {@link DbVendor} allows character zero in text.
     * 
     * @param dbVendor the database vendor or null
     */
    private void setIsReplacingNulCharactersInText(final DbVendor dbVendor) {
        // The system property is read on every call, so a change takes effect the next time a
        // profile is set.
        final String propertyValue = System.getProperty("SMU.webinfpltfm.dbms.is_replacing_nul_character");
        if (null != propertyValue) {
            // Boolean.parseBoolean treats anything other than "true" in any case, for example
            // "yes", as false.
            _isReplacingNulCharactersInText = Boolean.parseBoolean(propertyValue);
        }
        // The flag is combined with its previous value, so once it is false it stays false unless
        // the property says true. A null vendor, or one that disallows character zero in text,
        // always makes it false.
        _isReplacingNulCharactersInText = _isReplacingNulCharactersInText && (null != dbVendor) && dbVendor.allowsCharacterZeroInText();
    }

    /**
     * Before exporting the database contents, we will remove
     * all files in the specified directory that have the
     * same file name patterns as the ones that would be created
     * during an export. This is to avoid unused files from
     * the control database export to be reimported in the
     * designated database.
     */
    public static void cleanOutputDirectory(final File exportFile) {

        // A bare file name has no parent, so nothing is deleted in that case.
        final File directory = exportFile.getParentFile();

        if ((null != directory) && (directory.exists())) {

            final FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(final File dir, final String name) {
                    // matches must cover the whole name. "TABLE_ORDERS-3.zip" is deleted, but
                    // "TABLE_ORDERS.zip" and "my_TABLE_X-1.zip" are kept.
                    return (name.matches("^TABLE_.*-[\\d]+\\.zip")) ||  // table
                            "database.properties".equals(name) ||  // database.properties
                            FILENAME_MAX_IDENTITY_ID.equals(name) ||  // max identity ID properties
                            name.equals(exportFile.getName());
                }
            };

            // The delete result is not checked. A file that cannot be deleted stays in place, and
            // the export continues.
            for (final File file : directory.listFiles(filter)) {

                file.delete();
            }
        }
    }

}
