/*
 * Contract for reading a database's schema version through a given JDBC connection.
 */
package com.ralnoro.ta.txtansvc.schema;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.util.UsageVersion;

import java.sql.Connection;

public interface SchemaVersionReaderInterface {

	public abstract UsageVersion getSchemaVersion(Connection connection) throws DbException;

}
