package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.DbVendor;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.TableProfile;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * the DatabaseProfile class is used to hold information about a database such as its configuration, properties and
 * table definitions.
 */
public class DatabaseProfile {
	/**
	 * The name of the database catalog property.
	 */
	public static final String DB_CATALOG = "dbCatalog";
	/**
	 * The name of the database schema property.
	 */
	public static final String DB_SCHEMA = "dbSchema";

	private DbConfig _dbConfig;
	/**
	 * The same instance is kept for the profile's lifetime. setProperties merges into it rather
	 * than replacing it.
	 */
	private final Properties _properties = new Properties();
	/**
	 * Keys are table names upper-cased with Locale.US, so lookups ignore case in the same way on
	 * any default locale.
	 */
	private final Map<String, TableDefinition> _tableDefinitions = new HashMap<String, TableDefinition>(50);
	private final Map<String, TableProfile> _identityTables = new HashMap<String, TableProfile>(50);

	/**
	 * Copies the String-valued entries, including any defaults of the argument. Existing
	 * properties that the argument lacks are kept.
	 */
	public void setProperties(final Properties properties) {
		final Iterator<String> iterator = properties.stringPropertyNames().iterator();
		while (iterator.hasNext()) {
			final String name = iterator.next();
			_properties.put(name, properties.getProperty(name));
		}
	}

	public void setDbConfig(final DbConfig dbConfig) {
		_dbConfig = dbConfig;
	}

	public DbConfig getDbConfig() {
		return _dbConfig;
	}

	/**
	 * Definitions whose names differ only in case collapse to a single entry.
	 */
	public void setTableDefinitions(final Set<TableDefinition> tableDefinitions) {
		_tableDefinitions.clear();
		final Iterator<TableDefinition> iterator = tableDefinitions.iterator();
		TableDefinition tableDefinition = null;
		while (iterator.hasNext()) {
			tableDefinition = iterator.next();
			_tableDefinitions.put(tableDefinition.getTableName().toUpperCase(Locale.US), tableDefinition);
		}
	}

	/**
	 * Return the list of table definitions as a Set.
	 * 
	 * @return a new Set of TableDefinition objects.
	 */
	public Set<TableDefinition> getTableDefinitions() {
		// Returns a new set, so adding or removing elements does not affect this profile.
		return new HashSet<TableDefinition>(_tableDefinitions.values());
	}

	/**
	 * Return the table definition for the specified table.
	 * 
	 * @param tableName
	 *            the name of a table.
	 * @return the table definition.
	 * @throws DbException
	 *             if the table was not found in the database profile.
	 */
	public TableDefinition getTableDefinition(final String tableName) throws DbException {
		TableDefinition tableDefinition = null;
		if (null != tableName) {
			final String nameUpperCase = tableName.toUpperCase(Locale.US);
			tableDefinition = _tableDefinitions.get(nameUpperCase);
		}
		// A null name or an unknown table throws. The message names the schema for Oracle and DB2,
		// and the catalog for MSSQL and MySQL. A DbConfig with a vendor must be set for this
		// message to be built.
		if (null == tableDefinition) {
			final DbConfig dbConfig = getDbConfig();
			final DbVendor dbVendor = dbConfig.getDatabaseVendor();
			final String dbName = dbConfig.getDatabaseName();
			StringBuilder msg = new StringBuilder(128).append("Unable to import records for database table[name=")
					.append(tableName).append("] since the table was not found in database[name=").append(dbName)
					.append(']');
			switch (dbVendor) {
				case ORACLE:
				case DB2: {
					final String dbSchema = getDatabaseSchema();
					msg.append(" when searching using database[schema=" + dbSchema + "].");
					break;
				}
				case MSSQL:
				case MYSQL: {
					final String dbCatalog = getDatabaseCatalog();
					msg.append(" when searching using database[catalog=" + dbCatalog + "].");
					break;
				}
				default: {
					msg.append('.');
				}
			}
			throw new DbException(msg.toString());
		}
		return tableDefinition;
	}

