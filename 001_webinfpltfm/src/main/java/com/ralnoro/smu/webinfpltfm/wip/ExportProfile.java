package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.DbFileVersions;
import com.ralnoro.smu.webinfpltfm.ObjectReaderWriterFactory;
import com.ralnoro.smu.webinfpltfm.ObjectReaderWriterInterface;
import com.ralnoro.smu.webinfpltfm.SharedObjectReaderWriter;
import com.ralnoro.smu.webinfpltfm.TableProfile;
import com.ralnoro.util.UsageVersion;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This class controls the database export process.
 */
public class ExportProfile extends DatabaseProfile
{
	private static final Logger LOGGER = Logger.getLogger(ExportProfile.class);
	
	/**
	 * Constant for the {@link #getProperties() properties} name of the {@link #setProductVersion(String) product version}.
	 */
	public static final String PRODUCT_VERSION = "productVersion";
	/**
	 * Database tables list.
	 */
	private final List<TableProfile> _tables = new ArrayList<TableProfile>(50);
	/**
	 * Database table information version.
	 */
	private UsageVersion _dbTableVersion;
	/**
	 * Database export file reader and writer.
	 */
	private ObjectReaderWriterInterface _objectReaderWriter;
	
	/**
	 * Default constructor.
	 */
	public ExportProfile()
	{
		super();
		_objectReaderWriter = new SharedObjectReaderWriter();
		/**
		 * Set the database table version to 2.0.0. This version is switched to 3.0.0 if the product version is set to 9.4M2 or later.
		 */
		setDatabaseTableVersion(DbFileVersions.VERSION_2_0_0);
	}
	
	/**
	 * The table profiles designating which tables will be exported.
	 * @return the table profiles.
	 */
	public List<TableProfile> getTables()
	{
		// This read-only view reflects later calls to setTables.
		return Collections.unmodifiableList(_tables);
	}
	/**
	 * Set the tables which will be exported.
	 * @param tables the tables export profiles.
	 */
	public void setTables(final List<TableProfile> tables)
	{
		// The given list is copied into this object's own list; null leaves no tables.
		_tables.clear();
		if (null != tables)
		{
			_tables.addAll(tables);
		}
	}

	/**
	 * Answers of a database table will be included in the database export into the ZIP file.
	 * @param tableName the name of the table to be tested.
	 * @return true if the table is to be included in the export; otherwise false.
	 */
	public boolean isIncludingDatabaseTable(final String tableName)
	{
		final TableProfile tableProfile = getTableProfile(tableName);
		// A table without a profile is never exported.
		final boolean isIncludingTable = null == tableProfile ?	false : tableProfile.isExportEnabled();
		if ( ! isIncludingTable && LOGGER.isDebugEnabled())
		{
			LOGGER.debug(tableName + " will not be exported.");
		}
		return isIncludingTable;
	}
	
	/**
	 * Return the table profile for the specified table, or null if the table profile does not exist.
	 * @param tableName the name of the tables.
	 * @return the table profile for the specified table, or null if the table profile does not exist.
	 */
	@Override
	public TableProfile getTableProfile(final String tableName)
	{
		TableProfile tableProfile = null;
		if (null != tableName)
		{
			for(TableProfile table : _tables)
			{
				// Matching ignores case, and the first matching profile wins. A null name always
				// gives null.
				if (tableName.equalsIgnoreCase(table.getName()))
				{
					tableProfile = table;
					break;
				}
			}
		}
		return tableProfile;
	}
	
	/**
	 * The product version of the users database.
	 * @param productVersion the product version.
	 */
	public void setProductVersion(String productVersion)
	{
		final Properties properties = getProperties();
		if (null == productVersion)
		{
			// Removing the product version leaves the table version as it was.
			properties.remove(PRODUCT_VERSION);
		}
		else
		{
			// Only the first "_M" is replaced, so "9.4_M2" becomes "9.4.2".
			final String version = productVersion.replaceFirst("_M", ".");
			properties.put(PRODUCT_VERSION, version);
			try
			{
				final UsageVersion usageVersion = UsageVersion.parseVersion(version);
				// Versions below 9.4.2 use table format 2.0.0, for example "9.3_M1", which becomes
				// 9.3.1. Version 9.4.2 and above use 3.0.0.
				if (0 < new UsageVersion(9, 4, 2).compareTo(usageVersion))
				{
					setDatabaseTableVersion(DbFileVersions.VERSION_2_0_0);
				}
				else
				{
					setDatabaseTableVersion(DbFileVersions.VERSION_3_0_0);
				}
			}
			catch(ParseException exception)
			{
				// On a parse failure the product version property is still stored, and the table
				// version keeps its previous value.
				LOGGER.error("Unable to parse product usage version: " + version, exception);
			}
		}
	}
	/**
	 * The product version of the users database.
	 * @return the product version.
	 */
	public String getProductVersion()
	{
		return getProperty(PRODUCT_VERSION);
	}
	
	/**
	 * Return the database table format version.
	 * @return the version.
	 */
	public final UsageVersion getDatabaseTableVersion()
	{
		return _dbTableVersion;
	}
	
	/**
	 * Sets the database table format version.
	 * @param dbTableVersion the usage version of the data contained in the user database table records.
	 */
	public final void setDatabaseTableVersion(final UsageVersion dbTableVersion)
	{
		// Validation runs before either field changes. The reader and writer is always replaced to
		// match the new version.
		DbFileVersions.validate(dbTableVersion);
		_dbTableVersion = dbTableVersion;
		_objectReaderWriter = ObjectReaderWriterFactory.newObjectReaderWriter(dbTableVersion);
	}
	/**
	 * The database table reader and writer.
	 * @return the database table reader and writer.
	 */
	public ObjectReaderWriterInterface getObjectReaderWriter()
	{
		return _objectReaderWriter;
	}
}
