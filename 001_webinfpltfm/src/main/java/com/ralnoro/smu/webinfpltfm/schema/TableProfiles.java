package com.ralnoro.smu.webinfpltfm.schema;

import com.ralnoro.smu.webinfpltfm.ConfigurationException;
import com.ralnoro.smu.webinfpltfm.TableProfile;
import com.ralnoro.smu.webinfpltfm.Topology;
import com.ralnoro.util.UsageVersion;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A wrapper class to maintain the list of table profiles supported by this
 * export implementation for all DB vendors and all supported schema versions
 */
public final class TableProfiles {
    private static final Logger LOGGER = Logger.getLogger(TableProfiles.class);

    private List<TableProfile> _tableProfiles;

    /**
     * Default constructor, empty list of table profiles
     */
    public TableProfiles() {
        // The initial capacity of 100 only sizes the list; until a schema version is set, the list
        // stays empty.
        _tableProfiles = new ArrayList<TableProfile>(100);
    }

    /**
     * @param dbSchemaVersion a UV
     * @throws IllegalStateException for any schema version that this
     *         implementation does not support
     */
    public void setDatabaseSchemaVersion(final UsageVersion dbSchemaVersion) {
        // Exact matches only: a version such as 5.1 matches none of these branches and is
        // rejected. Each version loads its profiles from its own folder named like "5_0".
        if (0 == WIPDbSchemaVersions.VERSION_4_0_0.compareTo(dbSchemaVersion)) {
            _tableProfiles = getTableProfilesForSchemaVersion("4_0");
        }
        else if (0 == WIPDbSchemaVersions.VERSION_5_0_0.compareTo(dbSchemaVersion)) {
            _tableProfiles = getTableProfilesForSchemaVersion("5_0");
        }
        else if (0 == WIPDbSchemaVersions.VERSION_6_0_0.compareTo(dbSchemaVersion)) {
            _tableProfiles = getTableProfilesForSchemaVersion("6_0");
        }
        else if (0 == WIPDbSchemaVersions.VERSION_7_0_0.compareTo(dbSchemaVersion)) {
            _tableProfiles = getTableProfilesForSchemaVersion("7_0");
        }
        else if (0 == WIPDbSchemaVersions.VERSION_8_0_0.compareTo(dbSchemaVersion)) {
            _tableProfiles = getTableProfilesForSchemaVersion("8_0");
        }
        else if (0 == WIPDbSchemaVersions.VERSION_9_0_0.compareTo(dbSchemaVersion)) {
            _tableProfiles = getTableProfilesForSchemaVersion("9_0");
        }
        else if (0 == WIPDbSchemaVersions.VERSION_10_0_0.compareTo(dbSchemaVersion)) {
            _tableProfiles = getTableProfilesForSchemaVersion("10_0");
        }
        else {
            // dbSchemaVersion.toString() is called when building the message, so a null version
            // throws a NullPointerException here instead of the IllegalStateException.
            throw new IllegalStateException("This implementation supports export of WIP databases for schema versions: " +
                    WIPDbSchemaVersions.VERSION_4_0_0.toString()  + ", " +
                    WIPDbSchemaVersions.VERSION_5_0_0.toString()  + ", " +
                    WIPDbSchemaVersions.VERSION_6_0_0.toString()  + ", " +
                    WIPDbSchemaVersions.VERSION_7_0_0.toString()  + ", " +
                    WIPDbSchemaVersions.VERSION_8_0_0.toString()  + ", " +
                    WIPDbSchemaVersions.VERSION_9_0_0.toString()  + " and " +
                    WIPDbSchemaVersions.VERSION_10_0_0.toString() +
                    ". Schema version " + dbSchemaVersion.toString() + " is not supported.");
        }
    }

    /**
     * Get all table profiles, including those that are disabled for export
     * @return a copy of the list of {@link TableProfile} objects
     */
    public List<TableProfile> getTableProfiles() {
            // A shallow copy: callers can change the list without touching this one, but the
            // profiles themselves are shared.
            return new ArrayList<TableProfile>(_tableProfiles);
    }

    /**
     * Get table profiles whose {@link TableProfile#isExportEnabled()} returns
     * true
     * @return a list of reference to existing Table Profiles; empty collection
     *         if none of the table profiles is exportable, never null
     */
    public List<TableProfile> getExportTableProfiles() {
        // The result keeps the same order as the full list, which comes from the topology nodes.
        final List<TableProfile> tableProfiles = new ArrayList<TableProfile>(_tableProfiles.size());
        for (final TableProfile tableProfile : _tableProfiles) {
            if (tableProfile.isExportEnabled()) {
                tableProfiles.add(tableProfile);
            }
        }
        return tableProfiles;
    }

    /**
     * Builds a list of table profile objects of the WIP tables for the given
     * schema version from the migration profile configuration resource on the
     * class path. Table profiles are instances of the class
     * {@link TableProfile} or one of its subclasses.
     * @param dbSchemaVersion a string representation of the schema version
     * @return the validated table profiles
     */
    static List<TableProfile> getTableProfilesForSchemaVersion(final String dbSchemaVersion) {
        // Loads the resource path "/com/ralnoro/smu/webinfpltfm/schema/version_" + version +
        // "/migration_profile.xml", so "6_0" reads version_6_0/migration_profile.xml.
        List<TableProfile> tableProfiles = new ArrayList<TableProfile>(100);

        final String migrationProfileConfiguration = "/com/ralnoro/smu/webinfpltfm/schema/version_" + dbSchemaVersion + "/migration_profile.xml";
        final URL configFileURL = TableProfiles.class.getResource(migrationProfileConfiguration);
        // A missing resource is logged and turned into an IllegalStateException, so callers see
        // the same exception type as for a bad version.
        if (null == configFileURL) {
            final String errorMsg = "Unable to get the migration profile configuration resource " +
                migrationProfileConfiguration + " from the class path.";
            LOGGER.error(errorMsg);
            throw new IllegalStateException(errorMsg);
        }

        try {
            final MigrationProfileParser parser = new MigrationProfileParser();
            tableProfiles = parser.setTableProfiles(configFileURL);

            final Topology topology = new Topology(tableProfiles);
            // The list is replaced by the topology's node order, so later exports follow that
            // order instead of file order.
            tableProfiles = topology.getNodes();

            // Validation runs on the reordered list; a ConfigurationException from parsing or
            // validation is wrapped as an IllegalStateException.
            topology.validate(tableProfiles);
            return tableProfiles;
        }
        catch(ConfigurationException e) {
            final String msg = "Unable to parse the table profiles obtained from class path resource " +
                    migrationProfileConfiguration;
            LOGGER.error(msg, e);
            throw new IllegalStateException(msg, e);
        }
    }
}