	/**
	 * Sets a new value for the DB_CATALOG property.
	 * 
	 * @param catalogName
	 *            a new database catalog name value.
	 */
	public void setDatabaseCatalog(final String catalogName) {
		if (null == catalogName) {
			_properties.remove(DB_CATALOG);
		} else {
			_properties.put(DB_CATALOG, catalogName);
		}
	}

	/**
	 * Returns the DB_CATALOG property value.
	 * 
	 * @return the database catalog name or <code>null</code> if an empty string value was used.
	 */
	public String getDatabaseCatalog() {
		String value = getProperty(DB_CATALOG);
		if (null != value) {
			// Blank values count as unset.
			if (0 == value.trim().length()) {
				value = null;
			}
		}
		return value;
	}

	/**
	 * Sets a custom property to a new value.
	 * 
	 * @param propertyName
	 *            a property name.
	 * @param value
	 *            a new value for the specified property name or <code>null</code> to remove the property.
	 */
	public void putProperty(final String propertyName, final String value) {
		if (null == propertyName) {
			throw new IllegalArgumentException("A property name must be specified.");
		}
		// Properties rejects null values, so a null value removes the property instead.
		if (null == value) {
			_properties.remove(propertyName);
		} else {
			_properties.put(propertyName, value);
		}
	}

	/**
	 * Returns the value of the specified property.
	 * 
	 * @return the property value or <code>null</code> if the property is not set.
	 */
	public String getProperty(final String propertyName) {
		return _properties.getProperty(propertyName);
	}

	/**
	 * Sets a new value for the DB_SCHEMA property.
	 * 
	 * @param schemaName
	 *            a new database schema name value.
	 */
	public void setDatabaseSchema(final String schemaName) {
		if (null == schemaName) {
			_properties.remove(DB_SCHEMA);
		} else {
			_properties.put(DB_SCHEMA, schemaName);
		}
	}

	/**
	 * Returns the DB_SCHEMA property value.
	 * 
	 * @return the database schema name, in upper case for DB2 and Oracle.
	 */
	public String getDatabaseSchema() {
		String value = getProperty(DB_SCHEMA);
		if (null != value) {
			// Schema names are forced to upper case for DB2 and Oracle.
			if (0 < value.trim().length()) {
				// Without a DbConfig the value keeps its case.
				final DbVendor dbVendor = (null == _dbConfig) ? null : _dbConfig.getDatabaseVendor();
				if (DbVendor.DB2 == dbVendor || DbVendor.ORACLE == dbVendor) {
					value = value.toUpperCase(Locale.US);
				}
			}
		}
		return value;
	}

	/**
	 * Returns the properties.
	 * 
	 * @return the database properties.
	 */
	public Properties getProperties() {
		// Returns the live object, so changes made through it affect this profile.
		return _properties;
	}

	/**
	 * Sets the identity tables information.
	 * 
	 * @param tableProfiles
	 *            a Map defining the tables containing identity columns.
	 */
	public void setIdentityTables(final Map<String, TableProfile> tableProfiles) {
		_identityTables.clear();
		if (null != tableProfiles) {
			for (Map.Entry<String, TableProfile> entry : tableProfiles.entrySet()) {
				final String key = entry.getKey();
				// Keys are upper-cased to match getTableProfile. A null key is kept as null.
				_identityTables.put((null == key) ? null : key.toUpperCase(Locale.US), entry.getValue());
			}
		}
	}

	/**
	 * Returns the table profile for the specified table.
	 * 
	 * @param tableName
	 *            the name of the target table.
	 * @return a table profile or null if the table was not found.
	 */
	public TableProfile getTableProfile(final String tableName) {
		TableProfile tableProfile = null;
		if (null != tableName) {
			tableProfile = _identityTables.get(tableName.toUpperCase(Locale.US));
		}
		return tableProfile;
	}

	/**
	 * Indicates if the specified table contains an identity column.
	 * 
	 * @param tableName
	 *            the name of a table.
	 * @return true if the table has an identity column, false otherwise.
	 */
	public boolean isIdentityTable(final String tableName) {
		final TableProfile tableProfile = getTableProfile(tableName);
		// A profile without an identity column gives false, the same as having no profile.
		return null != tableProfile && tableProfile.hasIdentityColumn();
	}

}
