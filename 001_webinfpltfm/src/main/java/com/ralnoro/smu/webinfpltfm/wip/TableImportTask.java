package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.DbVendor;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.TableImportResult;
import com.ralnoro.smu.webinfpltfm.TableProfile;

import java.io.Closeable;
import java.io.File;
import java.sql.Connection;
import java.util.Locale;
import java.util.Properties;

/**
 * A table import task contains the resources to import a specific table from
 * the database.
 * 
 */
public class TableImportTask implements TableImportedListenerInterface, Closeable {

    /**
     * The directory of files to be imported.
     */
    private File _directory;

    /**
     * The properties from the metadata table import file.
     */
    private Properties _properties;

    /**
     * The configuration of the database to interact with.
     */
    private DbConfig _dbConfig;

    /**
     * True if this task is already submitted to be executed; otherwise, false.
     */
    private boolean _isSubmitted;

    /**
     * The listener that is notified when a table has been imported.
     */
    private TableImportedListenerInterface _tableImportedListener;

    /**
     * The profile of the table.
     */
    private TableProfile _tableProfile;

    /**
     * The importer for a database table.
     */
    private TableImporterInterface _tableImporter;

    /**
     * The ImportSummary to be populated with statistics as the tables and
     * metadata is imported into the database.
     */
    private ImportSummary _importSummary;

    /**
     * May be null; the worker passes it to the importer as is.
     */
    public ImportSummary getImportSummary() {

        return _importSummary;
    }

    public void setImportSummary(ImportSummary importSummary) {

        _importSummary = importSummary;
    }

    public TableProfile getTableProfile() {

        return _tableProfile;
    }

    /**
     * Sets the profile for the table that defines how to import the table.
     * 
     * @param tableProfile
     *            The profile of the table to import.
     */
    public void setTableProfile(TableProfile tableProfile) {

        _tableProfile = tableProfile;
    }

    public void setTableImportedListener(
            TableImportedListenerInterface tableImportedListener) {

        _tableImportedListener = tableImportedListener;
    }

    public void setDbConfig(DbConfig dbConfig) {

        _dbConfig = dbConfig;
    }

    public TableImporterInterface getTableImporter() {

        return _tableImporter;
    }

    public void setTableImporter(TableImporterInterface tableImporter) {

        _tableImporter = tableImporter;
    }

    public File getDirectory() {

        return _directory;
    }

    /**
     * Rejects null, non-directory and unreadable paths with IllegalArgumentException, leaving any
     * previous directory in place.
     */
    public void setDirectory(File directory) {

        if (null == directory) {
            throw new IllegalArgumentException(
                    "A directory must be specified from which the database "
                            + "table export files will be read.");
        }

        if (!directory.isDirectory()) {
            throw new IllegalArgumentException(
                    "A directory must be specified.");
        }

        if (!directory.canRead()) {
            throw new IllegalArgumentException(
                    "A readable directory must be specified.");
        }

        _directory = directory;
    }

    public Properties getProperties() {

        return _properties;
    }

    public void setProperties(Properties properties) {

        _properties = properties;
    }

    /**
     * Upper-cased with Locale.US so the name is stable regardless of the default locale; null
     * until a profile is set.
     */
    public String getTableName() {

        return (null == _tableProfile) ? null
                : _tableProfile.getName().toUpperCase(Locale.US);
    }

    /**
     * Reads "table.recordCount.<NAME>" from the properties, e.g. table.recordCount.USERS=42 gives
     * 42. Returns null if properties, profile or key are absent; a non-numeric value throws
     * NumberFormatException.
     */
    public Long getRecordCount() {

        Long recordCount = null;
        if (null != _properties) {
            String tableName = getTableName();
            if (null != tableName) {
                String value = _properties.getProperty("table.recordCount."
                        + tableName.toUpperCase(Locale.US));
                if (null != value) {
                    recordCount = Long.parseLong(value);
                }
            }
        }

        return recordCount;
    }

    /**
     * Holds no resources of its own, so closing does nothing.
     */
    @Override
    public void close() {
    }

    /**
     * Forwards to the listener set by setTableImportedListener; throws NullPointerException if
     * none was set.
     */
    @Override
    public void tableImported(TableImportResult tableExportResult) {

        _tableImportedListener.tableImported(tableExportResult);
    }

    /**
     * Answers true if there are table dependencies that must be imported; else,
     * false.
     * 
     * @return True there are dependencies to be imported; otherwise, false.
     */
    public boolean hasTableDependencies() {

        return !_tableProfile.getUses().isEmpty();
    }

    public boolean isSubmitted() {

        return _isSubmitted;
    }

    public void setIsSubmitted(boolean isSubmitted) {

        _isSubmitted = isSubmitted;
    }

    /**
     * Requires a DbConfig to have been set.
     */
    public DbVendor getDatabaseVendor() {

        return _dbConfig.getDatabaseVendor();
    }

    /**
     * Perform any work to set up to import the table.
     * 
     * @param dbTc
     *            The database connection.
     * @throws DbException
     *             if an error occurs
     */
    public void preProcess(Connection dbTc) throws DbException {

        // Nothing to do here; leave it to the importer.

    }

    /**
     * Tolerates a missing profile, printing null for the name and import flag.
     */
    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder(256).
            append(super.toString()).
            append("[tableName=").append(getTableName()).
            append("][isSubmitted=").append(_isSubmitted).
            append("][isImportEnabled=").
            append((null == _tableProfile)
                    ? null
                    : Boolean.valueOf(_tableProfile.isImportEnabled())).
            append(']');

        return builder.toString();
    }

}
