package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.util.UsageVersion;

import java.text.ParseException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This class is used for the import process to control the transfer of records
 * from the archive file to the database.
 */
public class ImportProfile extends DatabaseProfile {

    private static final Logger LOGGER = Logger.getLogger(ImportProfile.class);

    /**
     * A map of UsageVersion objects, keyed by name. This map stores the usage
     * version values used by various subsystems of the import process.
     */
    private final Map<String, UsageVersion> _usageVersionMap = new HashMap<String, UsageVersion>(5);

    /**
     * Map of table name to target table name.
     */
    private final Map<String, String> _tableNameMap = new HashMap<String, String>(150);

    /**
     * Cache of table names to table profiles.
     */
    private final Map<String, TableProfile> _tableProfileMap = new HashMap<String, TableProfile>(150);

    /**
     * Cache per identity object that tracks the identity of database tables
     * which use auto-generated (identity) primary key values.
     */
    private final IdentityManager _identityManager = new IdentityManager();

    /**
     * Key for the archive file's database table format version.
     */
    public static final String DATABASE_TABLE_VERSION = "DatabaseTableVersion";

    /**
     * Key used for obtaining the schema version of the source database.
     */
    public static final String DATABASE_SCHEMA_SOURCE_VERSION = "DatabaseSchemaSourceVersion";

    /**
     * Key used for obtaining the schema version of the target database.
     */
    public static final String DATABASE_SCHEMA_TARGET_VERSION = "DatabaseSchemaTargetVersion";

    /**
     * Interface for reading an object from an ObjectInputStream.
     */
    private ObjectReaderWriterInterface _objectInputStreamReader;

    /**
     * Constructor. The object reader defaults to the shared object reader.
     */
    public ImportProfile() {
        // The shared reader is used until setDatabaseTableVersion chooses one from the archive's
        // version.
        _objectInputStreamReader = new SharedObjectReaderWriter();
    }

    /**
     * Returns the file format version.
     *
     * @return The file format version.
     */
    public UsageVersion getDatabaseTableVersion() {
        return getUsageVersion(DATABASE_TABLE_VERSION);
    }

    /**
     * The archive's file format version is set which indicates the database
     * table format.
     *
     * @param usageVersion
     *              The file format version.
     */
    public void setDatabaseTableVersion(final UsageVersion usageVersion) {
        setUsageVersion(DATABASE_TABLE_VERSION, usageVersion);
        // The reader is replaced on every call, so the table version must be set before archive
        // objects are read with getObjectInputStreamReader.
        _objectInputStreamReader = ObjectReaderWriterFactory.newObjectReaderWriter(usageVersion);
    }

    /**
     * Returns the schema version of database from which the archive file
     * was extracted.
     *
     * @return The schema version of the source database.
     */
    public UsageVersion getSourceSchemaVersion() {
        return getUsageVersion(DATABASE_SCHEMA_SOURCE_VERSION);
    }

    /**
     * Set the schema version of the database from which the archive file
     * was extracted.
     *
     * @param usageVersion
     *              The version of the source database.
     */
    public void setSourceSchemaVersion(final UsageVersion usageVersion) {
        setUsageVersion(DATABASE_SCHEMA_SOURCE_VERSION, usageVersion);
    }

    /**
     * Get the schema version of the target database.
     *
     * @return The schema version of the target database.
     */
    public UsageVersion getTargetSchemaVersion() {
        return getUsageVersion(DATABASE_SCHEMA_TARGET_VERSION);
    }

    /**
     * Sets the schema version of the database to which the archive is being
     * imported.
     *
     * @param usageVersion
     *              The schema version of the target database.
     */
    public void setTargetSchemaVersion(final UsageVersion usageVersion) {
        setUsageVersion(DATABASE_SCHEMA_TARGET_VERSION, usageVersion);
    }

    /**
     * Return the per ID object that tracks the auto-incrementing primary
     * key ID value of database tables.
     *
     * @return The per ID object.
     */
    public IdentityManager getIdentityManager() {
        return _identityManager;
    }

    /**
     * Set the source table name to target table name map.
     *
     * @param tableNameMap
     *              The source table name to target table name map.
     */
    public void setTableNameMap(final Map<String, String> tableNameMap) {
        // Earlier mappings are always discarded. A null argument leaves the map empty, so every
        // name then maps to itself.
        _tableNameMap.clear();
        if (null != tableNameMap) {
            for (Map.Entry<String, String> mapEntry : tableNameMap.entrySet()) {
                final String sourceTableName = mapEntry.getKey();
                // Keys are upper-cased so that getTableName is case-insensitive, while values are
                // kept as given. Source names that differ only in case collapse into one key, and
                // the one iterated last wins.
                _tableNameMap.put(null == sourceTableName ? null : sourceTableName.toUpperCase(Locale.US),
                                  mapEntry.getValue());
            }
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Table name map size: " + _tableNameMap.size());
            for (Map.Entry<String, String> mapEntry : _tableNameMap.entrySet()) {
                LOGGER.info("[tableName=" + mapEntry.getKey() + "][targetTableName="
                            + mapEntry.getValue() + ']');
            }
        }
    }

