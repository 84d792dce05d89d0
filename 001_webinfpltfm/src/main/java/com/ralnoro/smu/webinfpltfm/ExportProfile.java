package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.util.UsageVersion;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The database profile used for exporting.
 * This defines the tables to be exported and the version of those tables.
 *
 */
public class ExportProfile
   extends DatabaseProfile
{

   private static final Logger LOGGER = Logger.getLogger(ExportProfile.class);

   /**
    * The property key for a profile's product version.
    */
   public static final String PRODUCT_VERSION = "productVersion";

   /**
    * The ordered list of tables used by this profile.
    */
   private final List<TableProfile> _tables = new ArrayList<TableProfile>(50);

   /**
    * The version of the CMA database table files.
    */
   private UsageVersion _dbTableVersion;

   /**
    * ObjectReaderWriter using the current database table file version.
    * @see DbFileVersions
    */
   private ObjectReaderWriterInterface _objectReaderWriter =
                                                           new SharedObjectReaderWriter();

   /**
    * Constructs an empty export profile.
    */
   public ExportProfile()
   {
      super();
      // Defaults to table version 2_0_0, together with its reader/writer, until setProductVersion
      // selects a version.
      setDatabaseTableVersion(DbFileVersions.VERSION_2_0_0);
   }

   /**
    * Returns a list of table profiles that control what will be exported
    * and where it will be saved.
    *
    * @return a list of table profiles that control what will be exported and
    *         where it will be saved.
    */
   public List<TableProfile> getTables()
   {
      // This is a read-only view, so later setTables calls show through it.
      return Collections.unmodifiableList(_tables);
   }

   /**
    * Replaces the table profiles of this export profile.
    *
    * @param tables
    *           a list of the table profiles to add to this export profile
    */
   public void setTables(final List<TableProfile> tables)
   {
      // The list contents are copied, so later changes to the argument do not affect this profile.
      // Passing null empties the profile.
      _tables.clear();
      if (null != tables)
      {
         _tables.addAll(tables);
      }
   }

   /**
    * If this profile includes the specified database table, then true is
    * returned.  Otherwise, false is returned.
    * <p>
    * This is a convenience method that is equivalent to calling
    * <code>getTableProfile(tableName).isExportEnabled()</code>
    * <p>
    * Table names are compared ignoring case.
    *
    * @param tableName
    *        the name of the database table to be searched for in this profile.
    * @return true if this profile includes the specified database table;
    *         otherwise, false.
    */
   public boolean isIncludingDatabaseTable(final String tableName)
   {
      final TableProfile tableProfile = getTableProfile(tableName);
      final boolean isIncludingTable =
                                     (null == tableProfile) ? false
                                                           : tableProfile.isExportEnabled();
      if (!isIncludingTable)
      {
         if (LOGGER.isDebugEnabled())
         {
            LOGGER.debug(tableName + " will not be exported.");
         }
      }
      return isIncludingTable;
   }

   /**
    * Returns the table profile for the specified database table or
    * null if the table is not included in this profile.
    * <p>
    * Table names are compared ignoring case.
    *
    * @param tableName
    *        the name of the database table to find.
    * @return the table profile for the specified database table or
    * null if the table is not included in this profile.
    */
   @Override
   public TableProfile getTableProfile(final String tableName)
   {
      TableProfile tableProfile = null;
      if (null != tableName)
      {
         for (final TableProfile table : _tables)
         {
            // The first match wins, so a later profile with the same name ignoring case is never
            // returned.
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
    * Sets the product version and selects the matching database table
    * version.
    *
    * @param productVersion
    *           the product version string
    */
   public void setProductVersion(final String productVersion)
   {
      final Properties properties = getProperties();
      if (null == productVersion)
      {
         // Removing the product version leaves the table version as it was.
         properties.remove(PRODUCT_VERSION);
      }
      else
      {
         // replace the first _M with a period so the version can be parsed
         final String version = productVersion.replaceFirst("_M", ".");
         // The rewritten string is stored even if parsing it fails below.
         properties.put(PRODUCT_VERSION, version);
         try
         {
            final UsageVersion usageVersion = UsageVersion.parseVersion(version);
            // 2_0_0 before 9.4 2
            if (0 < (new UsageVersion(9, 4, 2).compareTo(usageVersion)))
            {
               setDatabaseTableVersion(DbFileVersions.VERSION_2_0_0);
            }
            else
            {
               // 3_0_0 starting with 9.4 2
               setDatabaseTableVersion(DbFileVersions.VERSION_3_0_0);
            }
         }
         catch (final ParseException e)
         {
            // If the version cannot be parsed, the table version and reader/writer stay unchanged.
            LOGGER.error("Unable to parse product usage version: " + version,
                         e);
         }
      }
   }

   /**
    * Returns the product version.
    * @return the product version.
    * @see #setProductVersion(String)
    */
   public String getProductVersion()
   {
      return getProperty(PRODUCT_VERSION);
   }

   /**
    * Returns the version of the CMA database table files.
    * @return the version
    */
   public final UsageVersion getDatabaseTableVersion()
   {
      return _dbTableVersion;
   }

   /**
    * Sets the version of the CMA database table files.
    * @param usageVersion the version; validated by {@link DbFileVersions}.
    * @see DbFileVersions
    */
   public final void setDatabaseTableVersion(UsageVersion usageVersion)
   {
      // The version is validated before either field changes.
      DbFileVersions.validate(usageVersion);
      _dbTableVersion = usageVersion;
      // The reader/writer is replaced together with the version so the two always match.
      _objectReaderWriter =
                          ObjectReaderWriterFactory.newObjectReaderWriter(usageVersion);
   }

   /**
    * Returns the object reader/writer for the current database table
    * version.  (See {@link #getDatabaseTableVersion()}.)
    * @return the object reader/writer for the current database table
    * version.
    *
    * @see DbFileVersions
    */
   public ObjectReaderWriterInterface getObjectReaderWriter()
   {
      return _objectReaderWriter;
   }

}
