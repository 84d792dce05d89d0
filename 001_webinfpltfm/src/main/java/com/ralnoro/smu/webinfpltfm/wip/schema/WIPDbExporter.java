/*
 * Exports a WIP database and reads its schema version through a replaceable reader. Setting the
 * export profile hands the profile's product version to the reader when the reader implements
 * ProductVersionInterface. A reader set afterwards does not get that version, so
 * setSchemaVersionReader has to come before setExportProfile.
 */
package com.ralnoro.smu.webinfpltfm.wip.schema;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ProductVersionInterface;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.SchemaVersionReaderInterface;
import com.ralnoro.smu.webinfpltfm.schema.SchemaVersionReader;
import com.ralnoro.smu.webinfpltfm.wip.AbstractDbExporter;
import com.ralnoro.smu.webinfpltfm.wip.ExportProfile;
import com.ralnoro.util.UsageVersion;

import java.sql.Connection;

public class WIPDbExporter extends AbstractDbExporter
{
	private SchemaVersionReaderInterface _schemaVersionReader = new SchemaVersionReader();
	
	public void setExportProfile(ExportProfile exportProfile)
	{
		super.setExportProfile(exportProfile);
		if (_schemaVersionReader instanceof ProductVersionInterface)
		{ ((ProductVersionInterface)_schemaVersionReader).setProductVersion(exportProfile.getProductVersion()); }
	}

	public void setSchemaVersionReader(SchemaVersionReaderInterface schemaVersionReader)
	{
		_schemaVersionReader = schemaVersionReader;
	}

	public SchemaVersionReaderInterface getSchemaVersionReader()
	{ return _schemaVersionReader; }

	public UsageVersion getDatabaseSchemaVersion() throws DbException
	{
		UsageVersion usageVersion = null;
		// Without a reader, no connection is opened and version 0.0.0 is returned.
		if (null == _schemaVersionReader) {
			usageVersion = new UsageVersion(0,0,0);
		} else {
			Connection connection = null;
			try {
				connection = getConnection();
				usageVersion = _schemaVersionReader.getSchemaVersion(connection);
			} finally {
				// Closes the connection even when reading the version fails.
				SQLUtil.closeConnection(connection);
			}
		}
		return usageVersion;
	}
}
