package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.util.UsageVersion;

import java.io.File;

/**
 * Interface for exporting an entire database schema to an archive file.
 */
public interface DbExporterInterface
{
    /**
     * The profile carries the database configuration and the catalog and schema that the export
     * uses.
     */
    public void setExportProfile(ExportProfile profile);

    public ExportProfile getExportProfile();

    /**
     * Returns the database schema's version obtained by querying the database.
     * 
     * @return The database schema version obtained by querying the database. Will
     * not return <code>null</code>.
     * @throws DbException To indicate that the version could not be accessed or is
     * invalid.
     */
    public UsageVersion getDatabaseSchemaVersion()
        throws DbException;

    /**
     * Exports an entire database schema to the given file.
     * 
     * @param archiveFile The archive file where the database schema is exported.
     * @throws DbException To indicate that the database schema cannot be exported.
     */
    public void exportDatabaseToFile(final File archiveFile)
        throws DbException;

    /**
     * Releases the resources held by this exporter.
     */
    public void destroy();
}
