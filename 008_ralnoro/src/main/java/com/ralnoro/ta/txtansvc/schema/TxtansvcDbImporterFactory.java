package com.ralnoro.ta.txtansvc.schema;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.wip.AbstractDbImporterFactory;
import com.ralnoro.smu.webinfpltfm.wip.DbImporterInterface;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.ta.txtansvc.schema.version_3_0.TxtansvcDbImporter;
import com.ralnoro.util.UsageVersion;

import java.sql.Connection;

import org.apache.log4j.Logger;

public class TxtansvcDbImporterFactory extends AbstractDbImporterFactory {
	private static final Logger LOGGER = Logger.getLogger(TxtansvcDbImporterFactory.class);

	public DbImporterInterface newDbImporter(ImportProfile importProfile) throws DbException {

		// First validate the supportability of the source and target database schema versions.

		UsageVersion toVersion = importProfile.getTargetSchemaVersion();
		// Read the target database's schema version if it is not yet known.
		if (null == importProfile.getTargetSchemaVersion()) {
			// The reader returns null on an empty SCHEMA_INFO table, hence the check that follows.
			toVersion = readSchemaVersionFromDatabase(importProfile.getDbConfig().getConnection(true));
			if (null == toVersion) {
				throw new DbException("Unable to determine schema version for the target database.");
			}
			// Caches the version in the profile so later calls skip the database query.
			importProfile.setTargetSchemaVersion(toVersion);
		}
		UsageVersion fromVersion = importProfile.getSourceSchemaVersion();
		// Ensure the target schema version can be imported onto
		if (0 != TxtansvcDbSchemaVersions.VERSION_3_0_0.compareTo(toVersion)) {
			throw new DbException("Unable to import records into the database whose schema version is " +
					toVersion.toString() +
					" since this database migration utility is intended for use with a database whose schema version is " +
					TxtansvcDbSchemaVersions.VERSION_3_0_0.toString() + ".");
		}
		// Ensure there IS an implementation available to migrate from the source schema version to the target schema version.
		if (0 != TxtansvcDbSchemaVersions.VERSION_1_0_0.compareTo(fromVersion) &&
				0 != TxtansvcDbSchemaVersions.VERSION_2_0_0.compareTo(fromVersion) &&
				0 != TxtansvcDbSchemaVersions.VERSION_3_0_0.compareTo(fromVersion)
			) {
			throw new DbException(
					"An implementation is not available to migrate from a database whose schema version is " +
							fromVersion.toString() + ".");
		}
		DbImporterInterface importer = null;
		// Create the database importer for the target schema version.
		importer = new TxtansvcDbImporter();
		importer.setImportProfile(importProfile);
		return importer;
	}


	/**
	 * Reads the database version from an existing database
	 * @param connection from where to determine the
	 * schema version of the database to which the connection is bound.
	 * @return a {@link UsageVersion} instance that represents the database schema version
	 * that is associated to target database associated to connection.
	 * @throws DbException if an error occurs.
	 */
	public UsageVersion readSchemaVersionFromDatabase(final Connection connection)
			throws DbException {
		SchemaVersionReader schemaVersionReader = new SchemaVersionReader();
		UsageVersion usageVersion = schemaVersionReader.getSchemaVersion(connection);
		// Logs "null" when the table holds no version row.
		LOGGER.info("Database schema version is: " + usageVersion);
		return usageVersion;
	}

}
