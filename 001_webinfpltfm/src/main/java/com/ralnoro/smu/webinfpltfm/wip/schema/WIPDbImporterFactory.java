/*
 * Picks an importer for an import profile after checking the schema versions on both sides. The
 * target version comes from the profile or, when it is missing, is read from the target database
 * and saved back into the profile. The target must compare equal to 10.0.0, and the source must
 * compare equal to one of 1.0.0 through 10.0.0. Every accepted source version gets the same 10.0
 * WIPDbImporter, which then receives the updated profile.
 */
package com.ralnoro.smu.webinfpltfm.wip.schema;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.schema.SchemaVersionReader;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;
import com.ralnoro.smu.webinfpltfm.schema.version_10_0.WIPDbImporter;
import com.ralnoro.smu.webinfpltfm.wip.AbstractDbImporterFactory;
import com.ralnoro.smu.webinfpltfm.wip.DbImporterInterface;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.util.UsageVersion;

import java.sql.Connection;

import org.apache.log4j.Logger;

public class WIPDbImporterFactory extends AbstractDbImporterFactory
{
	private static final Logger LOGGER = Logger.getLogger(WIPDbImporterFactory.class);

  public DbImporterInterface newDbImporter(ImportProfile importProfile)
  	throws DbException
  {
		DbImporterInterface importer = null;
		Connection connection = null;

		try {
			// The connection is opened even when the profile already has a target version, and the
			// finally block closes it even when the lookup throws.
			connection = importProfile.getDbConfig().getConnection(false);

			// A target version already on the profile is used as it stands, without checking the
			// database.
			if (null == importProfile.getTargetSchemaVersion()) {
				UsageVersion toVersion = readSchemaVersionFromDatabase(connection);
				if (null == toVersion) throw new DbException("Unable to determine schema version for the target database.");
				importProfile.setTargetSchemaVersion(toVersion);
			}
		}
		finally {
			SQLUtil.closeConnection(connection);
		}

		UsageVersion fromVersion = importProfile.getSourceSchemaVersion();
		UsageVersion toVersion = importProfile.getTargetSchemaVersion();

		// After this log line, any target not equal to 10.0.0 is rejected, so a 9.0.0 target fails
		// here whatever the source version is.
		if (LOGGER.isInfoEnabled()) LOGGER.info("Source database [schemaVersion=" + fromVersion.toString() + ']');

		// verify the database is 10.0
		if (0 != WIPDbSchemaVersions.VERSION_10_0_0.compareTo(toVersion))
			throw new DbException( "Unable to import records into the "
					+ "database whose schema version is " + toVersion.toString() 
					+ " since this database migration utility is intended for "
					+ "use with a database whose schema version is " 
					+ WIPDbSchemaVersions.VERSION_10_0_0.toString());

		// Sources match only by exact compareTo equality, so a version equal to none of the ten
		// listed ones ends in the exception below.
		if (0 == WIPDbSchemaVersions.VERSION_10_0_0.compareTo(fromVersion)) {
      importer = new WIPDbImporter();
    } else if (0 == WIPDbSchemaVersions.VERSION_9_0_0.compareTo(fromVersion)) {
      importer = new WIPDbImporter();
    } else if (0 == WIPDbSchemaVersions.VERSION_8_0_0.compareTo(fromVersion)) {
      importer = new WIPDbImporter();
    } else if (0 == WIPDbSchemaVersions.VERSION_7_0_0.compareTo(fromVersion)) {
      importer = new WIPDbImporter();
    } else if (0 == WIPDbSchemaVersions.VERSION_6_0_0.compareTo(fromVersion)) {
      importer = new WIPDbImporter();
    } else if (0 == WIPDbSchemaVersions.VERSION_5_0_0.compareTo(fromVersion)) {
      importer = new WIPDbImporter();
    } else if (0 == WIPDbSchemaVersions.VERSION_4_0_0.compareTo(fromVersion)) {
			importer = new WIPDbImporter();
		} else if (0 == WIPDbSchemaVersions.VERSION_3_0_0.compareTo(fromVersion)) {
			importer = new WIPDbImporter();
		} else if (0 == WIPDbSchemaVersions.VERSION_2_0_0.compareTo(fromVersion)) {
			importer = new WIPDbImporter();
		} else if (0 == WIPDbSchemaVersions.VERSION_1_0_0.compareTo(fromVersion)) {
			importer = new WIPDbImporter();
    } else {
      throw new DbException("An implementation is not available to migrate from a database whose schema version is "
				+ fromVersion.toString());
    }
    importer.setImportProfile(importProfile);
		return importer;
  }

  /**
   * Reads the version with a new SchemaVersionReader on the caller's connection and leaves that
   * connection open. newDbImporter turns a null result into a DbException.
   */
  public UsageVersion readSchemaVersionFromDatabase(Connection connection)
    throws DbException
  {
    SchemaVersionReader schemaVersionReader = new SchemaVersionReader();
		UsageVersion usageVersion = schemaVersionReader.getSchemaVersion(connection);
		if (LOGGER.isTraceEnabled()) LOGGER.trace("Database schema version: " + usageVersion);
    return usageVersion;
  }
}
