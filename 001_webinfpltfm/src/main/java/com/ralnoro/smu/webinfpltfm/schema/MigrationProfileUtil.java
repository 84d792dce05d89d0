package com.ralnoro.smu.webinfpltfm.schema;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ConfigurationException;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.SchemaVersionReaderInterface;
import com.ralnoro.smu.webinfpltfm.TableProfile;
import com.ralnoro.smu.webinfpltfm.Topology;
import com.ralnoro.util.UsageVersion;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Utility methods for migration profile creation and parsing.
 */
public class MigrationProfileUtil
{
  private static final Logger LOGGER = Logger.getLogger(MigrationProfileUtil.class);
  
  private String _schemaPattern;
  private String _catalog;
  private String _tableNamePattern;
  private String[] _tableTypes = {"TABLE"};

  /**
   * Creates an instance of MigrationProfileUtil.
   */
  public MigrationProfileUtil() {
  }

  /**
   * Sets the table catalog, which is used to query meta data for tables.
   * @param catalog The table catalog.
   */
  public final void setCatalog(String catalog) {
    _catalog = catalog;
  }

  /**
   * Returns the table catalog, which is used to query meta data for tables.
   * @return The table catalog.
   */
  public String getCatalog() {
    return _catalog;
  }
  /**
   * Sets the table schema pattern, which is used to query meta data for tables.
   * @param schemaPattern The table schema pattern.
   */
  public final void setSchemaPattern(String schemaPattern) {
    _schemaPattern = schemaPattern;
  }

  /**
   * Returns the table schema pattern, which is used to query meta data for tables.
   * @return The table schema pattern.
   */
  public String getSchemaPattern() {
    return _schemaPattern;
  }
  
  /**
   * Sets the table types, which is used to query meta data for tables.
   * @param tableTypes An array of table types.
   */
  public final void setTableTypes(String[] tableTypes) {
    if ( null == tableTypes ) {
      _tableTypes = new String[0];
    }
    else {
      int length = tableTypes.length;
      _tableTypes = new String[length];
      System.arraycopy(tableTypes, 0, _tableTypes, 0, length);
    }
  }
  
  /**
   * Returns the table types used to query meta data for tables.
   * @return The table types.
   */
  public String[] getTableTypes() {
    return _tableTypes;
  }
  
