package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Creates a connection to a database in accordance with this class's properties.
 */
public class DbConnectionFactory {

	private String _dbDriver;
	private String _dbURL;
	private final Properties _dbProperties = new Properties();

	private boolean _isDriverLoaded;

	/**
	 * Cleans up connection factory's resources.
	 */
	public void destroy() {
		if (null != _dbProperties) {
			_dbProperties.clear();
		}
		_dbURL = null;
		_dbDriver = null;
	}

	/**
	 * Sets the database driver.
	 * @param dbDriver The database driver.
	 */
	public void setDbDriver(final String dbDriver) {
		_dbDriver = dbDriver;
	}

	/**
	 * Sets the database URL.
	 * @param dbURL The database URL.
	 */
	public void setDbURL(final String dbURL) {
		_dbURL = dbURL;
	}

	/**
	 * Sets the database properties.
	 * @param dbProperties The database properties. Such as user, password, etc. Cannot be <code>null</code>.
	 */
	public void setDbProperties(final Properties dbProperties) {
		_dbProperties.clear();
		_dbProperties.putAll(dbProperties);
	}

	/**
	 * @return A new database connection, Never <code>null</code>.
	 */
	public Connection newConnection() throws DbException {
		return newConnection2(false);
	}

	/**
	 * @param isReadOnly <code>true</code> to make the connection read-only.
	 * @return A new database connection, Never <code>null</code>.
	 */
	public Connection newConnection2(final boolean isReadOnly) throws DbException {
		final Logger logger = Logger.getLogger(getClass());
		loadDriver();

		// Work on a copy so that the decoded password is not stored in the internal _dbProperties.
		final Properties dbProperties = new Properties();
		// Each call copies the properties, so the stored password stays in encoded form.
		dbProperties.putAll(_dbProperties);
		String password = (String)dbProperties.get(DbConfig.CONNECTION_PASSWORD);
		if ( (null != password) && SasPasswordString.isEncoded(password)) {
			try {
				// If decoding fails, the encoded value stays and is sent as is; the driver will
				// probably reject it.
				dbProperties.put(DbConfig.CONNECTION_PASSWORD, SasPasswordString.decode(password));
			} catch (SasPasswordEncodingException exception) {
				logger.error("Unable to decode password.", exception);   //NON-NLS-1$
			}
		}
		password = null;

		Connection connection = null;
		try {
			if (logger.isInfoEnabled()) {
				logger.info("Creating database connection.");   //NON-NLS-1$	
			}
			connection = DriverManager.getConnection(_dbURL, dbProperties);
			// Applied to every new connection, so the no-argument overload always gives a writable
			// connection.
			connection.setReadOnly(isReadOnly);
		} catch (SQLException exception) {
			throw new DbException("Unable to get database connection from the driver manager.", exception);   //NON-NLS-1$
		} catch (NoClassDefFoundError exception) {
			throw new DbException("Unable to get database connection from the driver manager.", exception);   //NON-NLS-1$
		}
		return connection;
	}

	/**
	 * Closes a database connection.
	 * @param connection The database connection. May be <code>null</code>.
	 */
	@Deprecated
	public static void closeConnection(final Connection connection) {
        SQLUtil.closeConnection(connection);
    }

	private void loadDriver() throws DbException {
		// The driver is loaded once per factory; a failed load leaves the flag false, so the next
		// call tries again.
		if ( ! _isDriverLoaded) {
			try {
				Class.forName(_dbDriver);
				_isDriverLoaded = true;
			} catch (ClassNotFoundException exception) {
				final String msg = "Unable to load database driver '" + _dbDriver + "'."; //NON-NLS-1$//NON-NLS-2$
				Logger.getLogger(DbConnectionFactory.class).error(msg, exception);
				throw new DbException(msg, exception);
			}
		}
	}

}
