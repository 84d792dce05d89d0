package com.ralnoro.smu.webinfpltfm;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Supported database vendors, e.g. SQL Server.
 * <p>
 * Supports indicating whether the vendor supports the following capabilities:
 * <ul>
 * <li>Scope, e.g. session, local. For example, whether the vendor supports CREATE GLOBAL TEMPORARY TABLE.</li>
 * <li>Bulk insert, i.e. loading rows other than one at a time.</li>
 * </ul>
 * </p>
 */
public enum DbVendor {
  // Only PostgreSQL does not allow inserting the X'00' character (unicode value 0) in text.
  MYSQL("mysql", true, true, true), 
  MSSQL("sqlserver", true, true, true), 
  ORACLE("oracle", false, true, true), 
  DB2("db2", false, true, true), 
  POSTGRES("postgresql", true, true, false), 
  SAS("sastkts", false, false, true), 
  TERADATA("teradata", false, true, true);
  
  /** Vendor name for SAS. */
  public static final String VENDOR_SAS = "SAS";
  /**
   * Matched with case-sensitive equals in getDbVendorForProtocol, and the first constant in
   * declaration order with an equal protocol wins.
   */
  private final String _jdbcProtocol;
  private boolean _hasBulkUpdate;
  private boolean _hasScopeSupport;
  /** All vendors except PostgreSQL support a X'00' character (int code 0). */
  private boolean _allowsCharacterZeroInText;
  
  /**
   * Create a new DbVendor enum value.
   * 
   * @param jdbcProtocol the JDBC protocol, e.g. sqlserver
   * @param hasBulkUpdate true if the database vendor has a convenient mechanism for bulk/batch updating the data, e.g. SQL Server's
   * bcp
   * @param hasScopeSupport true if the database vendor supports CREATE GLOBAL TEMPORARY TABLE and/or CREATE SYNONYM versus
   * local/session aliases
   * @param allowsCharacterZeroInText true if a Java character code of zero (0) is allowed for text columns.
   */
  private DbVendor(final String jdbcProtocol, final boolean hasBulkUpdate, final boolean hasScopeSupport, final boolean allowsCharacterZeroInText) {
    _jdbcProtocol = jdbcProtocol;
    _hasBulkUpdate = hasBulkUpdate;
    _hasScopeSupport = hasScopeSupport;
    _allowsCharacterZeroInText = allowsCharacterZeroInText; 
  }
  
  /**
   * @return true if the database vendor has a convenient mechanism for batch updating the data, e.g. SQL Server's bcp.
   */
  public boolean hasBulkInsert() {
    return _hasBulkUpdate;
  }
  
  /**
   * @return true if the database vendor supports CREATE GLOBAL TEMPORARY TABLE and/or CREATE SYNONYM versus
   * local/session aliases.
   */
  public boolean hasScopeSupport() {
    return _hasScopeSupport;
  }
  
  /**
   * @return the JDBC protocol
   */
  public String getProtocol() {
    return _jdbcProtocol;
  }
  
  /**
   * Based on the JDBC protocol define by the JDBC connection URL, return the corresponding database vendor.
   * 
   * @param url a JDBC database connection url.
   * @return The DbVendor, e.g. MSSQL, for the URL.
   * @throws IllegalStateException if the JDBC connection URL's protocol does not correspond to a DbVendor.
   * @throws IllegalArgumentException if the JDBC connection URL is not defined.
   */
  public static DbVendor getDbVendorForURL(String url) {
    if (null == url) {
      throw new IllegalArgumentException("A JDBC URL must be specified to retrieve a database vendor.");
    }
    final String[] tokens = url.split(":");
    String protocol = tokens[1];
    if ("jtds".equalsIgnoreCase(protocol) && 2 < tokens.length) {
      // for example, jdbc:jtds:sqlserver://localhost:1433
      protocol = tokens[2];
    }
    final DbVendor dbVendor = getDbVendorForProtocol(protocol);
    if (null == dbVendor) {
      throw new IllegalStateException("Unable to determine the database vendor for JDBC URL " + url);
    }
    return dbVendor;
  }
  
  /**
   * @param jdbcProtocol the JDBC protocol, e.g. sqlserver
   * @return the DbVendor corresponding to the protocol, e.g. sqlserver maps to DbVendor.MSSQL
   * @throws IllegalArgumentException if the jdbc protocol is null
   */
  public static DbVendor getDbVendorForProtocol(String jdbcProtocol) {
    if (null == jdbcProtocol) {
      throw new IllegalArgumentException("A JDBC protocol must be specified to retrieve a database vendor.");
    }
    DbVendor dbVendor = null;
    for (DbVendor vendor : DbVendor.values()) {
      if (jdbcProtocol.equals(vendor.getProtocol())) {
        dbVendor = vendor;
        break;
      }
    }
    // Returns null for an unknown protocol, and getDbVendorForURL turns that into
    // IllegalStateException.
    return dbVendor;
  }
  
  /**
   * @return true if the database supports Character(0) in text
   */
  public boolean allowsCharacterZeroInText() {
    return _allowsCharacterZeroInText;
  }
  
  /**
   * @return the comparator to sort the DbVendor enum by name
   */
  public static Comparator<DbVendor> getNameComparator(){
    return new Comparator<DbVendor>(){
      @Override
      public int compare(DbVendor dbVendor1, DbVendor dbVendor2) {
        return dbVendor1.name().compareTo(dbVendor2.name());
      }
    };
  }
  
  /**
   * @return the list of Database vendors, sorted by name
   */
  public static List<DbVendor> getValuesSortedByName() {
    DbVendor[] values = DbVendor.values();
    // values() returns a new array on each call, so sorting this fixed-size list view leaves the
    // enum untouched. Callers cannot add to or remove from the result. The sorted order is DB2,
    // MSSQL, MYSQL, ORACLE, POSTGRES, SAS, TERADATA.
    List<DbVendor> dbVendors = Arrays.asList(values);
    Collections.sort(dbVendors, getNameComparator());
    return dbVendors;
  }
}