  /**
   * Gets the table profile information and add contextual information to
   * using the database's table profiles. 
   * @param dataSource The datasource for the database.
   * @param migrationURL The URL for the migration profile.
   * @param outputFile The path and name of the file to create reflecting 
   *  the table profiles.
   * @param parser Parser for the migration profile.
   * @return The list of table profiles in table migration sequence.
   * @throws DbException Database access exception.
   */
  public List<TableProfile> getTableProfiles(DataSource dataSource, URL migrationURL, File outputFile, MigrationProfileParserInterface parser) throws DbException, ConfigurationException {
    Connection connection = null;
    List<TableProfile> migratingTables = null;
    
    try {
      connection = dataSource.getConnection();
      
      UsageVersion schemaVersion = getSchemaVersion(connection);
      
      // Query the only the tables in the database first so we know what contextual information is available.
      List<TableProfile> tableProfilesFromDB = getTableProfilesFromDB(dataSource, schemaVersion);
      // Keys are upper-cased with Locale.US so that names from the database and names from the
      // migration resource match regardless of case, and so that a default locale with unusual
      // casing rules does not change the key.
      Map<String,TableProfile> dbTableProfileMap = new HashMap<String,TableProfile>(tableProfilesFromDB.size());
      for ( TableProfile tableProfile : tableProfilesFromDB ) {
        // Table names that differ only in case collapse to one entry here, and the last one read
        // wins.
        dbTableProfileMap.put(tableProfile.getName().toUpperCase(Locale.US), tableProfile);
      }
      
      // Now traverse the table profiles in the provided parsable resource and add contextual information as it applies to the tables in the database.
      List<TableProfile> tableProfilesFromURL = parser.setTableProfiles(migrationURL);
      for ( TableProfile tableProfileURL : tableProfilesFromURL ) {
        // The same Locale.US upper-casing as the database keys, so that a lookup by name matches
        // no matter how the resource writes the name.
        String tableName = tableProfileURL.getName().toUpperCase(Locale.US);
        TableProfile tableProfileDB = dbTableProfileMap.get(tableName);
        
        // The table is named in the migration resource but is not in the database. How it is
        // handled depends on its schema version compared with the database's schema version.
        if ( null == tableProfileDB ) {
          // Report information about the table profile which is not in the database.
          UsageVersion tableUsageVersion = tableProfileURL.getSchemaVersion();
          
          // A profile from the resource with no schema version is neither reported nor rejected.
          // It is still merged into the map below.
          if ( null != tableUsageVersion ) {
            int compareTo = tableUsageVersion.compareTo(schemaVersion);
            
            // Negative means the table belongs to an older schema. It stays in the profile so that
            // data from that earlier version can still be migrated.
            if ( 0 > compareTo ) {
              // A table from a previous version keeps its own schema version.
              tableProfileURL.setSchemaVersion(tableUsageVersion);
              LOGGER.info("Table[name=" + tableName + "][schemaVersion=" + tableUsageVersion.toString() + "] does not exist in the database[schemaVersion=" + schemaVersion.toString() + "] and is included to support migration from a previous version.");
            }
            // The table's schema version is greater than the database so it should not be specified. A version that needs adding should be less than the database version.
            else if ( 0 < compareTo ) {
              throw new DbException("Table[name=" + tableName + "][schemaVersion=" + tableUsageVersion.toString() + "] specifies a version which is greater than database[schemaVersion=" + schemaVersion.toString() + ']');
            }
            // The schema versions are equal and the specified table is NOT in the database which is not necessarily an error.
            else {
              LOGGER.warn("Table[name=" + tableName + "][schemaVersion=" + tableUsageVersion.toString() + "] does not exist in the database[schemaVersion=" + schemaVersion.toString() + ']');
            }
          }
        }
        else {
          // Set the schema version that the table is included in.
          tableProfileURL.setSchemaVersion(schemaVersion);
          // Dependency edges come only from the database's foreign keys. They are copied onto the
          // resource profile so the topological sort orders tables by the real constraints.
          for ( String usedBy : tableProfileDB.getUsedBy() ) {
            tableProfileURL.addUsedBy(usedBy);
          }
          for ( String uses : tableProfileDB.getUses() ) {
            tableProfileURL.addUses(uses);
          }
        }
        
        // Use the information set on the table profile that was parsed from the migration resource.
        dbTableProfileMap.put(tableName, tableProfileURL);
      }
      // Sort the table profiles.
      Topology migrationTopology = new Topology(dbTableProfileMap.values());
      // The sort of the merged map gives the order the tables migrate in. Only here, once every
      // profile has its final edges, can the order be worked out.
      migratingTables = migrationTopology.getNodes();
      // Create and write the tables to the file with the table's contextual information.
      createMigrationProfileFile(schemaVersion.toString(), migratingTables, outputFile);
    }
    catch ( SQLException se ) {
      throw new ConfigurationException("Exception reading table profiles from the database.", se);
    }
    finally {
      // The connection is released on every path, including when a DbException is thrown while
      // versions are compared.
      SQLUtil.closeConnection(connection);
    }    
    return migratingTables;
  }
  
  /**
   * Gets the version of the schema that exists on the database.
   * @param connection Connection to the database.
   * @return Version of the product schema.
   * @throws DbException Database access exception.
   */
  public UsageVersion getSchemaVersion(Connection connection) throws DbException {
    // Query the schema version on the target database.
    SchemaVersionReaderInterface schemaVersionReader = new SchemaVersionReader();
    UsageVersion schemaVersion = schemaVersionReader.getSchemaVersion(connection);
    return schemaVersion;
  }
  
  /**
   * Gets all the product table profiles by attempting to discover which tables are in the database and how to treat them if they should be [re]installed.
   * @param dataSource The datasource for the database.
   * @return Sorted list of the table profiles.
   * @throws DbException Database access exception.
   */
  public List<TableProfile> getTableProfilesFromDB(DataSource dataSource) throws DbException, ConfigurationException {
    // A null version makes the two-argument overload query the schema version itself.
    return getTableProfilesFromDB(dataSource, null);
  }
  
