package com.ralnoro.smu.webinfpltfm.wip;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;

import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * <p><font size="-1">Factory class creating pooled
 * {@link java.sql.Connection} objects that may be reused without
 * having to reestablish a new database connection.</font></p>
 * 
 * <p>A read-write pool and a read-only pool are maintained.</p>
 */
public class DbConnectionFactory
{
    private static final Logger LOGGER = Logger
        .getLogger(DbConnectionFactory.class);

    /**
     * Only the read-only pool is given the "readOnly" connection property; the read-write pool
     * uses the driver's defaults.
     */
    public DbConnectionFactory()
    {
        final Properties properties = new Properties();
        properties.put("readOnly", Boolean.TRUE.toString());
        _comboPooledDataSourceReadOnly.setProperties(properties);
    }

    /**
     * Closes both pooled data sources.
     */
    public void destroy()
    {
        // The read-write pool is closed first; if its close throws, the read-only pool is left
        // open.
        _comboPooledDataSource.close();
        _comboPooledDataSourceReadOnly.close();
    }

    /**
     * Sets the JDBC database driver class name.
     * 
     * @param dbDriver The fully qualified JDBC database driver
     * class name. Must not be <code>null</code>.
     * @throws DbException To indicate that the data source's
     * JDBC database driver cannot be set.
     */
    public void setDbDriver(final String dbDriver)
        throws DbException
    {
        /*
         * Sets the data source's JDBC database driver class.
         */
        try
        {
            // Each setting is applied to both pools so that they connect to the same database in
            // the same way. If the second call is vetoed, the first pool has already changed.
            _comboPooledDataSource.setDriverClass(dbDriver);
            _comboPooledDataSourceReadOnly.setDriverClass(dbDriver);
        }
        catch (final PropertyVetoException propertyVetoException)
        {
            throw new DbException("Unable to update the pooled data source's JDBC driver.",
                propertyVetoException);
        }
    }

    /**
     * Sets the JDBC URL used to fetch connections from the database.
     * 
     * @param dbURL The JDBC URL. Must not be <code>null</code>. Must be
     * a valid JDBC URL.
     */
    public void setDbURL(final String dbURL)
    {
        _comboPooledDataSource.setJdbcUrl(dbURL);
        _comboPooledDataSourceReadOnly.setJdbcUrl(dbURL);
    }

    /**
     * Sets the database properties to be used hereinafter.
     * 
     * @param dbProperties The database properties to be used. Must not be
     * <code>null</code>. Must include the user ID used to access the database.
     * @throws IllegalArgumentException To indicate an invalid JDBC driver
     * or an undecodable password.
     */
    public void setDbProperties(final Properties dbProperties)
    {
        /*
         * The "importer.pool.*" system properties take precedence over
         * the pool sizes given in the database properties.
         */
        String minPoolSize = System.getProperty("importer.pool.min");
        // The system property wins even over an explicit value in dbProperties; an empty or
        // non-numeric string makes Integer.valueOf throw NumberFormatException.
        if (null == minPoolSize)
        {
            minPoolSize = dbProperties.getProperty(DbConfig.POOL_SIZE_MIN);
        }

        // When neither source gives a minimum, the pools keep whatever minimum they already had.
        if (null != minPoolSize)
        {
            _comboPooledDataSource.setMinPoolSize(Integer.valueOf(minPoolSize));
            _comboPooledDataSourceReadOnly.setMinPoolSize(Integer.valueOf(minPoolSize));
        }

        String maxPoolSize = System.getProperty("importer.pool.max");
        if (null != maxPoolSize)
        {
            final int poolSize = Integer.valueOf(maxPoolSize);
            // The system value is doubled while the database-property value is used as is. For
            // example, importer.pool.max=10 gives a maximum of 20.
            maxPoolSize = Integer.toString(2 * poolSize);

        }
        else
        {
            maxPoolSize = dbProperties.getProperty(DbConfig.POOL_SIZE_MAX);
        }

        if (null != maxPoolSize)
        {
            _comboPooledDataSource.setMaxPoolSize(Integer.valueOf(maxPoolSize));
            _comboPooledDataSourceReadOnly.setMaxPoolSize(Integer.valueOf(maxPoolSize));
        }

        // There is no system-property override for the acquire increment.
        final String poolAcquireIncrement = dbProperties
            .getProperty(DbConfig.POOL_ACQUIRE_INCREMENT);

        if (null != poolAcquireIncrement)
        {
            _comboPooledDataSource.setAcquireIncrement(Integer
                .valueOf(poolAcquireIncrement));
            _comboPooledDataSourceReadOnly.setAcquireIncrement(Integer
                .valueOf(poolAcquireIncrement));
        }

        /*
         * Update the pooled data source's JDBC driver, JDBC URL,
         * user ID and password.
         */
        final String dbDriver = dbProperties.getProperty(DbConfig.DB_DRIVER);
        // A null driver or URL leaves the earlier setting in place. The user and password, by
        // contrast, are always overwritten, even with null.
        if (null != dbDriver)
        {
            try
            {
                setDbDriver(dbDriver);
            }
            catch (final DbException e)
            {
                // The veto exception is not attached as the cause, so its details are lost.
                throw new IllegalArgumentException("Unable to set the JDBC database driver to " +
                    dbDriver);
            }
        }
        final String dbURL = dbProperties.getProperty(DbConfig.DB_URL);
        if (null != dbURL)
        {
            setDbURL(dbURL);
        }
        final String dbUser = dbProperties.getProperty(DbConfig.CONNECTION_USER);
        _comboPooledDataSource.setUser(dbUser);
        _comboPooledDataSourceReadOnly.setUser(dbUser);
        String password = null;

        try
        {
            password = dbProperties.getProperty(DbConfig.CONNECTION_PASSWORD);
            if (null != password)
            {
                // Only passwords that SasPasswordString reports as encoded are decoded; any other
                // value is passed through unchanged.
                if (SasPasswordString.isEncoded(password))
                {
                    try
                    {
                        password = SasPasswordString.decode(password);
                    }
                    catch (final SasPasswordEncodingException sasPasswordEncodingException)
                    {
                        throw new IllegalArgumentException("Unable to decode the database user's password.");
                    }
                }
            }

            _comboPooledDataSource.setPassword(password);
            _comboPooledDataSourceReadOnly.setPassword(password);
        }
        finally
        {
            // This clears only the local reference; the password is still held in dbProperties and
            // in both pools.
            password = null;
        }
    }

