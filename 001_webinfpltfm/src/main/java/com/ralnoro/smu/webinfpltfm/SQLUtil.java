package com.ralnoro.smu.webinfpltfm;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Static utility methods to encapsulate the details of closing JDBC
 * connections, statements and result sets.
 */
public final class SQLUtil {

    /**
     * The logger used by this class.
     */
    private static final Logger LOGGER = Logger.getLogger(SQLUtil.class);

    /**
     * The private constructor used to make the class constructor inaccessible.
     */
    private SQLUtil() {
        // Nothing to do.
    }

    /**
     * Close the connection and log a message at level error if an exception
     * occurs.
     *
     * @param connection
     *            The connection to close.
     */
    public static void closeConnection(final Connection connection) {

        if (null != connection) {
            // The description is taken before closing, so every message uses the same text.
            final String description = connection.toString();

            try {
                if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace("Closing database connection: " + description);
                }
                connection.close();
                if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace("Closed database connection: " + description);
                }
            } catch (SQLException exception) {
                // Close failures are logged and not rethrown, so these methods can be called in
                // finally blocks without hiding an earlier exception.
                LOGGER.error("An exception was encountered attempting to close database connection: " + description,
                    exception);
            }
        }
    }

    /**
     * Close a result set, logging any exception that is thrown.
     *
     * @param resultSet
     *            The closeable result set.
     */
    public static void closeResultSet(final ResultSet resultSet) {

        // A null result set is ignored, so callers can pass variables that were never assigned.
        if (null != resultSet) {
            try {
                resultSet.close();
            } catch (SQLException exception) {
                LOGGER.error("An exception was encountered closing an SQL result set.", exception);
            }
        }
    }

    /**
     * Close a statement, logging any exception that is thrown.
     *
     * @param statement
     *            The closeable statement.
     */
    public static void closeStatement(final Statement statement) {

        if (null != statement) {
            try {
                statement.close();
            } catch (SQLException exception) {
                LOGGER.error("An exception was encountered closing an SQL statement.", exception);
            }
        }
    }

}