    /**
     * Retrieve the target table name for a data table name by looking it up
     * in the source table name to target table name map.
     *
     * @param tableName
     *              The database table name; the name is case-insensitive.
     *
     * @return
     *              The table name to which the data contained within the
     *              database table arriving from the archive file will be
     *              written or the passed table name if no target table was
     *              specified.
     */
    public String getTableName(final String tableName) {
        // A null name, or a name with no mapping, is returned unchanged.
        String targetTableName = tableName;
        if (null != tableName) {
            final String upperCaseTableName = tableName.toUpperCase(Locale.US);
            final String mappedTableName = _tableNameMap.get(upperCaseTableName);
            if (null != mappedTableName) {
                targetTableName = mappedTableName;
            } else if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("No target table is defined for: " + tableName);
            }
        }
        return targetTableName;
    }

    /**
     * Stores a usage version under a name. This method allows different
     * UsageVersions to be stored in the import profile object instance. A
     * {@code null} usage version removes the entry.
     *
     * @param key
     *            The name of the object for which a version is stored.
     * @param usageVersion
     *            The version of the object being stored.
     */
    public void setUsageVersion(final String key, final UsageVersion usageVersion) {
        // A null key is rejected here but only yields null in getUsageVersion.
        if (null == key) {
            throw new IllegalArgumentException("A map key must be specified.");
        } else if (null == usageVersion) {
            // A null version removes the entry, so a later getUsageVersion returns null.
            _usageVersionMap.remove(key);
        } else {
            _usageVersionMap.put(key, usageVersion);
        }
    }

    /**
     * Returns the UsageVersion stored in the usage version map under the key.
     *
     * @param key
     *            The name of the object for which a version is stored.
     *
     * @return The stored version or {@code null} if none is stored.
     */
    public UsageVersion getUsageVersion(final String key) {
        UsageVersion usageVersion = null;

        // A null key returns null instead of throwing.
        if (null != key) {
            usageVersion = _usageVersionMap.get(key);
        }

        return usageVersion;
    }

    /**
     * Set the collection of table profiles which describe each database table.
     *
     * @param tableProfiles
     *            The collection of TableProfiles for every database table.
     */
    public void setTableProfiles(final Collection<TableProfile> tableProfiles) {
        // Earlier profiles are always discarded. A null collection or a profile with a null name
        // throws NullPointerException, and names that differ only in case keep the last one.
        _tableProfileMap.clear();
        for (TableProfile tableProfile : tableProfiles) {
            _tableProfileMap.put(tableProfile.getName().toUpperCase(Locale.US), tableProfile);
        }
    }

    /**
     * Returns the map of table names to TableProfile objects describing the
     * import properties used for importing data from tables.
     *
     * @return The map of table names to TableProfiles.
     */
    public Map<String, TableProfile> getTableProfiles() {
        // This is the internal map itself, not a copy, so changes made by callers change this
        // profile.
        return _tableProfileMap;
    }

    /**
     * Return the TableProfile object for the specified table.
     *
     * @param name
     *            The name of the table whose profile to return.
     * @return The TableProfile for the named table.
     */
    @Override
    public TableProfile getTableProfile(final String name) {
        // Unlike getTableName, a null name throws NullPointerException.
        return _tableProfileMap.get(name.toUpperCase(Locale.US));
    }

    /**
     * Return the interface for reading an object from an ObjectInputStream
     * @return
     *           The interface for reading an object from an ObjectInputStream
     */
    public ObjectReaderWriterInterface getObjectInputStreamReader() {
        return _objectInputStreamReader;
    }

    /**
     * Special handling of the database schema version and the database file
     * version properties is done.
     *
     * @param properties
     *              An import profile property list.
     */
    @Override
    public void setProperties(final Properties properties) {
        // The superclass call comes before the lookups below, which read their values through
        // getProperty.
        super.setProperties(properties);

        final String propertyNameSchemaVersion = PropertyConstants.PROPERTYNAME_DATABASE_SCHEMA_USAGEVERSION;
        // If the property is absent, the source schema version keeps whatever value it had before.
        final String propertyValueSchemaVersion = getProperty(PropertyConstants.PROPERTYNAME_DATABASE_SCHEMA_USAGEVERSION);
        if (null != propertyValueSchemaVersion) {

            // Converts a properties file property to a UsageVersion object.
            final UsageVersion usageVersion = parseUsageVersion(propertyNameSchemaVersion, propertyValueSchemaVersion);

            // Skipped when the usage version could not be parsed.
            if (null != usageVersion) {
                // The schema property sets the source schema version, not the target.
                setSourceSchemaVersion(usageVersion);
            }
        }

        final String propertyNameFileVersion = PropertyConstants.PROPERTYNAME_DATABASE_FILE_USAGEVERSION;
        final String propertyValueFileVersion = getProperty(PropertyConstants.PROPERTYNAME_DATABASE_FILE_USAGEVERSION);
        if (null != propertyValueFileVersion) {

            // Converts a properties file property to a UsageVersion object.
            final UsageVersion usageVersion = parseUsageVersion(propertyNameFileVersion, propertyValueFileVersion);

            // Skipped when the usage version could not be parsed.
            if (null != usageVersion) {
                // This also replaces the object reader to match the file version.
                setDatabaseTableVersion(usageVersion);
            }
        }
    }

    /**
     * Convert the passed in string to a usage version. A warning is logged if
     * the string cannot be parsed.
     *
     * @param propertyName
     *            The name of the property being parsed.
     *
     * @param propertyValue
     *            The value of the property being parsed.
     *
     * @return A new instance of UsageVersion generated by parsing the string,
     *         or {@code null} if it could not be parsed.
     */
    private static UsageVersion parseUsageVersion(final String propertyName, final String propertyValue) {

        UsageVersion usageVersion = null;
        try {
            // Only ParseException is caught. A malformed value is logged and skipped, so the other
            // property is still applied.
            usageVersion = UsageVersion.parseVersion(propertyValue);
        } catch (ParseException pexc) {
            LOGGER.warn("Property[name=" + propertyName + "][value=" + propertyValue
                + "] could not be parsed to a UsageVersion.");
        }

        return usageVersion;
    }
}
