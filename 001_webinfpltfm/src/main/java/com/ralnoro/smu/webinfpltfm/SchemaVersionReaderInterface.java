package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.util.UsageVersion;

import java.sql.Connection;

/**
 * Reads the schema version of a database.
 */
public interface SchemaVersionReaderInterface
{
    /**
     * Returns null rather than throwing when the database holds no version row.
     */
    public UsageVersion getSchemaVersion(Connection connection) throws DbException;
}