    /**
     * Sets the minimum and maximum connection pool size. The
     * minimum size must be equal to or less than the maximum
     * size.
     * 
     * @param minPoolSize The minimum connection pool size. Must not
     * be less than 1.
     * @param maxPoolSize The maximum connection pool size. Must not
     * be less than <code>minPoolSize</code>.
     */
    public void setPoolSize(final int minPoolSize,
                            final int maxPoolSize)
    {
        // Only the relation between the two sizes is checked; the documented lower bound of 1 is
        // not enforced.
        if (maxPoolSize < minPoolSize)
        {
            throw new IllegalArgumentException("The maximum pool size must be greater than or equal to the miniumum pool size.");
        }

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(
                "DbConnectionFactory["
                    + "minPoolSize=" + minPoolSize
                    + "]["
                    + "maxPoolSize=" + maxPoolSize + ']');
        }
        _comboPooledDataSource.setMinPoolSize(minPoolSize);
        _comboPooledDataSource.setMaxPoolSize(maxPoolSize);

        _comboPooledDataSourceReadOnly.setMinPoolSize(minPoolSize);
        _comboPooledDataSourceReadOnly.setMaxPoolSize(maxPoolSize);
    }

    /**
     * Gets a JDBC {@link java.sql.Connection} from the read-only
     * or the read-write pool.
     * 
     * @param isReadOnly <code>true</code> indicates that the
     * connection is read-only. <code>false</code> indicates that
     * the connection is read-write.
     * @return The connection.
     * @throws DbException To indicate that the database connection
     * cannot be established.
     */
    public Connection getConnection(final boolean isReadOnly)
        throws DbException
    {
        // Either pool's getConnection throws rather than returning null on failure, so a null
        // never reaches the caller from the catch path.
        Connection connection = null;
        try
        {
            if (isReadOnly)
            {
                connection = _comboPooledDataSourceReadOnly.getConnection();
            }
            else
            {
                connection = _comboPooledDataSource.getConnection();
            }
        }
        catch (final SQLException sqlException)
        {
            throw new DbException("Unable to get a connection to the database.", sqlException);
        }

        return connection;
    }

    /** Pooled read-write data source. Must not be <code>null</code>. */
    private final ComboPooledDataSource _comboPooledDataSource = new ComboPooledDataSource();

    /** Pooled read-only data source. Must not be <code>null</code>. */
    private final ComboPooledDataSource _comboPooledDataSourceReadOnly = new ComboPooledDataSource();
}
