package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.smu.webinfpltfm.schema.version_6_0.WIPDbImporter;

/**
 * WEBINF.PLTFM database exporter factory.  Sets the list of tables to export specific to the
 * database importer version corresponding to the product version.
 *
 */
public class WIPDbExporterFactory
    extends AbstractDbExporterFactory
{

    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.AbstractDbExporterFactory#newDbExporter(com.ralnoro.smu.webinfpltfm.ExportProfile)
     */
    @Override
    public DbExporterInterface newDbExporter(ExportProfile exportProfile)
        throws DbException
    {
        // This replaces any tables already on the caller's profile, and must happen before the
        // exporter receives the profile.
        exportProfile.setTables(new WIPDbImporter().getExportTables());

        DbExporterInterface dbExporter = new WIPDbExporter();
        // This also passes the product version to the schema version reader.
        dbExporter.setExportProfile(exportProfile);

        return dbExporter;
    }

}
