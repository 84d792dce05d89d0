package com.ralnoro.smu.webinfpltfm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Manages database information such as properties and table definitions to import/export a database's tables.
 */
public class DatabaseProfile {

	/** The catalog (key in a properties instance) whose value is the database's name. Value is "dbCatalog". */
	public static final String DB_CATALOG = "dbCatalog"; //NON-NLS-1$

	/** The database schema (key in a properties instance) whose value is the database's name. Value is "dbSchema". */
	public static final String DB_SCHEMA = "dbSchema"; //NON-NLS-1$

	private DbConfig _dbConfig;
	private final Properties _properties = new Properties();
	/**
	 * Keys are table names upper-cased with Locale.US, which makes lookups case-insensitive.
	 */
	private final Map<String, TableDefinition> _tableDefinitions = new HashMap<String, TableDefinition>(50);
	/**
	 * Keys are table names upper-cased with Locale.US, which makes lookups case-insensitive.
	 */
	private final Map<String, TableProfile> _identityTables = new HashMap<String, TableProfile>(50);

	/**
	 * Sets the database's properties.
	 * @param properties The properties.
	 */
	public void setProperties(final Properties properties) {
		// Merges into the existing properties rather than replacing them; only string-valued
		// entries are copied.
		for (String propertyName : properties.stringPropertyNames()) {
			_properties.put(propertyName, properties.getProperty(propertyName));
		}
	}

	/**
	 * Sets the database's configurations.
	 * @param dbConfig The database's configurations. May be <code>null</code>.
	 */
	public void setDbConfig(final DbConfig dbConfig) {
		_dbConfig = dbConfig;
	}

	/**
	 * @return The database's configurations. May be <code>null</code>.
	 * @see {@link #setDbConfig(DbConfig)}.
	 */
	public DbConfig getDbConfig() {
		return _dbConfig;
	}

	/**
	 * Sets the table definitions used to import/export a database's tables.
	 * @param tableDefinitions The table definitions. Cannot be <code>null</code>.
	 */
	public void setTableDefinitions(final Set<TableDefinition> tableDefinitions) {
		_tableDefinitions.clear();
		for (TableDefinition tableDefinition : tableDefinitions) {
			// Tables whose names differ only by case collapse to one entry; the last one seen
			// wins.
			_tableDefinitions.put(tableDefinition.getTableName().toUpperCase(Locale.US), tableDefinition);
		}
	}

	/**
	 * @return The table definitions used to import/export a database's tables.
	 * @see {@link #setTableDefinitions(Set)}.
	 */
	public Set<TableDefinition> getTableDefinitions() {
		// A copy, so changes by the caller do not reach this profile.
		return new HashSet<TableDefinition>(_tableDefinitions.values());
	}

	/**
	 * Returns the table definition for a given case-insensitive table name.
	 * @param tableName The case-insensitive table name. May be <code>null</code>.
	 * @return The table definition. Never <code>null</code>.
	 * @throws DbException if no table definition could be found for the table name. 
	 */
	public TableDefinition getTableDefinition(final String tableName) throws DbException {
		TableDefinition tableDefinition = null;
		if (null != tableName) {
			tableDefinition = _tableDefinitions.get(tableName.toUpperCase(Locale.US));
		}
		if (null == tableDefinition) {
			// Assumes a DbConfig with a known vendor was set; otherwise building the message fails
			// with a NullPointerException.
			final DbConfig dbConfig = getDbConfig();
			final DbVendor dbVendor = dbConfig.getDatabaseVendor();
			final String dbName = dbConfig.getDatabaseName();
			final StringBuilder msg = new StringBuilder(128).append("Unable to import records for database table[name=").append(tableName).append("] since the table was not found in database[name=").append(dbName).append(']');   //NON-NLS-1$//NON-NLS-2$//NON-NLS-3$ 
			// The message names the catalog for vendors that search by catalog and the schema for
			// those that search by schema.
			switch (dbVendor) {
				case MSSQL: // fall-through
				case MYSQL: {
					final String dbCatalog = getDatabaseCatalog(); 
					msg.append(" when searching using database[catalog=" + dbCatalog + "].");   //NON-NLS-1$//NON-NLS-2$
				} break;
	
				case DB2: // fall-through
				case ORACLE:  {
					final String dbSchema = getDatabaseSchema(); 
					msg.append(" when searching using database[schema=" + dbSchema + "].");   //NON-NLS-1$//NON-NLS-2$
				} break;
	
				default: {
					msg.append('.');
				}
			}
			throw new DbException(msg.toString());
		}
		return tableDefinition;
	}

	/**
	 * Inserts or overwrites a database's catalog.
	 * @param catalogName The database name. May be <code>null</code> to remove the entry from this database profile.
	 */
	public void setDatabaseCatalog(final String catalogName) {
		if (null == catalogName) {
			_properties.remove(DB_CATALOG);
		} else {
			_properties.put(DB_CATALOG, catalogName);
		}
	}

