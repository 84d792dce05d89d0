package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.IdentityManager;
import com.ralnoro.smu.webinfpltfm.ObjectReaderWriterFactory;
import com.ralnoro.smu.webinfpltfm.ObjectReaderWriterInterface;
import com.ralnoro.smu.webinfpltfm.SharedObjectReaderWriter;
import com.ralnoro.smu.webinfpltfm.TableProfile;
import com.ralnoro.util.UsageVersion;

import java.text.ParseException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 
 * Profile that defines what and how the import tool should process.
 * 
 */
public class ImportProfile extends DatabaseProfile
{
	private static final Logger LOGGER = Logger.getLogger(ImportProfile.class);
	private final Map<String, UsageVersion> _usageVersionMap = new HashMap<String, UsageVersion>(5);

	/** Name to use for input/output of UsageVersion for the table files. */
	public final static String DATABASE_TABLE_VERSION = "DatabaseTableVersion";

	/** Name to use for input/output of UsageVersion for the source schema. */
	public final static String DATABASE_SCHEMA_SOURCE_VERSION = "DatabaseSchemaSourceVersion";

	/** Name to use for input/output of UsageVersion for the target schema. */
	public final static String DATABASE_SCHEMA_TARGET_VERSION = "DatabaseSchemaTargetVersion";

	private final Map<String, String> _tableNameMap = new HashMap<String, String>(150);
	private final Map<String, TableProfile> _tableProfileMap = new HashMap<String, TableProfile>(150);
	private final IdentityManager _identityManager = new IdentityManager();
	/**
	 * Starts with the shared reader/writer and is only replaced when a table file version is set.
	 */
	private ObjectReaderWriterInterface _objectInputStreamReader = new SharedObjectReaderWriter();
	private ZIPStrategyInterface _zipStrategy;

	/**
	 * Gets the version of the database table files that will be imported.
	 * 
	 * @return the database table version.
	 */
	public UsageVersion getDatabaseTableVersion()
	{
		return getUsageVersion(DATABASE_TABLE_VERSION);
	}

	/**
	 * Sets the version of the database table files that will be imported.
	 * 
	 * @param usageVersion
	 *            the version information.
	 */
	public void setDatabaseTableVersion(UsageVersion usageVersion)
	{
		setUsageVersion(DATABASE_TABLE_VERSION, usageVersion);
		// Changing the table version also replaces the object reader/writer, so the stream format
		// follows the version of the files; setting this key through setUsageVersion directly does
		// not do that.
		_objectInputStreamReader = ObjectReaderWriterFactory.newObjectReaderWriter(usageVersion);
	}

	/**
	 * Gets the version of the database schema that the data was exported from.
	 * 
	 * @return the database schema version.
	 */
	public UsageVersion getSourceSchemaVersion()
	{
		return getUsageVersion(DATABASE_SCHEMA_SOURCE_VERSION);
	}

	/**
	 * Sets the version of the database schema that the data was exported
	 * from.
	 * 
	 * @param usageVersion
	 *            the version information.
	 */
	public void setSourceSchemaVersion(UsageVersion usageVersion)
	{
		setUsageVersion(DATABASE_SCHEMA_SOURCE_VERSION, usageVersion);
	}

	/**
	 * Gets the version of the database schema that the the data will be
	 * imported into.
	 * 
	 * @return the database schema version.
	 */
	public UsageVersion getTargetSchemaVersion()
	{
		return getUsageVersion(DATABASE_SCHEMA_TARGET_VERSION);
	}

	/**
	 * Sets the version of the database schema that the the data will be
	 * imported into.
	 * 
	 * @param usageVersion
	 *            the version information.
	 */
	public void setTargetSchemaVersion(UsageVersion usageVersion)
	{
		setUsageVersion(DATABASE_SCHEMA_TARGET_VERSION, usageVersion);
	}

	/**
	 * Gets the manager of primary and foreign keys.
	 * 
	 * @return the identity manager.
	 */
	public IdentityManager getIdentityManager()
	{
		return _identityManager;
	}

	/**
	 * Specifies the target name for a source name when exporting to files and
	 * importing from files.
	 * 
	 * @param tableNameMap
	 *            the map of table names.
	 */
	public void setTableNameMap(Map<String, String> tableNameMap)
	{
		// The previous mapping is always discarded; passing null leaves the map empty rather than
		// keeping old entries.
		_tableNameMap.clear();
		if (null != tableNameMap)
		{
			for (Map.Entry<String, String> mapEntry : tableNameMap.entrySet())
			{
				final String sourceTableName = mapEntry.getKey();
				_tableNameMap.put(null == sourceTableName ? null : sourceTableName.toUpperCase(Locale.US),
				                  mapEntry.getValue());
			}
		}
	}

	/**
	 * Gets the target name that the source table with the given name should be
	 * imported into.
	 * 
	 * @param tableName
	 *            the name of the table to import.
	 * @return the name of the table in the target database.
	 */
	public String getTableName(String tableName)
	{
		// A null name, or a name without a mapping, is returned unchanged, so callers always get
		// the source name back as a fallback.
		String targetTableName = tableName;
		if (null != tableName)
		{
			// Lookup keys are upper-cased with Locale.US, as setTableNameMap stores them.
			String mappedTableName = _tableNameMap.get(tableName.toUpperCase(Locale.US));
			if (null != mappedTableName)
			{
				targetTableName = mappedTableName;
			}
		}
		return targetTableName;
	}

