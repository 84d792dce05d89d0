/*
 * Reads the database schema version with one query and turns the integer in the first column of
 * the first row into a version whose minor and patch parts are zero. Any SQLException becomes a
 * DbException. The result set and statement are closed in the finally block whether the query
 * works or fails.
 */
package com.ralnoro.ta.txtansvc.schema;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.util.UsageVersion;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class SchemaVersionReader implements SchemaVersionReaderInterface {
	private static final String SELECT_SCHEMA_VERSION = "SELECT SCHEMA_VERSION FROM SCHEMA_INFO";
	
	private static final Logger logger = Logger.getLogger(SchemaVersionReader.class);

	public SchemaVersionReader () {
		super();
	}

	@Override
	public UsageVersion getSchemaVersion(Connection connection) throws DbException {
		UsageVersion usageVersion = null;
		Statement statement = null;
		ResultSet resultSet = null;
		try {
			logger.info("Querying the database schema version using: " + SELECT_SCHEMA_VERSION);
			statement = connection.createStatement();
			resultSet = statement.executeQuery(SELECT_SCHEMA_VERSION);
			// Only the first row is read. If the table has no rows, the method returns null and
			// the caller must handle it.
			if (resultSet.next()) {
				int schemaVersion = resultSet.getInt(1);
				// For example, a stored value of 3 gives version 3.0.0.
				usageVersion = new UsageVersion(schemaVersion, 0, 0);
				logger.info("Target database "+ "[schemaVersion="
						+ usageVersion.toString() + ']');
			}
		} catch (SQLException e) {
			throw new DbException("Unable to read the database schema's version", e);
		} finally {
			// Close the result set first, then the statement, even if closing the result set fails.
			try {
				SQLUtil.closeResultSet(resultSet);
			} finally {
				SQLUtil.closeStatement(statement);
			}
		}
		return usageVersion;
	}
}