	/**
	 * @return The database's catalog. Could be <code>null</code> if none exists or it is blank.
	 * @see {@link #getProperty(String)}.
	 * @see {@link #setDatabaseCatalog(String)}.
	 */
	public String getDatabaseCatalog() {
		String value = getProperty(DB_CATALOG);
		if (null != value) {
			// A blank catalog counts as absent, so the error message shows null instead of spaces.
			if (0 == value.trim().length()) {
				value = null;
			}
		}
		return value; 
	}

	/**
	 * Inserts or overwrites a property.
	 * @param propertyName The case-sensitive database name. Case-sensitive. Cannot be <code>null</code>.
	 * @param value The property's value. May be <code>null</code> to remove the entry from this database profile.
	 * @throws IllegalArgumentException if the property name is <code>null</code>.
	 */
	public void putProperty(final String propertyName, final String value) {
		if (null == propertyName) {
			throw new IllegalArgumentException("A property name must be specified."); //NON-NLS-1$
		}
		if (null == value) {
			_properties.remove(propertyName);
		} else {
			_properties.put(propertyName, value);
		}
	}

	/**
	 * @param propertyName The case-sensitive database name. Cannot be <code>null</code>.
	 * @return The property's value for a given case-sensitive property name. Could be <code>null</code> if none exists.
	 * @see {@link #putProperty(String, String)}.
	 */
	public String getProperty(final String propertyName) {
		return _properties.getProperty(propertyName);
	}

	/**
	 * Inserts or overwrites a database's schema name.
	 * @param schemaName The database schema name. May be <code>null</code> to remove the entry from this database profile.
	 */
	public void setDatabaseSchema(final String schemaName) {
		if (null == schemaName) {
			_properties.remove(DB_SCHEMA);
		} else {
			_properties.put(DB_SCHEMA, schemaName);
		}
	}

	/**
	 * @return The database's schema name. Could be <code>null</code> if none exists.
	 * @see {@link #getProperty(String)}.
	 * @see {@link #setDatabaseSchema(String)}.
	 */
	public String getDatabaseSchema() {
		String value = getProperty(DB_SCHEMA);
		if (null != value) {
			// A blank schema is returned unchanged; only non-blank values may be upper-cased.
			if (0 < value.trim().length()) {
				final DbVendor dbVendor = (null == _dbConfig) ? null : _dbConfig.getDatabaseVendor();
				// DB2 and Oracle keep unquoted names in upper case, so the schema is matched that
				// way. Example: "app" becomes "APP".
				if ( (DbVendor.DB2 == dbVendor) || (DbVendor.ORACLE == dbVendor) ) {
					value = value.toUpperCase(Locale.US);
				}
            }
		}
		return value; 
	}

	/**
	 * @return The database's properties relevant to its export/import, such as "dbSchema". Never <code>null</code>.
	 */
	public Properties getProperties() {
		// The live instance, not a copy; changes made through it affect this profile.
		return _properties;
	}

	/**
	 * Sets the table profiles, mapped by their case-insenstive name and user-defined table profiles,
	 * for identity tables that are explicitly profiled.
	 * @param tableProfiles The table profiles. May be <code>null</code>.
	 */
	public void setIdentityTables(final Map<String, TableProfile> tableProfiles) {
		_identityTables.clear();
		if (null != tableProfiles) {
			for (Map.Entry<String, TableProfile> entry : tableProfiles.entrySet()) {
				final String key = entry.getKey();
				_identityTables.put((null == key) ? null : key.toUpperCase(Locale.US), entry.getValue());
			}
		}
	}

	/**
	 * Returns the table profile for a case-insenstive table name.
	 * @param tableName The case-insenstive table name. May be <code>null</code>.
	 * @return If found, the table profile; otherwise, <code>null</code>.
	 */
	public TableProfile getTableProfile(final String tableName) {
		TableProfile tableProfile = null;
		if (null != tableName) {
			tableProfile = _identityTables.get(tableName.toUpperCase(Locale.US));
		}
		return tableProfile;
	}

	/**
	 * Returns <code>true</code> a table profile exists for a given case-insenstive table name and its profile specifies
	 * that the table has a identity type column; otherwise <code>false</code>.
	 * @param tableName The case-insenstive table name. May be <code>null</code>.
	 * @return <code>true</code> a table profile exists for a given case-insenstive table name and its profile specifies
	 * that the table has a identity type column; otherwise <code>false</code>.
	 *
	 */
	public boolean isIdentityTable(final String tableName) {
		final TableProfile tableProfile = getTableProfile(tableName);
		// A missing profile means not an identity table.
		return (null == tableProfile) ? false : tableProfile.hasIdentityColumn();
	}

}
