/*
 * Picks the importer that loads records into a target database, based on the source and target
 * schema versions in an import profile. If the profile has no target version, it reads one from
 * the database through the profile's connection and stores it back on the profile. Only target
 * versions 3.0.0 and 7.0.0 are accepted. Target 3.0.0 takes only a 3.0.0 source, while 7.0.0 takes
 * any source from 1.0.0 through 7.0.0. The chosen importer is given the profile before it is
 * returned.
 */
package com.ralnoro.smu.webinfpltfm.schema;

import com.ralnoro.smu.webinfpltfm.AbstractDbImporterFactory;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.DbImporterInterface;
import com.ralnoro.smu.webinfpltfm.ImportProfile;
import com.ralnoro.smu.webinfpltfm.schema.version_3_0.WIPDbImporter;
import com.ralnoro.util.UsageVersion;

import java.sql.Connection;

public class WIPDbImporterFactory extends AbstractDbImporterFactory {
  @Override
  public DbImporterInterface newDbImporter(ImportProfile importProfile) throws DbException {
    DbImporterInterface importer = null;

    // The connection is fetched even when the profile already has a target version; it is only
    // used to read that version.
    Connection connection = importProfile.getDbConfig().getConnection();
    if ( null == importProfile.getTargetSchemaVersion() ) {
      UsageVersion toVersion = readSchemaVersionFromDatabase( connection );
      if ( null == toVersion ) {
        throw new DbException( "Unable to determine schema version for the target database." );
      }
      // Storing the read version on the profile means a later call with the same profile skips the
      // database read.
      importProfile.setTargetSchemaVersion( toVersion );
    }
    UsageVersion fromVersion = importProfile.getSourceSchemaVersion();
    UsageVersion toVersion = importProfile.getTargetSchemaVersion();

    if ( 0 == WIPDbSchemaVersions.VERSION_3_0_0.compareTo( toVersion ) ) {
      // For example, target 3.0.0 with source 2.0.0 fails here, while the same source with target
      // 7.0.0 is accepted in the next branch.
      if ( 0 != WIPDbSchemaVersions.VERSION_3_0_0.compareTo( fromVersion ) ) {
        throw new DbException(
            "An implementation is not available to migrate to schema version 3 (9.2m3) from a database whose schema version is "
                + fromVersion.toString() + "." );
      }

      importer = new WIPDbImporter();
    } else if ( 0 == WIPDbSchemaVersions.VERSION_7_0_0.compareTo( toVersion ) ) {

      // every supported source version is imported with the version 7 importer
      if ( 0 == WIPDbSchemaVersions.VERSION_7_0_0.compareTo( fromVersion ) ) {
        importer = new com.ralnoro.smu.webinfpltfm.schema.version_7_0.WIPDbImporter();
      } else if ( 0 == WIPDbSchemaVersions.VERSION_6_0_0.compareTo( fromVersion ) ) {
        importer = new com.ralnoro.smu.webinfpltfm.schema.version_7_0.WIPDbImporter();
      } else if ( 0 == WIPDbSchemaVersions.VERSION_5_0_0.compareTo( fromVersion ) ) {
        importer = new com.ralnoro.smu.webinfpltfm.schema.version_7_0.WIPDbImporter();
      } else if ( 0 == WIPDbSchemaVersions.VERSION_4_0_0.compareTo( fromVersion ) ) {
        importer = new com.ralnoro.smu.webinfpltfm.schema.version_7_0.WIPDbImporter();
      } else if ( 0 == WIPDbSchemaVersions.VERSION_3_0_0.compareTo( fromVersion ) ) {
        importer = new com.ralnoro.smu.webinfpltfm.schema.version_7_0.WIPDbImporter();
      } else if ( 0 == WIPDbSchemaVersions.VERSION_2_0_0.compareTo( fromVersion ) ) {
        importer = new com.ralnoro.smu.webinfpltfm.schema.version_7_0.WIPDbImporter();
      } else if ( 0 == WIPDbSchemaVersions.VERSION_1_0_0.compareTo( fromVersion ) ) {
        importer = new com.ralnoro.smu.webinfpltfm.schema.version_7_0.WIPDbImporter();
      } else {
        throw new DbException(
            "An implementation is not available to migrate from a database whose schema version is "
                + fromVersion.toString() + "." );
      }
    } else {
      // Any target other than 3.0.0 or 7.0.0, such as 6.0.0, ends here, and the message names
      // 7.0.0 as the expected version.
      throw new DbException( "Unable to import records into the database whose schema version "
          + "is " + toVersion.toString()
          + " since this database migration utility is intended for use with a database whose schema version is "
          + WIPDbSchemaVersions.VERSION_7_0_0.toString() + "." );
    }
    // The importer is non-null at this point, since every branch above either assigns one or
    // throws.
    importer.setImportProfile( importProfile );
    return importer;
  }

  /**
   * Uses a new SchemaVersionReader on each call and returns its result unchanged, so a null result
   * goes back to the caller; newDbImporter turns that null into a DbException.
   */
  public UsageVersion readSchemaVersionFromDatabase(Connection connection) throws DbException {
    SchemaVersionReader schemaVersionReader = new SchemaVersionReader();
    UsageVersion usageVersion = schemaVersionReader.getSchemaVersion( connection );
    return usageVersion;
  }
}
