/*
 * Creates an exporter by setting the profile's tables from the version_6_0 WIPDbImporter's export
 * tables, then handing that profile to a new WIPDbExporter.
 */
package com.ralnoro.smu.webinfpltfm.schema;

import com.ralnoro.smu.webinfpltfm.AbstractDbExporterFactory;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.DbExporterInterface;
import com.ralnoro.smu.webinfpltfm.ExportProfile;
import com.ralnoro.smu.webinfpltfm.WIPDbExporter;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.WIPDbImporter;

/**
 * Generate a {@link WIPDbExporter} instance
 */
public class WIPDbExporterFactory extends AbstractDbExporterFactory {

	@Override
	public DbExporterInterface newDbExporter(ExportProfile exportProfile) throws DbException {

		// The tables are set before the profile reaches the exporter, and the profile passed in is
		// the same object the caller holds.
		exportProfile.setTables(new WIPDbImporter().getExportTables());
		DbExporterInterface dbExporter = new WIPDbExporter();
		dbExporter.setExportProfile(exportProfile);
		return dbExporter;
	}

}
