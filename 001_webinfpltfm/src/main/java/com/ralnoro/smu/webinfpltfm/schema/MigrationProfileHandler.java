/*
 * Builds a list of TableProfile objects from a migration-profile XML document as a SAX handler.
 * startElement creates a TableProfile for each TableProfile element and adds it to the list at
 * once, then sends the nested elements into that current profile: Identity, IdentitySequence, Item
 * entries under Uses or UsedBy, DeletedColumn, and SQLLine elements with DbVendor children under
 * PreInsertSQLLines or PostInsertSQLLines. The fields _tableProfile, _items, the two section flags
 * and the current SQLLine carry context from one callback to the next, and endElement clears it
 * when a section closes. Nested elements therefore only work after their enclosing element has
 * opened. After parsing, getTableProfiles and getSchemaVersion give the results, and destroy drops
 * the references.
 */
package com.ralnoro.smu.webinfpltfm.schema;

import com.ralnoro.smu.webinfpltfm.DbVendor;
import com.ralnoro.smu.webinfpltfm.TableProfile;
import com.ralnoro.util.UsageVersion;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The profile list is cleared only by destroy and never at document start, so reusing one instance
 * for a second parse adds the new profiles to the old ones.
 */
public class MigrationProfileHandler extends DefaultHandler
{
   private static final Logger LOGGER = Logger.getLogger(MigrationProfileHandler.class);

   /**
    * Element names are matched against qName with equalsIgnoreCase, so letter case does not matter
    * but a namespace prefix would stop a match.
    */
   private static final String ELEMENT_MIGRATIONPROFILE = "MigrationProfile";
   private static final String ELEMENT_TABLEPROFILE = "TableProfile";
   private static final String ELEMENT_DBVENDOR = "DbVendor";
   private static final String ELEMENT_DELETEDCOLUMN = "DeletedColumn";
   private static final String ELEMENT_IDENTITY = "Identity";
   private static final String ELEMENT_IDENTITYSEQUENCE = "IdentitySequence";
   private static final String ELEMENT_ITEM = "Item";
   private static final String ELEMENT_PREINSERTSQLLINES = "PreInsertSQLLines";
   private static final String ELEMENT_POSTINSERTSQLLINES = "PostInsertSQLLines";
   private static final String ELEMENT_SQLLINE = "SQLLine";
   private static final String ELEMENT_USEDBY = "UsedBy";
   private static final String ELEMENT_USES = "Uses";

   /**
    * Attribute names are looked up by exact qualified name, so their case must match the XML.
    */
   private static final String ATTRIBUTE_COLUMN = "column";
   private static final String ATTRIBUTE_DBVENDOR = "dbVendor";
   private static final String ATTRIBUTE_FOREIGNKEY = "foreignKey";
   private static final String ATTRIBUTE_ISEXPORTENABLED = "isExportEnabled";
   private static final String ATTRIBUTE_ISIMPORTENABLED = "isImportEnabled";
   private static final String ATTRIBUTE_LINE = "line";
   private static final String ATTRIBUTE_NAME = "name";
   private static final String ATTRIBUTE_SCHEMAVERSION = "schemaVersion";

   /**
    * The schema version defined in the migration profile.
    */
   private UsageVersion _schemaVersion;
   /**
    * The table profiles processed from the XML document of the MigrationProfile file.
    */
   private List<TableProfile> _tableProfiles = new ArrayList<>(128);
   /**
    * The current TableProfile being processed.
    */
   private TableProfile _tableProfile;
   /**
    * Contains the elements of Uses and UsedBy which are updated when processing start tag elements.
    */
   private Set<String> _items;
   /**
    * Contains the Pre-insert SQL Line processed from the SQL Line elements.
    */
   private SQLLine _preSQLLine;
   /**
    * Contains the Post-insert SQL Line processed from the SQL Line elements.
    */
   private SQLLine _postSQLLine;
   /**
    * Flag indicating whether to process the Pre-insert SQL Line element.
    */
   private boolean _isPreSQL;
   /**
    * Flag indicating whether to process the Post-insert SQL Line element.
    */
   private boolean _isPostSQL;

   /**
    * Holds the attributes of the most recent SQLLine element until its DbVendor children arrive
    * and copy the line into the profile's per-vendor maps.
    */
   private class SQLLine
   {
      private String _line;
      private String _foreignKey;

      String getForeignKey()
      {
         return _foreignKey;
      }

      void setForeignKey(String foreignKey)
      {
         _foreignKey = foreignKey;
      }

      String getLine()
      {
         return _line;
      }

      void setLine(String line)
      {
         _line = line;
      }
   }

   /**
    * Returns a new list so callers cannot change the handler's list, though the TableProfile
    * objects in it are the same instances.
    */
   public List<TableProfile> getTableProfiles()
   {
      return new ArrayList<TableProfile>(_tableProfiles);
   }

   public UsageVersion getSchemaVersion()
   {
      return _schemaVersion;
   }