	/**
	 * Sets the usage version for the specified key.
	 * 
	 * @param key
	 *            the name of the key to set the version for.
	 * @param usageVersion
	 *            the usage version.
	 */
	public void setUsageVersion(String key, UsageVersion usageVersion)
	{
		// A null key is rejected here, while getUsageVersion treats a null key as "not found" and
		// returns null.
		if (null == key)
		{
			throw new IllegalArgumentException("A map key must be specified.");
		}

		// A null version removes the key, so a later get returns null instead of a stale value.
		if (null == usageVersion)
		{
			_usageVersionMap.remove(key);
		}
		else
		{
			_usageVersionMap.put(key, usageVersion);
		}
	}

	/**
	 * Gets the usage version for the specified key.
	 * 
	 * @param key
	 *            the name of the key to get the version for.
	 * @return the usage version or null if it wasn't found.
	 */
	public UsageVersion getUsageVersion(String key)
	{
		UsageVersion usageVersion = null;

		if (null != key)
		{
			usageVersion = _usageVersionMap.get(key);
		}

		return usageVersion;
	}

	/**
	 * Sets the table profiles that will be imported.
	 * 
	 * @param tableProfiles
	 *            the profiles of all the tables that will be imported.
	 */
	public void setTableProfiles(Collection<TableProfile> tableProfiles)
	{
		// Keys are upper-cased with Locale.US so lookups in getTableProfile are case-insensitive;
		// two profiles whose names differ only by case keep just the last one. A null collection
		// or a profile with a null name throws.
		_tableProfileMap.clear();
		for (TableProfile tableProfile : tableProfiles)
		{
			_tableProfileMap.put(tableProfile.getName().toUpperCase(Locale.US), tableProfile);
		}
	}

	/**
	 * Gets the table profiles that should be imported.
	 * 
	 * @return the table profiles or an empty map.
	 */
	public Map<String, TableProfile> getTableProfiles()
	{
		// Returns the live map, so changes by the caller alter this profile's state.
		return _tableProfileMap;
	}

	@Override
	public TableProfile getTableProfile(String tableName)
	{
		// Throws NullPointerException on a null table name, unlike getTableName.
		return _tableProfileMap.get(tableName.toUpperCase(Locale.US));
	}

	/**
	 * Gets the way object streams should be read and written.
	 * 
	 * @return the object reader/writer.
	 */
	public ObjectReaderWriterInterface getObjectInputStreamReader()
	{
		return _objectInputStreamReader;
	}

	/**
	 * Gets the strategy used for ZIP files.
	 * 
	 * @return the ZIP strategy.
	 */
	public ZIPStrategyInterface getZIPStrategy()
	{
		return _zipStrategy;
	}

	/**
	 * Sets the strategy used for ZIP files.
	 * 
	 * @param zipStrategy
	 *            the ZIP strategy.
	 */
	public void setZIPStrategy(ZIPStrategyInterface zipStrategy)
	{
		_zipStrategy = zipStrategy;
	}

	@Override
	public void setProperties(Properties properties)
	{
		// The base class must load the properties first, because getProperty below reads them.
		super.setProperties(properties);
		// parse source schema version
		{
			String propertyNameSchemaVersion = "database.schemaUsageVersion";
			String propertyValueSchemaVersion = getProperty(propertyNameSchemaVersion);
			// A missing or unparsable value leaves any version already set in place.
			if (null != propertyValueSchemaVersion)
			{
				UsageVersion usageVersion = parseUsageVersion(propertyNameSchemaVersion, propertyValueSchemaVersion);
				if (null != usageVersion)
				{
					setSourceSchemaVersion(usageVersion);
				}
			}
		}

		// parse table version of the files
		{
			String propertyNameFileVersion = "database.fileUsageVersion";
			String propertyValueFileVersion = getProperty(propertyNameFileVersion);

			if (null != propertyValueFileVersion)
			{
				UsageVersion usageVersion = parseUsageVersion(propertyNameFileVersion, propertyValueFileVersion);

				if (null != usageVersion)
				{
					// Going through the setter also switches the object reader/writer to match the
					// file version.
					setDatabaseTableVersion(usageVersion);
				}
			}
		}
	}

	/**
	 * Parses the given value into a usage version.
	 * 
	 * @param propertyName
	 *            the name of the property.
	 * @param propertyValue
	 *            the value to parse into a usage version object.
	 * @return the usage version object or null if the value couldn't be
	 *         parsed.
	 */
	private static UsageVersion parseUsageVersion(String propertyName, String propertyValue)
	{
		UsageVersion usageVersion = null;
		try
		{
			// On a ParseException only a warning is logged and null is returned, so a bad version
			// string never stops loading.
			usageVersion = UsageVersion.parseVersion(propertyValue);
		}
		catch (ParseException e)
		{
			LOGGER.warn("Property[name=" + propertyName + "][value=" + propertyValue + "] could not be parsed to a UsageVersion.");
		}

		return usageVersion;
	}
}
