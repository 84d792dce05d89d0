/*
 * Reports the database schema version for an export by passing the exporter's connection to a
 * replaceable schema version reader, which is a SchemaVersionReader unless another is set. Setting
 * the export profile also hands its product version to the reader when the reader accepts one. A
 * reader set after the profile therefore gets no product version until the profile is set again.
 */
package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.util.UsageVersion;

/**
 * WEBINF.PLTFM database exporter.
 */
public class WIPDbExporter
    extends AbstractDbExporter
{

    /** Reader of schema version. */
    private SchemaVersionReaderInterface _schemaVersionReader = new SchemaVersionReader();

    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.AbstractDbExporter#setExportProfile(com.ralnoro.smu.webinfpltfm.ExportProfile)
     */
    public void setExportProfile(ExportProfile exportProfile)
    {
        super.setExportProfile(exportProfile);
        // Runs after the base class has stored the profile. A reader that does not implement
        // ProductVersionInterface is used without a product version.
        if (_schemaVersionReader instanceof ProductVersionInterface)
        {
            ((ProductVersionInterface) _schemaVersionReader).setProductVersion(exportProfile
                .getProductVersion());
        }
    }

    public void setSchemaVersionReader(SchemaVersionReaderInterface schemaVersionReader)
    {
        _schemaVersionReader = schemaVersionReader;
    }

    public SchemaVersionReaderInterface getSchemaVersionReader()
    {
        return _schemaVersionReader;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.AbstractDbExporter#getDatabaseSchemaVersion()
     */
    public UsageVersion getDatabaseSchemaVersion()
        throws DbException
    {
        UsageVersion usageVersion = null;
        // A null reader yields version 0.0.0, and the connection is never requested.
        if (null == _schemaVersionReader)
        {
            usageVersion = new UsageVersion(0, 0, 0);
        }
        else
        {
            // The connection comes from the base class, and any DbException thrown by the reader
            // passes straight to the caller.
            usageVersion = _schemaVersionReader.getSchemaVersion(getConnection());
        }
        return usageVersion;
    }

}
