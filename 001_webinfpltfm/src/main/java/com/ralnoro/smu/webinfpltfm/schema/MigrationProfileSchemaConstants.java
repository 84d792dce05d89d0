/*
 * Element and attribute names that MigrationProfileParser compares against each SAX qName and
 * reads from attributes, plus the JAXP property name and value it sets on the SAXParser. The
 * fields are not final, so any reassignment changes what later parses match.
 */
package com.ralnoro.smu.webinfpltfm.schema;

public final class MigrationProfileSchemaConstants
{
  
  private MigrationProfileSchemaConstants()
  {
  }

  /**
   * Passed to SAXParser.setProperty; if the property is not recognized, setTableProfiles throws
   * IllegalStateException.
   */
  public static String JAXP_SCHEMA_LANGUAGE="http://java.sun.com/xml/jaxp/properties/schemaLanguage";
  public static String W3C_XML_SCHEMA="http://www.w3.org/2001/XMLSchema";

  /**
   * Matched with equalsIgnoreCase, so "tableprofile" and "TableProfile" are handled alike.
   */
  public static String ELEMENT_MIGRATIONPROFILE="MigrationProfile";
  public static String ELEMENT_TABLEPROFILE="TableProfile";
  public static String ELEMENT_TABLEPROFILES="TableProfiles";
  public static String ELEMENT_DBVENDOR="DbVendor";
  public static String ELEMENT_DBVENDORS="DbVendors";
  public static String ELEMENT_DELETEDCOLUMN="DeletedColumn";
  public static String ELEMENT_DELETEDCOLUMNS="DeletedColumns";
  public static String ELEMENT_FOREIGNKEY="ForeignKey";
  public static String ELEMENT_FOREIGNKEYS="ForeignKeys";
  public static String ELEMENT_IDENTITYCOLUMN="IdentityColumn";
  public static String ELEMENT_IDENTITYSEQUENCE="IdentitySequence";
  public static String ELEMENT_IDENTITYSEQUENCES="IdentitySequences";
  public static String ELEMENT_ITEM="Item";
  public static String ELEMENT_PREINSERTSQLLINES="PreInsertSQLLines";
  public static String ELEMENT_POSTINSERTSQLLINES="PostInsertSQLLines";
  public static String ELEMENT_USAGEVERSION="UsageVersion";
  public static String ELEMENT_SCHEMAVERSIONS="SchemaVersions";
  public static String ELEMENT_SQLLINE="SQLLine";
  public static String ELEMENT_USEDBY="UsedBy";
  public static String ELEMENT_USES="Uses";

  // Attributes

  public static String ATTRIBUTE_DBVENDOR="dbVendor";
  /**
   * Read through Boolean.valueOf, so a missing attribute or any value other than "true" (in any
   * case) gives false.
   */
  public static String ATTRIBUTE_ISEXPORTENABLED="isExportEnabled";
  public static String ATTRIBUTE_ISIMPORTENABLED="isImportEnabled";
  public static String ATTRIBUTE_LINE="line";
  public static String ATTRIBUTE_NAME="name";
  public static String ATTRIBUTE_SCHEMAVERSION="schemaVersion";
  public static String ATTRIBUTE_VERSION="version";
}