   @Override
   public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
   {
      if(ELEMENT_TABLEPROFILE.equalsIgnoreCase(qName))
      {
         _tableProfile = new TableProfile();
         _tableProfile.setName(attributes.getValue(ATTRIBUTE_NAME));
         // Boolean.valueOf yields true only for "true" in any case, so a missing or other value
         // gives false.
         _tableProfile.setIsExportEnabled(Boolean.valueOf(attributes.getValue(ATTRIBUTE_ISEXPORTENABLED)));
         _tableProfile.setIsImportEnabled(Boolean.valueOf(attributes.getValue(ATTRIBUTE_ISIMPORTENABLED)));
         final String schemaVersion = attributes.getValue(ATTRIBUTE_SCHEMAVERSION);
         // The table-level schema version is optional; if it is absent it stays unset, and if it
         // cannot be parsed toUsageVersion stores null.
         if(null != schemaVersion)
         {
            UsageVersion usageVersion = toUsageVersion(schemaVersion);
            _tableProfile.setSchemaVersion(usageVersion);
         }
         // The profile is added before its children are read, so later elements change the object
         // already in the list.
         _tableProfiles.add(_tableProfile);
      }
      else if(ELEMENT_IDENTITY.equalsIgnoreCase(qName))
      {
         // _tableProfile is not reset when a TableProfile element ends, so child elements attach
         // to the most recently opened profile.
         _tableProfile.setColumnNameID(attributes.getValue(ATTRIBUTE_COLUMN));
      }
      else if(ELEMENT_IDENTITYSEQUENCE.equalsIgnoreCase(qName))
      {
         // An unknown vendor name makes getDbVendor throw IllegalArgumentException, which ends the
         // parse.
         final DbVendor dbVendor = getDbVendor(attributes.getValue(ATTRIBUTE_DBVENDOR));
         _tableProfile.setSequenceNameForDbVendor(dbVendor, attributes.getValue(ATTRIBUTE_NAME));
      }
      else if(ELEMENT_USES.equalsIgnoreCase(qName))
      {
         // _items points at the profile's own set, so each Item adds straight into the profile;
         // duplicate names collapse under the Set contract.
         _items = _tableProfile.getUses();
      }
      else if(ELEMENT_USEDBY.equalsIgnoreCase(qName))
      {
         _items = _tableProfile.getUsedBy();
      }
      else if(ELEMENT_ITEM.equalsIgnoreCase(qName))
      {
         // Relies on an enclosing Uses or UsedBy element having set _items.
         _items.add(attributes.getValue(ATTRIBUTE_NAME));
      }
      else if(ELEMENT_PREINSERTSQLLINES.equalsIgnoreCase(qName))
      {
         _isPreSQL = true;
      }
      else if(ELEMENT_POSTINSERTSQLLINES.equalsIgnoreCase(qName))
      {
         _isPostSQL = true;
      }
      else if(ELEMENT_SQLLINE.equalsIgnoreCase(qName))
      {
         // The pre-insert flag is checked first, so if both sections were open at once a line
         // would go to the pre-insert side.
         if(_isPreSQL)
         {
            // Each SQLLine replaces the previous one, so a DbVendor element applies to the SQLLine
            // that came just before it.
            _preSQLLine = new SQLLine();
            processSQLLine(_preSQLLine, attributes);

         }
         else if(_isPostSQL)
         {
            _postSQLLine = new SQLLine();
            processSQLLine(_postSQLLine, attributes);
         }
      }
      else if(ELEMENT_DBVENDOR.equalsIgnoreCase(qName))
      {
         final String dbVendorName = attributes.getValue(ATTRIBUTE_NAME);
         final DbVendor dbVendor = getDbVendor(dbVendorName);
         // _preSQLLine stays non-null until PreInsertSQLLines closes, which is why it decides the
         // target. Outside both sections a DbVendor element only performs the vendor lookup, which
         // can still throw.
         if(null != _preSQLLine)
         {
            processPreSQLForDbVendor(_preSQLLine, dbVendor);
         }
         else if(null != _postSQLLine)
         {
            processPostSQLForDbVendor(_postSQLLine, dbVendor);
         }
      }
      else if(ELEMENT_DELETEDCOLUMN.equalsIgnoreCase(qName))
      {
         final String deletedColumnName = attributes.getValue(ATTRIBUTE_NAME);
         final String schemaVersion = attributes.getValue(ATTRIBUTE_SCHEMAVERSION);
         // Records the schema version at which the deleted column was last used.
         final UsageVersion lastUsedSchemaVersion = toUsageVersion(schemaVersion);
         _tableProfile.addDeletedColumn(deletedColumnName, lastUsedSchemaVersion);
      }
      else if(ELEMENT_MIGRATIONPROFILE.equalsIgnoreCase(qName))
      {
         final String schemaVersion = attributes.getValue(ATTRIBUTE_SCHEMAVERSION);
         // Document-level version returned by getSchemaVersion; null if parsing fails.
         _schemaVersion = toUsageVersion(schemaVersion);
      }
   }

