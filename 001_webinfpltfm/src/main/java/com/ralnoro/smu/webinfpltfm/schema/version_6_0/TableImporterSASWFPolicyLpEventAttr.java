package com.ralnoro.smu.webinfpltfm.schema.version_6_0;

import com.ralnoro.smu.webinfpltfm.AbstractTableImporter;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportProfile;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;

import java.io.ObjectInput;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The data from the SAS_WF_POLICY_LP_EVENT_ATTR table is copied to the SAS_WF_POLICY_ATTRIBUTE table.
 * The records from SAS_WF_POLICY_LP_EVENT_ATTR table are inserted into SAS_WF_POLICY_ATTRIBUTE table in this process.
 * TYPE_NO column values that distinguish the three different rows tables in SAS_WF_POLICY_ATTRIBUTE table.
 */
public class TableImporterSASWFPolicyLpEventAttr extends AbstractTableImporter
{
   /**
    * Order sets the parameter positions: the Nth name here becomes placeholder N in the insert, so
    * POLICY_ID is 1 and TYPE_NO is 4.
    */
   private static final String[] TARGET_COLUMN_NAMES = { 
	   "POLICY_ID",
	   "VALUE_TXT",
	   "NAME_NM",
	   "TYPE_NO"
   };

   /** POLICY_ATTRIBUTE.TYPE_NO value for the SAS_WF_POLICY_LP_EVENT_ATTR records */
   private static final int TYPE_NO = 4;

   // ------------------------------------------------------------------------
   // Public methods
   //
   
   /**
    * {@inheritDoc}
    */
   @Override
   public long processTable(
      Connection c, ZipFile zipFile, ZipEntry zipEntry, ImportSummary importSummary)
      throws DbException
   {
      long rows = 0;
      String tableName = null;
      ObjectInput objectInput = null;

      try
      {
         objectInput = newObjectInput(zipFile, zipEntry);
         TableDefinition tableDefinition = getTableDefinition(objectInput, false);
         tableName = tableDefinition.getTableName();
         
         // The stream is read positionally, so this importer refuses any other table before
         // consuming any record data.
         if (!"SAS_WF_POLICY_LP_EVENT_ATTR".equalsIgnoreCase(tableName))
         {
            throw new DbException("The " + TableImporterSASWFPolicyLpEventAttr.class.getName() +
               " can not be used to process data from the '" + tableName + "' table.");
         }

         // Reading must follow the table definition just read from the same stream, since records
         // come right after it.
         rows = insertRecords(objectInput, c, tableDefinition);

         importSummary.putTableRecordCount(tableName, rows);
      }
      finally
      {
         // Runs even when the table name check throws, so the stream is closed on every path.
         closeObjectInput(objectInput);
      }

      return rows;
   }

   // ------------------------------------------------------------------------
   // Private methods
   //

   /**
    * Inserts the data into the target database
    *
    * @param objectInput - the ZIP stream of data
    * @param c - the target database connection
    * @param srcTableDef - source table definiton
    *
    * @return The number of rows inserted.
    *
    * @throws DbException - if an error occurs when inserting the data into the target database.
    */
   private int insertRecords(ObjectInput objectInput, Connection c, TableDefinition srcTableDef)
      throws DbException
   {
      int result = 0;
      int recs = srcTableDef.getRecordCount();

      if (0 < recs)
      {
         PreparedStatement ps = null;
         Object data;
         String tableName = null;
         
         try
         {
            ImportProfile ip = getImportProfile();
            TableDefinition trgTableDef = ip.getTableDefinition("SAS_WF_POLICY_ATTRIBUTE");
            
            tableName = trgTableDef.getTableName();
            List<String> trgColumnNames = Arrays.asList(TARGET_COLUMN_NAMES);
            Map<String, ColumnDefinition> toColumnDefinitionMap = trgTableDef.getColumnDefinitionMap();
            String sql = getSQLPreparedStatementForTableDefinition(trgTableDef, trgColumnNames);

            ps = c.prepareStatement(sql);

            ColumnDefinition toColDef = null;

            int trgColumnCount = trgColumnNames.size();
            Map<String, Integer> trgColumnNameIndexMap = new HashMap<String, Integer>(trgColumnCount);

            // i advances inside the put and j in the header, giving 1-based positions: POLICY_ID
            // to 1, VALUE_TXT to 2, NAME_NM to 3, TYPE_NO to 4.
            for (int i = 0, j = 1; i < trgColumnCount; j++)
            {
               trgColumnNameIndexMap.put(trgColumnNames.get(i++).toUpperCase(Locale.US), j);
            }

            String srcColumnName = null;

            for (int i = 1; i <= recs; i++)
            {
               logRecord(i);

               // Every source column is read even when it is not inserted; skipping a read would
               // shift all later values in the stream.
               for (ColumnDefinition colDef : srcTableDef.getColumnDefinitions())
               {
                  srcColumnName = colDef.getColumnName();
                  // Looked up by the source name in the target table, so this may be null for
                  // columns not in SAS_WF_POLICY_ATTRIBUTE; it is only passed on when the name is
                  // also a target column.
                  toColDef = toColumnDefinitionMap.get(srcColumnName.toUpperCase(Locale.US));
                  data = readColumnDataFromObjectInput(colDef, objectInput);

                  Integer psIndex = trgColumnNameIndexMap.get(srcColumnName.toUpperCase(Locale.US));
                  if (null != psIndex)
                  {
                     logData(srcColumnName, data);
                     setPreparedStatementParameter(ps, psIndex, toColDef, data);
                  }
               }
               
               // TYPE_NO comes from no source column, so it is set for every record after the
               // source values, marking the row as an LP event attribute.
               Integer psIndex = trgColumnNameIndexMap.get("TYPE_NO");
               if (null != psIndex)
               {
                  ps.setInt(psIndex,TYPE_NO);               
               }
               
               // The same statement is reused per record; each parameter set above is overwritten
               // before the next execute.
               result += executeUpdate(ps, trgTableDef);
            }
         }
         catch (SQLException ex)
         {
            throw newSQLDbExceptionForTable(ex, tableName);
         }
         finally
         {
            closeStatement(ps);
         }
      }

      return result;
   }

   /**
   * When you are updating two or more Legacy tables to Modern POLICY_ATTRIBUTE table in the
   * same process, need to keep the primary key of all records unique. Using POLICY_ATTRIBUTE_ID
   * of SAS_WF_POLICY_ATTRIBUTE table for all records to maintain uniqueness.
   *
   * @param cSQLConnection - jdbc connection
   * @param tableDefinition - table definition
   * @throws DbException
   */
  @Override
  public void resetIdentityID(Connection cSQLConnection, TableDefinition tableDefinition) throws DbException
  {
    ImportProfile ip = getImportProfile();
    // For sources older than 6.0.0 the rows land in SAS_WF_POLICY_ATTRIBUTE, so identity reset
    // uses that table instead of the passed definition.
    if (WIPDbSchemaVersions.VERSION_6_0_0.compareTo(ip.getSourceSchemaVersion()) > 0)
    {
       TableDefinition target_Table_Definition = ip.getTableDefinition("SAS_WF_POLICY_ATTRIBUTE");
       super.resetIdentityID(cSQLConnection, target_Table_Definition);
    }
    else 
    {
      super.resetIdentityID(cSQLConnection, tableDefinition);
    }
  }
}
