package com.ralnoro.smu.webinfpltfm.schema;

import com.ralnoro.smu.webinfpltfm.DbConfigInterface;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.DbVendor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base implementation for a class that provides SQL commands to execute in order to load SAS Web Infrastructure Platform data.
 */
public class PrePostCommands implements PrePostCommandsInterface
{
  /**
   * The initial capacity is sized for one entry per vendor. The constructor fills every vendor in,
   * so a lookup normally never returns null.
   */
  private final Map<DbVendor, List<String>> _dbVendorToPreInsertSQL = new HashMap<DbVendor, List<String>>(DbVendor.values().length);
  private final Map<DbVendor, List<String>> _dbVendorToPostInsertSQL = new HashMap<DbVendor, List<String>>(DbVendor.values().length);
  
  /**
   * Creates and instance of {@link PrePostCommands}.
   */
  public PrePostCommands() {
    // Initialize the vendor command lists.
    for (DbVendor dbVendor : DbVendor.values()) {
      _dbVendorToPreInsertSQL.put(dbVendor, new ArrayList<String>(5));
      _dbVendorToPostInsertSQL.put(dbVendor, new ArrayList<String>(5));
    }
  }
  
  /** {@inheritDoc} */
  @Override
  public List<String> getPreInsertSQL(DbConfigInterface dbConfig, String tableName) throws DbException
  {
    DbVendor dbVendor = dbConfig.getDatabaseVendor();
    List<String> sql = _dbVendorToPreInsertSQL.get(dbVendor);
    
    // A null here means a setter replaced the map without this vendor. The empty list is cached so
    // later calls get the same instance.
    if ( null == sql ) {
      // Default case when the platform database does not have a command to execute.
      sql = new ArrayList<String>(0);
      _dbVendorToPreInsertSQL.put(dbVendor, sql);
    }
    // The caller receives the live stored list, so changing it changes the commands later callers
    // get.
    return sql;
  }

  /** {@inheritDoc} */
  @Override
  public List<String> getPostInsertSQL(DbConfigInterface dbConfig, String tableName) throws DbException
  {
    DbVendor dbVendor = dbConfig.getDatabaseVendor();
    List<String> sql = _dbVendorToPostInsertSQL.get(dbVendor);
    
    if ( null == sql ) {
      // Default case when the platform database does not have a command to execute.
      sql = new ArrayList<String>(0);
      _dbVendorToPostInsertSQL.put(dbVendor, sql);
    }
    return sql;
  }
  /**
   * Sets the mapping for the database vendors to the SQL commands to execute
   * before an insert command is executed.
   * @param dbVendorToSQL Mapping of database vendors to the SQL commands to
   *  execute before an insert command is executed.
   */
  public void setDbVendorToPreInsertSQL(Map<DbVendor, List<String>> dbVendorToSQL) {
    // The whole map is replaced, not merged. Vendors left out of the argument lose their commands
    // and fall back to the empty-list default.
    Map<DbVendor, List<String>> copy = new HashMap<DbVendor, List<String>>(dbVendorToSQL);
    _dbVendorToPreInsertSQL.clear();
    _dbVendorToPreInsertSQL.putAll(copy);
  }

  /**
   * Sets the mapping for the database vendors to the SQL commands to execute
   * after an insert command is executed.
   * @param dbVendorToSQL Mapping of database vendors to the SQL commands to
   *  execute after an insert command is executed.
   */
  public void setDbVendorToPostInsertSQL(Map<DbVendor, List<String>> dbVendorToSQL) {
    // The whole map is replaced here as well. Vendors left out fall back to the empty-list
    // default.
    Map<DbVendor, List<String>> copy = new HashMap<DbVendor, List<String>>(dbVendorToSQL);
    _dbVendorToPostInsertSQL.clear();
    _dbVendorToPostInsertSQL.putAll(copy);
  }
  
  /**
   * Returns the mapping for the database vendors to the SQL commands to execute
   * before an insert command is executed.
   * @return The returned dbVendorToPreInsertSQL
   */
  public Map<DbVendor, List<String>> getDbVendorToPreInsertSQL() {
    return _dbVendorToPreInsertSQL;
  }

  /**
   * Returns the mapping for the database vendors to the SQL commands to execute
   * after an insert command is executed.
   * @return The returned dbVendorToPostInsertSQL
   */
  public Map<DbVendor, List<String>> getDbVendorToPostInsertSQL() {
    return _dbVendorToPostInsertSQL;
  }
  
}