  /**
   * Gets the product table profiles by attempting to discover which tables are in the database and how to treat them if they should be [re]installed.
   * @param dataSource The datasource for the database.
   * @param dbSchemaVersion The database's schema version if it has already
   *  been queried. If no value is specified, the schema version will be
   *  queried by this method.
   * @return Sorted list of the table profiles.
   * @throws DbException Database access exception.
   */
  public List<TableProfile> getTableProfilesFromDB(DataSource dataSource, UsageVersion dbSchemaVersion) throws DbException, ConfigurationException {
    UsageVersion schemaVersion = dbSchemaVersion;
    Map<String,TableProfile> nameToTableProfileMap = new HashMap<String,TableProfile>(128);
    
    DatabaseMetaData dbMetaData = null;
    ResultSet tablesRS = null;
    ResultSet importedKeysRS = null;
    Connection connection = null;
    try {
      connection = dataSource.getConnection();
      dbMetaData = connection.getMetaData();
      
      // A version the caller already queried is reused, which saves a second round trip on the
      // same database.
      if ( null == schemaVersion ) {
        // Query the schema version on the target database.
        schemaVersion = getSchemaVersion(connection);
      }
      // Now get all the tables in the target database.
      tablesRS = dbMetaData.getTables(_catalog, _schemaPattern, _tableNamePattern, _tableTypes);
      
      while ( tablesRS.next() ) {
        String tableName = tablesRS.getString("TABLE_NAME");
        String tableNameUpCase = tableName.toUpperCase(Locale.US);
        TableProfile tableProfile = new TableProfile();
        tableProfile.setSchemaVersion(schemaVersion);
        tableProfile.setName(tableNameUpCase);
        
        // Tables referenced by this table's foreign keys.
        importedKeysRS = dbMetaData.getImportedKeys(_catalog, _schemaPattern, tableName);
        
        while ( importedKeysRS.next() ) {
          String fkTableName = importedKeysRS.getString("PKTABLE_NAME").toUpperCase(Locale.US);
          
          // A foreign key that points back to its own table is kept as a named foreign key and not
          // as a "uses" edge, which would put a cycle into the topological sort.
          if ( tableNameUpCase.equals(fkTableName) ) {
            // Probably a self-referential key but verify.
            String exportFkName = importedKeysRS.getString("FK_NAME");
            
            if ( null != exportFkName ) {
              exportFkName = exportFkName.toUpperCase(Locale.US);
              tableProfile.addForeignKey(exportFkName);
              if ( LOGGER.isInfoEnabled() ) {
                LOGGER.info("Table[name=" + tableName + "][selfReferentialForeignKey=" + exportFkName + ']');
              }
            }
          }
          else {
            tableProfile.addUses(fkTableName);
          }
        }
        // Each table opens new imported- and exported-key result sets, so every one is closed
        // before the next is opened. The variable is reused for both.
        SQLUtil.closeResultSet(importedKeysRS);
        // Tables whose foreign keys reference this table.
        importedKeysRS = dbMetaData.getExportedKeys(_catalog, _schemaPattern, tableName);
        
        while ( importedKeysRS.next() ) {
          String pkTableName = importedKeysRS.getString("FKTABLE_NAME").toUpperCase(Locale.US);
          
          // Self-references are left out of usedBy as well, so the sort sees no edge from a table
          // to itself.
          if ( !tableNameUpCase.equals(pkTableName) )
            tableProfile.addUsedBy(pkTableName);
        }
        SQLUtil.closeResultSet(importedKeysRS);
        // The variable is set to null so the finally block does not close an already-closed result
        // set a second time.
        importedKeysRS = null;
        
        // Put this table in the map because it will only contain tables which exist.
        nameToTableProfileMap.put(tableNameUpCase, tableProfile);
      } // End while loop.
      
      SQLUtil.closeResultSet(tablesRS);
      // tablesRS is set to null after its close for the same reason, so the finally block does not
      // close it twice.
      tablesRS = null;
    }
    catch ( SQLException se ) {
      throw new DbException("Unable to read the table profiles from the database.", se);
    }
    finally {
      SQLUtil.closeResultSet(tablesRS);
      SQLUtil.closeResultSet(importedKeysRS);
      SQLUtil.closeConnection(connection);
    }
    
    // Sorting happens after the connection is closed. It works only on the in-memory profiles.
    List<TableProfile> sortedTableProfiles = sortTables(nameToTableProfileMap.values());
    return sortedTableProfiles;
  }
  
