package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.DbConfigInterface;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.DbVendor;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * <font size="-1">WIP utility class for getting database connections.</font>
 */
public class DbConfig
    implements DbConfigInterface
{
    private static final Logger LOGGER = Logger
        .getLogger(DbConfig.class);

    public static final String CONNECTION_USER = "user";

    public static final String CONNECTION_PASSWORD = "password";

    public static final String POOL_ACQUIRE_INCREMENT = "dbconnection.pool.increment";

    public static final String POOL_SIZE_MAX = "dbconnection.pool.max";

    public static final String POOL_SIZE_MIN = "dbconnection.pool.min";

    public static final String DB_DRIVER = "db.driver";

    public static final String DB_URL = "db.url";

    private static final Properties DEFAULT_PROPERTIES = new Properties();

    static
    {
        // The same minimum of 1 is also the fallback for the maximum pool size, so with no system
        // properties set both the minimum and the maximum default to 1.
        final int defaultMinPoolSize = 1;
        final int defaultPoolSizeIncrement = 1;
        // A JVM system property with the same key overrides each built-in default; the values are
        // stored as strings and are not checked to be numbers here.
        String minPoolSize = System.getProperty(POOL_SIZE_MIN,
            Integer.toString(defaultMinPoolSize));
        DEFAULT_PROPERTIES.put(POOL_SIZE_MIN, minPoolSize);
        String defaultMaxPoolSize = System.getProperty(POOL_SIZE_MAX,
            Integer.toString(defaultMinPoolSize));
        DEFAULT_PROPERTIES.put(POOL_SIZE_MAX, defaultMaxPoolSize);
        String poolIncrement = System.getProperty(POOL_ACQUIRE_INCREMENT,
            Integer.toString(defaultPoolSizeIncrement));
        DEFAULT_PROPERTIES.put(POOL_ACQUIRE_INCREMENT, poolIncrement);
    }

    /**
     * Returns the default value for, or <code>null</code> if there
     * doesn't exist a default value for, the connection property
     * <code>propertyName</code>.
     * 
     * @param propertyName The connection property name.  Must not
     * be <code>null</code>.
     * @return The default value, or <code>null</code> if there
     * doesn't exist a default value for <code>propertyName</code>.
     */
    public static String getDefaultValue(final String propertyName)
    {
        // Only the three pool keys have defaults, so any other name, including the user, password,
        // driver and URL keys, returns null.
        return DEFAULT_PROPERTIES.getProperty(propertyName);
    }

    /**
     * Returns the object used to create {@link java.sql.Connection}
     * objects to the database.
     * 
     * @return The object used to create {@link java.sql.Connection}
     * objects. May return <code>null</code>.
     */
    public DbConnectionFactory getDbConnectionFactory()
    {
        // This is null until setDbConnectionFactory has been called.
        return _dbConnectionFactory;
    }

    /**
     * Sets the object used to create {@link java.sql.Connection}
     * objects to the database.
     * 
     * @param dbConnectionFactory The object used to create
     * {@link java.sql.Connection} objects to the database.
     * Must not be <code>null</code>.
     */
    public void setDbConnectionFactory(final DbConnectionFactory dbConnectionFactory)
    {
        _dbConnectionFactory = dbConnectionFactory;
    }

    /**
     * Returns a connection from the current connection pool.
     * 
     * @param isReadOnly If true, the connection is read-only. If false,
     * the connection is read-write.
     * @return A connection from the connection pool. Will not return
     * <code>null</code>.
     * @throws DbException To indicate that a {@link Connection}
     * to the database cannot be obtained or the database connection's
     * metadata cannot be accessed.
     * @see #newConnection() newConnection()
     */
    public Connection getConnection(final boolean isReadOnly)
        throws DbException
    {
        // The factory must have been set first; otherwise this throws a NullPointerException
        // before any connection is obtained.
        final Connection connection = _dbConnectionFactory.getConnection(isReadOnly);
        // The vendor is looked up only while it is still unknown, so once it is set no further
        // connections pay for a metadata query.
        if (null == _dbVendor)
        {
            /*
             * The database vendor is determined from the connection's
             * metadata until it is known.
             */
            try
            {
                // If the lookup does not yield a vendor, _dbVendor stays null and the metadata
                // query is repeated on the next connection.
                setDatabaseVendorForURL(connection.getMetaData().getURL());
            }
            catch (final SQLException sqlException)
            {
                // The connection obtained above is not closed on this path, so the caller gets no
                // handle to release it.
                throw new DbException("Unable to get database connection's metadata.",
                    sqlException);
            }
        }
        return connection;
    }

    /**
     * Returns a new read-write connection from the current connection pool.
     * 
     * @return A new connection from the connection pool. Will not return
     * <code>null</code>.
     * @throws DbException To indicate that a {@link Connection}
     * to the database cannot be obtained or the database connection's
     * metadata cannot be accessed.
     */
    public Connection newConnection()
        throws DbException
    {
        // This always comes from the read-write pool and is the same as getConnection(false) apart
        // from the debug log.
        final Connection connection = _dbConnectionFactory.getConnection(false);
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Created database connection: " + connection);
        }
        if (null == _dbVendor)
        {
            /*
             * The database vendor is determined from the connection's
             * metadata until it is known.
             */
            try
            {
                setDatabaseVendorForURL(connection.getMetaData().getURL());
            }
            catch (final SQLException sqlException)
            {
                throw new DbException("Unable to get database connection's metadata.",
                    sqlException);
            }
        }
        return connection;
    }

    @Override
    public void destroy()
    {
        // Only the name is cleared; the vendor and the connection factory are kept, and the
        // factory's pools are not closed here.
        _databaseName = null;
    }

    /**
     * Returns the name of the database.
     * 
     * @return The name of the database. May return <code>null</code>.
     */
    @Override
    public String getDatabaseName()
    {
        return _databaseName;
    }

    @Override
    public void setDatabaseName(final String databaseName)
    {
        _databaseName = databaseName;
    }

    @Override
    public DbVendor getDatabaseVendor()
    {
        return _dbVendor;
    }

    /**
     * <p>Sets the fetch size of the specified JDBC SQL statement
     * if its current fetch size is zero.</p>
     * 
     * <p>For MySQL the fetch size is set to
     * <code>Integer.MIN_VALUE</code>, which makes the driver stream
     * result set rows; for all other databases it is set to 100.</p>
     * 
     * @param statement The SQL statement whose fetch size will be set.
     * Must not be <code>null</code>.
     * @throws SQLException To indicate a database access error
     * or problem.
     */
    @Override
    public void setFetchSize(final Statement statement)
        throws SQLException
    {
        int fetchSize = statement.getFetchSize();
        if (0 == fetchSize)
        {
            // The value is chosen from the vendor known at call time. Until a connection has set
            // _dbVendor, the vendor is null and MySQL statements get 100 rather than the streaming
            // value.
            fetchSize = (DbVendor.MYSQL == _dbVendor) ? Integer.MIN_VALUE : 100;
            // A fetch size that is already non-zero is left unchanged, so a value the caller set
            // earlier is kept.
            statement.setFetchSize(fetchSize);
        }
    }

    private void setDatabaseVendorForURL(final String url)
    {
        // The result may be null, and in that case the vendor lookup is retried on the next
        // connection.
        _dbVendor = DbVendor.getDbVendorForURL(url);
    }

    private DbConnectionFactory _dbConnectionFactory;

    /** The name of the database.*/
    private String _databaseName;

    /** The database vendor associated with the JDBC driver and URL properties.*/
    private DbVendor _dbVendor;
}
