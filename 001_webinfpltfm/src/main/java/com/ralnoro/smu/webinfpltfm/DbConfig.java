package com.ralnoro.smu.webinfpltfm;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The default implementation for database configurations such as properties and database vendor.
 */
public class DbConfig implements DbConfigInterface {
	
	/** Username key into the database's connection properties. */
	public static final String CONNECTION_USER = "user";  //NON-NLS-1$
	
	/** Password key into the database's connection properties. */
	public static final String CONNECTION_PASSWORD = "password";  //NON-NLS-1$
	
	private String _databaseName;
	private Connection _connection;
	private DbVendor _dbVendor;

	/**
	 * Sets the database connection and determines the database vendor from the connection's URL.
	 * @param connection The database connection. May be <code>null</code>.
	 * @throws SQLException if unable to obtain the connection's URL.
	 */
	public void setConnection(final Connection connection) throws SQLException {
		if (null != connection) {
			// The vendor is set before the connection is stored, so a failed URL lookup leaves the
			// old connection in place.
			setDatabaseVendorForURL(connection.getMetaData().getURL());
		}
		_connection = connection;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.smu.webinfpltfm.DbConfigInterface#destroy()
	 */
	@Override
	public void destroy() { 
		// Only drops references; the connection is not closed here, and the vendor keeps its
		// value.
		_connection = null;
		_databaseName = null;
	}

	/**
	 * @return The database connection. May be <code>null</code>.
	 * @see {@link #setConnection(Connection)}.
	 */
	public Connection getConnection() throws DbException {
		return _connection;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.smu.webinfpltfm.DbConfigInterface#getDatabaseName()
	 */
	@Override
	public String getDatabaseName() {
		return _databaseName;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.smu.webinfpltfm.DbConfigInterface#setDatabaseName(java.lang.String)
	 */
	@Override
	public void setDatabaseName(final String databaseName) {
		_databaseName = databaseName;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.smu.webinfpltfm.DbConfigInterface#getDatabaseVendor()
	 */
	@Override
	public DbVendor getDatabaseVendor() {
		return _dbVendor;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.smu.webinfpltfm.DbConfigInterface#setFetchSize(java.sql.Statement)
	 */
	@Override
	public void setFetchSize(final Statement statement) throws SQLException {
		// Set the fetch size if none was set
		int fetchSize = statement.getFetchSize();
		// Only a fetch size of 0, meaning the driver default, is replaced, so a size set by a
		// caller is kept.
		if (0 == fetchSize) {
			// With MySQL Connector/J, Integer.MIN_VALUE streams rows one at a time instead of
			// loading the whole result set into memory.
			fetchSize = (DbVendor.MYSQL == _dbVendor) ? Integer.MIN_VALUE : 100;
			statement.setFetchSize(fetchSize);
		}
	}

	/**
     * Uses the database URL to determine the database vendor and sets the database vendor.
	 * @param url The URL.
	 */
    private void setDatabaseVendorForURL(final String url) {
    	_dbVendor = DbVendor.getDbVendorForURL(url);
    }

}