   @Override
   public void endElement(String uri, String localName, String qName) throws SAXException
   {
      if(ELEMENT_PREINSERTSQLLINES.equalsIgnoreCase(qName))
      {
         // Clears both the line and the flag so that DbVendor elements after the section cannot
         // attach to its last line.
         _preSQLLine = null;
         _isPreSQL = false;
      }
      else if(ELEMENT_POSTINSERTSQLLINES.equalsIgnoreCase(qName))
      {
         _postSQLLine = null;
         _isPostSQL = false;
      }
      else if(ELEMENT_USES.equalsIgnoreCase(qName))
      {
         // Clearing _items keeps Items outside a Uses or UsedBy block from landing in a set that
         // has already closed.
         _items = null;
      }
      else if(ELEMENT_USEDBY.equalsIgnoreCase(qName))
      {
         _items = null;
      }
   }

   @Override
   public void endDocument() throws SAXException
   {
      // Only the cursor is cleared; the collected profiles stay available.
      _tableProfile = null;
   }

   /**
    * Finds or creates the vendor's list in the profile's pre-insert map, changing that map in
    * place, and adds the line unless it is already there, in which case it logs a warning. A
    * SQLLine with no line attribute is skipped and creates no empty list. For example, two
    * SQLLines with the same text under the same vendor give one entry and one warning.
    */
   private void processPreSQLForDbVendor(SQLLine sqlLine, DbVendor dbVendor)
   {
      final String line = sqlLine.getLine();
      final String foreignKey = sqlLine.getForeignKey();
      if(null != line)
      {
         final Map<DbVendor, List<String>> map = _tableProfile.getPreInsertDbVendorToSQLMap();
         List<String> list = map.get(dbVendor);
         if(null == list)
         {
            list = new ArrayList<String>(5);
            map.put(dbVendor, list);
         }
         if(!list.contains(line))
         {
            list.add(line);
         }
         else
         {
            LOGGER.warn("Duplicate pre-SQL line '" + line + "' found for " + dbVendor.name());
         }
      }
   }

   /**
    * Works the same way as the pre-insert version, but on the post-insert map; the list lookup
    * before the null check does not change the result.
    */
   private void processPostSQLForDbVendor(SQLLine sqlLine, DbVendor dbVendor)
   {
      final Map<DbVendor, List<String>> map = _tableProfile.getPostInsertDbVendorToSQLMap();
      List<String> list = map.get(dbVendor);
      final String line = sqlLine.getLine();
      if(null != line)
      {
         if(null == list)
         {
            list = new ArrayList<String>(5);
            map.put(dbVendor, list);
         }
         if(!list.contains(line))
         {
            list.add(line);
         }
         else
         {
            LOGGER.warn("Duplicate post-SQL line '" + line + "' found for " + dbVendor.name());
         }
      }
   }

   /**
    * After this call getTableProfiles would fail, because the ArrayList constructor throws on a
    * null collection, so call it only once the results have been read.
    */
   public void destroy()
   {
      _tableProfiles = null;
      _tableProfile = null;
   }

   /**
    * Linear scan comparing each constant's toString exactly and with case; a null or unmatched
    * name throws instead of returning null.
    */
   private static final DbVendor getDbVendor(String dbVendorName)
   {
      DbVendor dbVendor = null;
      for(DbVendor nextDbVendor : DbVendor.values())
      {
         if(nextDbVendor.toString().equals(dbVendorName))
         {
            dbVendor = nextDbVendor;
            break;
         }
      }
      if(null == dbVendor)
      {
         throw new IllegalArgumentException("Unable to get a DbVendor for value '" + dbVendorName + '\'');
      }
      return dbVendor;
   }

   /**
    * Logs a parse failure and returns null instead of throwing, so callers must tolerate null
    * versions.
    */
   public static final UsageVersion toUsageVersion(String version)
   {
      UsageVersion usageVersion = null;
      try
      {
         usageVersion = UsageVersion.parseVersion(version);
      }
      catch(ParseException e)
      {
         Logger.getLogger(MigrationProfileHandler.class).error(
               "Unable to determine schema version from value '" + version + '\'', e);
      }
      return usageVersion;
   }

   /**
    * Extracts an SQL line and optional foreign key from an SQLLine element.
    * @param sqlLine Representation of an SQL line that also tracks the optional foreign key.
    * @param attributes Attribute values of the SQLLine element.
    */
   private void processSQLLine(SQLLine sqlLine, Attributes attributes)
   {
      final String line = attributes.getValue(ATTRIBUTE_LINE);
      final String foreignKey = attributes.getValue(ATTRIBUTE_FOREIGNKEY);
      // Missing attributes are stored as null; a null line is later ignored by the vendor
      // processing.
      sqlLine.setForeignKey(foreignKey);
      sqlLine.setLine(line);
   }
}