  /*
   * Sorts the table profiles by their dependencies.
   */
  private static List<TableProfile> sortTables(Collection<TableProfile> tableProfiles) throws ConfigurationException
  {
    Topology topology = new Topology(tableProfiles);
    List<TableProfile> sortedTableProfiles = topology.getNodes();
    return sortedTableProfiles;
  }
  
  /*
   * Creates a file with the provided table profiles for the list.
   */
  private static void createMigrationProfileFile(String schemaVersion, List<TableProfile> tableProfiles, File outputFile) throws ConfigurationException
  {
    // A null outputFile means no file is written. This is not treated as an error.
    if ( null != outputFile ) {
      boolean isInfoLogEnabled = LOGGER.isInfoEnabled();
      BufferedWriter fileWriter = null;
      
      try {
        // Replace the file if it exists
        if ( outputFile.exists() )
          outputFile.delete();
        
        // The delete's return value is ignored. If it fails, createNewFile returns false and the
        // FileOutputStream below truncates the existing file anyway.
        outputFile.createNewFile();
        
        // Version of the migration profile format
        UsageVersion migrationProfileVersion = new UsageVersion(1, 0);
        // The writer is opened explicitly as UTF-8 so that the bytes match the encoding the XML
        // declaration states.
        fileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-8"));
        String lineSeparator = System.getProperty("line.separator");
        String xmlIndent = "    ";
        // Build the migration profile XML document
        StringBuilder migrationProfileBuf = new StringBuilder(2048).append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(lineSeparator);
        XMLAdapter.appendOpeningElement(migrationProfileBuf, MigrationProfileSchemaConstants.ELEMENT_MIGRATIONPROFILE, false, true, null);
        // The namespace and schemaLocation attributes are written by hand, between the opening
        // element (left open) and its version attributes.
        migrationProfileBuf.append(xmlIndent).append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"").append(lineSeparator);
        migrationProfileBuf.append(xmlIndent).append("xmlns=\"http://www.ralnoro.com/xml/schema/migration_profile\"").append(lineSeparator);
        migrationProfileBuf.append(xmlIndent).append("xsi:schemaLocation=\"").append(lineSeparator);
        migrationProfileBuf.append(xmlIndent).append("    ").append("http://www.ralnoro.com/xml/schema/migration_profile").append(lineSeparator);
        migrationProfileBuf.append(xmlIndent).append("    ").append("http://www.ralnoro.com/xml/schema/migration_profile/sas_migration_profile_webinfpltfm_8.xsd\"").append(lineSeparator);
        XMLAdapter.appendAttribute(migrationProfileBuf, MigrationProfileSchemaConstants.ATTRIBUTE_VERSION, migrationProfileVersion.toString(), false, true, false, xmlIndent);
        // This is the last attribute, so its flag closes the root start tag.
        XMLAdapter.appendAttribute(migrationProfileBuf, MigrationProfileSchemaConstants.ATTRIBUTE_SCHEMAVERSION, schemaVersion, true, true, false, xmlIndent);
        XMLAdapter.appendOpeningElement(migrationProfileBuf, MigrationProfileSchemaConstants.ELEMENT_TABLEPROFILES, true, true, xmlIndent);
        String tableIndent = "        ";
        TableProfileXMLAdapter tpAdapter = new TableProfileXMLAdapter();
        
        for ( TableProfile tableProfile : tableProfiles ) {
          String tableXML = tpAdapter.toXML(tableProfile, tableIndent);
          migrationProfileBuf.append(tableXML);
        }
        XMLAdapter.appendClosingElement(migrationProfileBuf, MigrationProfileSchemaConstants.ELEMENT_TABLEPROFILES, xmlIndent);
        XMLAdapter.appendClosingElement(migrationProfileBuf, MigrationProfileSchemaConstants.ELEMENT_MIGRATIONPROFILE, null);
        // Write the migration resource for tables.
        fileWriter.append(migrationProfileBuf.toString());
        // The whole document is built in memory and written at once. Nothing reaches the file
        // before the tree is fully built.
        fileWriter.flush();
        
        if ( isInfoLogEnabled ) {
          LOGGER.info("Table migration profile configuration: " + outputFile.getAbsolutePath());
        }
      }
      catch ( IOException ioe ) {
        throw new ConfigurationException("Exception creating table migration profile configuration.", ioe);
      }
      finally {
        CloseUtil.close(fileWriter);
      }
    }
  }
}
