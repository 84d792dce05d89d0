/*
 * Builds a WIP exporter and fills in the export profile's tables from the source schema version
 * read through that exporter.
 */
package com.ralnoro.smu.webinfpltfm.wip.schema;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.schema.TableProfiles;
import com.ralnoro.smu.webinfpltfm.wip.AbstractDbExporterFactory;
import com.ralnoro.smu.webinfpltfm.wip.DbExporterInterface;
import com.ralnoro.smu.webinfpltfm.wip.ExportProfile;
import com.ralnoro.util.UsageVersion;

public class WIPDbExporterFactory extends AbstractDbExporterFactory
{
  public DbExporterInterface newDbExporter(ExportProfile exportProfile)
  	throws DbException
  {
    DbExporterInterface dbExporter = new WIPDbExporter();
    dbExporter.setExportProfile(exportProfile);
		// Must follow setExportProfile, which passes the product version to the exporter's schema
		// reader before it reads the version.
		UsageVersion dbSchemaVersion = dbExporter.getDatabaseSchemaVersion();
		/* encapsulate knowledge of the Web Infrastructure Platform 
		   database schema version of each table being exported */
  	TableProfiles tableProfiles = new TableProfiles();
		tableProfiles.setDatabaseSchemaVersion(dbSchemaVersion);
  	// The profile's tables are overwritten with the ones chosen for that schema version.
  	exportProfile.setTables(tableProfiles.getExportTableProfiles());
		return dbExporter;
  }
}
