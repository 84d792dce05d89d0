package com.ralnoro.smu.webinfpltfm;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Metadata about a relational database.
 */
public class DbMetaData {
  
  private final DbVendor _dbVendor;
  private int _majorVersion;
  private int _minorVersion;
  private String _productName;
  private String _productVersion;
  
  public DbMetaData(final DbVendor dbVendor) {
    _dbVendor = dbVendor;
  }
  
  /**
   * @return true if this database has scope support, e.g. global versus local temporary table or synonym/alias. 
   */
  public boolean hasScopeSupport() {
    // A null vendor reports no scope support instead of failing.
    return null != _dbVendor ? _dbVendor.hasScopeSupport() : false;
  }
 
  public DbVendor getDbVendor() {
    return _dbVendor;
  }
  
  /**
   * @return the Major version number of the database.
   */
  public int getMajorVersion() {
    return _majorVersion;
  }
  
  /**
   * Set the Major version number of the database.
   * 
   * @param majorVersion
   */
  public void setMajorVersion(final int majorVersion) {
    _majorVersion = majorVersion;
  }
  
  /**
   * @return the Minor version number of the database.
   */
  public int getMinorVersion() {
    return _minorVersion;
  }
  
  /**
   * Set the Minor version number of the database.
   * 
   * @param minorVersion
   */
  public void setMinorVersion(final int minorVersion) {
    _minorVersion = minorVersion;
  }
  
  /**
   * @return the database product name.
   */
  public String getProductName() {
    return _productName;
  }
  
  /**
   * Set the database product name.
   * 
   * @param productName
   */
  public void setProductName(final String productName) {
    _productName = productName;
  }
  
  /**
   * @return the product version of the database.
   */
  public String getProductVersion() {
    return _productVersion;
  }
  
  /**
   * Set the product version of the database.
   * 
   * @param productVersion
   */
  public void setProductVersion(final String productVersion) {
    _productVersion = productVersion;
  }
  
  /**
   * Create a new instance of DbMetaData using the specified source database metadata information.
   * 
   * @param databaseMetaData
   * @param databaseVendor
   * @return a new instance of DbMetaData
   */
  public static DbMetaData newDbMetaData(DatabaseMetaData databaseMetaData, DbVendor databaseVendor) throws DbException {
    DbMetaData dbMetaData = null;
    try {
      // The metadata is read before the vendor check, so every SQLException from the driver is
      // wrapped in the DbException below.
      final String dbProductName = databaseMetaData.getDatabaseProductName();
      final String dbProductVersion = databaseMetaData.getDatabaseProductVersion();
      final int dbMajorVersion = databaseMetaData.getDatabaseMajorVersion();
      final int dbMinorVersion = databaseMetaData.getDatabaseMinorVersion();
      // Switching on a null databaseVendor throws NullPointerException, and it is not wrapped.
      switch (databaseVendor){
        // drop through is expected - multiple vendors specified for the accepted database
        case DB2: 
        case MSSQL: 
        case MYSQL:
        case ORACLE: 
        case POSTGRES:
        case SAS:
        case TERADATA:
          dbMetaData = new DbMetaData(databaseVendor);
          break;
      }
      // The cases list every current DbVendor constant, so this is reached only for a constant
      // added to the enum but not to the switch.
      if (null == dbMetaData) {
        throw new DbException("Unable to determine vendor for database product name '" + dbProductName + "' version '" + dbProductVersion + "'.");
      }
      
      dbMetaData.setMajorVersion(dbMajorVersion);
      dbMetaData.setMinorVersion(dbMinorVersion);
      dbMetaData.setProductName(dbProductName);
      dbMetaData.setProductVersion(dbProductVersion);
    } catch (SQLException e) {
      throw new DbException("Unable to get the database metadata data.", e);
    }
    return dbMetaData;
  }
  
  @Override
  public String toString() {
    // The prefix is Object.toString, which gives the class name and hash code. The vendor is not
    // included.
    return  super.toString() + "[productName=" + _productName + "]" +
            "[majorVersion=" + _majorVersion + "]" +
            "[minorVersion=" + _minorVersion + "]" +
            "[productVersion=" + _productVersion + ']';
  }
}
