package com.ralnoro.smu.webinfpltfm.schema;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ProductVersionInterface;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.SchemaVersionReaderInterface;
import com.ralnoro.util.UsageVersion;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Reads the web infrastructure schema version from the SAS Web Infrastructure Platform database.
 */
public class SchemaVersionReader implements SchemaVersionReaderInterface, ProductVersionInterface
{
  private String _schemaVersionSelectSQL = "SELECT SCHEMA_VERSION_NO FROM SAS_SCHEMA_INFO";
  private String _productVersion;
  
  /**
   * Creates an instance of SchemaVersionReader.
   * Use {@link #getSchemaVersion(Connection)} to specify the connection.
   */
  public SchemaVersionReader() {
  }
  
  /**
   * Creates an instance of SchemaVersionReader.
   * @param productVersion The SAS Web Infrastructure Platform product version,
   *  such as 9.2_M2.
   */
  public SchemaVersionReader(String productVersion) {
    setProductVersion(productVersion);
  }
  
  /**
   * Returns the SAS Web Infrastructure Platform product version, such as
   * 9.2_M2.
   * @return The product version.
   */
  @Override
  public String getProductVersion() {
    return _productVersion;
  }
  
  /**
   * Sets the SAS Web Infrastructure Platform product version, such as
   * 9.2_M2, whose schema version is to be validated.
   * @param productVersion The product version.
   */
  @Override
  public final void setProductVersion(String productVersion) {
    // Null, empty and whitespace-only values all end up as null, so the check for "9.2_M2" later
    // matches only a real, trimmed value.
    String pv = productVersion;
    
    if ( null != productVersion ) {
      pv = productVersion.trim();
      
      if ( 0 == pv.length() ) {
        pv = null;
      }
    }
    _productVersion = pv;
  }
  
  /**
   * A statement to use to retrieve the web infrastructure platform's schema
   * version.
   * @param schemaVersionSelectSQL SQL to return the version stored in the
   * database for schema version. 
   */
  public void setSchemaVersionSelectSQL(String schemaVersionSelectSQL) {
    // The default query can be replaced but not cleared, because getSchemaVersion needs a
    // statement to run.
    if ( null == schemaVersionSelectSQL || 0 == schemaVersionSelectSQL.trim().length() ) {
      throw new IllegalArgumentException("SQL to query the schema version must be specified.");
    }
    _schemaVersionSelectSQL = schemaVersionSelectSQL;
  }
  
  /** {@inheritDoc} */
  @Override
  public UsageVersion getSchemaVersion(Connection connection) throws DbException {
    UsageVersion schemaVersion = null;    
    Statement statement = null;
    ResultSet rs = null;
    
    try {
      Logger logger = Logger.getLogger(getClass());
      boolean isInfoLogEnabled = logger.isInfoEnabled();
      
      if ( isInfoLogEnabled )
          logger.info("Querying the database schema version using: " + _schemaVersionSelectSQL);
      statement = connection.createStatement();
      
      rs = statement.executeQuery(_schemaVersionSelectSQL);
      // Only the first row's first column is read, as an integer major version. For example, 1
      // becomes 1.0.0. If there are no rows, null is returned.
      if ( rs.next() ) {
        int dbSchemaVersion = rs.getInt(1);
        
        schemaVersion = new UsageVersion(dbSchemaVersion, 0, 0);
        
        if ( isInfoLogEnabled )
          logger.info("Target database [schemaVersion=" + schemaVersion.toString() + ']');
        
        // The scheme version of 1.0.0 is shared by two product versions so the product version must be taken into consideration.
        if ( 0 == WIPDbSchemaVersions.VERSION_1_0_0.compareTo(schemaVersion) && "9.2_M2".equals(_productVersion) ) {
          if ( isInfoLogEnabled ) {
            logger.info("Overriding schema version " + schemaVersion.toString() + " queried from the database with version " + WIPDbSchemaVersions.VERSION_2_0_0.toString() + " since a non-unique schema version was used for product version " + _productVersion);
          }
          schemaVersion = WIPDbSchemaVersions.VERSION_2_0_0;
        }
      }
    }
    catch ( SQLException se ) {
      throw new DbException("Unable to read the database schema's version", se);
    }
    finally {    
      // Only the statement is closed explicitly. The result set is not closed separately here.
      SQLUtil.closeStatement(statement);
    }
    
    return schemaVersion;
  }
}
