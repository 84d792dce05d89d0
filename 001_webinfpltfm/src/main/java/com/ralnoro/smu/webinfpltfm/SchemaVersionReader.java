package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.util.UsageVersion;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Reads the schema version of a database using a configurable SQL query.
 */
public class SchemaVersionReader implements SchemaVersionReaderInterface, ProductVersionInterface {

    /**
     * SQL used to obtain the schema version.
     */
    private String _schemaVersionSelectSQL = "SELECT SCHEMA_VERSION_NO FROM SAS_SCHEMA_INFO";

    /**
     * The product version.
     */
    private String _productVersion;

    /**
     * Constructor that leaves the product version unset.
     */
    public SchemaVersionReader() {
        // Intentionally blank.
    }

    /**
     * Constructor storing the product version that indicates which product is
     * being read or written. The product version is trimmed, and an empty
     * value is stored as {@code null}.
     *
     * @param productVersion
     *              The product version constant to use when reading a schema
     *              version.
     */
    public SchemaVersionReader(final String productVersion) {
        setProductVersion(productVersion);
    }

    /**
     * Get the product version constant for this schema version reader.
     *
     * @return
     *              The product version constant for this schema version reader.
     */
    @Override
    public String getProductVersion() {
        return _productVersion;
    }

    /**
     * Set the product version constant. This constant is checked in the
     * getSchemaVersion method; for product version 9.2_M2 a queried schema
     * version of 1.0.0 is overridden with version 2.0.0.
     *
     * @param productVersion
     *              The product version that indicates which product's data is
     *              being read or written.
     */
    @Override
    public final void setProductVersion(final String productVersion) {
        String version = productVersion;
        if (null != productVersion) {
            version = productVersion.trim();
            // A blank value becomes null, and a padded value such as " 9.2_M2 " is trimmed, so the
            // product check in getSchemaVersion matches it.
            if (0 == version.length()) {
                version = null;
            }
        }
        _productVersion = version;
    }

    /**
     * Sets the SQL used to obtain the schema version.
     *
     * @param schemaVersionSelectSQL
     *              The SQL statement used to obtain the schema version.
     */
    public void setSchemaVersionSelectSQL(final String schemaVersionSelectSQL) {
        // Null or blank SQL is rejected, but the SQL is stored untrimmed.
        if ((null == schemaVersionSelectSQL) || (0 == schemaVersionSelectSQL.trim().length())) {
            throw new IllegalArgumentException("SQL to query the schema version must be specified.");
        }
        _schemaVersionSelectSQL = schemaVersionSelectSQL;
    }

    /**
     * Read the schema version from the source or target database.
     *
     * @param connection
     *            The connection to the database from which to read the
     *            schema version.
     *
     * @return The usage version of the schema.
     *
     * @throws DbException
     *            Thrown if an error occurs querying the schema version.
     */
    @Override
    public UsageVersion getSchemaVersion(final Connection connection) throws DbException {
        // This stays null when the query returns no rows. The connection is not closed here.
        UsageVersion usageVersion = null;

        Statement statement = null;
        ResultSet resultSet = null;
        try {
            final Logger logger = Logger.getLogger(getClass());
            final boolean isInfoLogEnabled = logger.isInfoEnabled();

            if (isInfoLogEnabled) {
                logger.info("Querying the database schema version using: " + _schemaVersionSelectSQL);
            }

            statement = connection.createStatement();
            resultSet = statement.executeQuery(_schemaVersionSelectSQL);

            // Only the first column of the first row is read.
            if (resultSet.next()) {
                // The integer becomes the major number, so 2 gives 2.0.0. JDBC getInt reads SQL
                // NULL as 0, which gives 0.0.0.
                final int schemaVersion = resultSet.getInt(1);
                usageVersion = new UsageVersion(schemaVersion, 0, 0);

                if (isInfoLogEnabled) {
                    logger.info("Target database [schemaVersion=" + usageVersion.toString() + ']');
                }

                // A non-unique schema version was used for product version
                // 9.2_M2, so a queried version of 1.0.0 is overridden with 2.0.0.
                if ((0 == WIPDbSchemaVersions.VERSION_1_0_0.compareTo(usageVersion))
                    && "9.2_M2".equals(_productVersion)) {

                    if (isInfoLogEnabled) {
                        logger.info("Overriding schema version " + usageVersion.toString()
                            + " queried from the database with version "
                            + WIPDbSchemaVersions.VERSION_2_0_0.toString()
                            + " since a non-unique schema version was used for product version " + _productVersion);
                    }
                    usageVersion = WIPDbSchemaVersions.VERSION_2_0_0;
                }
            }
        } catch (SQLException sqle) {
            // Only SQLException is wrapped; other exceptions pass through unchanged.
            final DbException exception = new DbException("Unable to read the database schema's version", sqle);
            throw exception;
        } finally {
            // The nested finally closes the statement even if closing the result set throws.
            try {
                SQLUtil.closeResultSet(resultSet);
            } finally {
                SQLUtil.closeStatement(statement);
            }
        }

        return usageVersion;
    }
}
