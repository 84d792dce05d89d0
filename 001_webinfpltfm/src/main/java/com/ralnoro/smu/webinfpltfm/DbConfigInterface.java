package com.ralnoro.smu.webinfpltfm;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * The interface for obtaining and storing database configurations such as properties and database vendor.
 */
public interface DbConfigInterface {

	/**
	 * Releases this configuration's resources.
	 */
	public void destroy();

	/**
	 * @return The database vendor, or <code>null</code> if unknown.
	 */
	public DbVendor getDatabaseVendor();

	/**
	 * @return The database name, or <code>null</code> if unable to determine.
	 * @see {@link #setDatabaseName(String)}.
	 */
	public String getDatabaseName();

	/**
	 * Sets the database name.
	 * @param databaseName The name of the database to which this object is making its connection.
	 * @see {@link #getDatabaseName()}.
	 */
	public void setDatabaseName(final String databaseName);

	/**
	 * Sets the fetch size for a given statement if no fetch size was set.
	 * @param statement The statement. Cannot be <code>null</code>.
	 * @throws SQLException if unable to set the fetch size on the statement.
	 */
	public void setFetchSize(final Statement statement) throws SQLException;

}
