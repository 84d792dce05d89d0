/*
 * Imports one exported table. It opens the zip entry as an object stream and reads the table
 * definition, then reads each row's values in source-column order and inserts them through one
 * prepared INSERT into the target table that the import profile maps to. Columns deleted from the
 * target are still read but never bound. Each kept value passes through its column specification
 * before it is bound. The inserted-row total goes into the import summary even when the table has
 * no records.
 */
package com.ralnoro.smu.webinfpltfm;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Default {@link TableImporter}.
 *
 */
public class DefaultTableImporter
      extends AbstractTableImporter
{

   /**
    * {@inheritDoc}
    */
   @Override
   public long processTableRecords(final Connection connection,
                                   final ZipFile zipFile,
                                   final ZipEntry tableDefinitionZipEntry,
                                   final ImportSummary importSummary)
         throws DbException
   {
      long numInsertedRows = 0L;
      final ObjectInputStream objectInput = newObjectInputStream(zipFile,
            tableDefinitionZipEntry);
      final boolean ignoreDbTableVersion = false;
      final TableDefinition tableDefinition = getTableDefinition(objectInput,
            ignoreDbTableVersion);

      final String tableName = tableDefinition.getTableName();
      final int numRecords = tableDefinition.getRecordCount();

      // With zero records, no statement is prepared and the summary records 0 for the table.
      if (0 < numRecords)
      {
         final ImportProfile importProfile = getImportProfile();

         // Identify and obtain the table definition for the target database
         // table using the import profile.
         final String srcTableName = tableDefinition.getTableName();
         final TableDefinition targetTableDefinition = importProfile
               .getTableDefinition(srcTableName);
         final String targetTableName = targetTableDefinition.getTableName();

         final DbVendor dbVendor = importProfile.getDbConfig()
               .getDatabaseVendor();
         // These readers are the UTF-8 character streams opened for CLOB parameters of the current
         // row. They are closed after each row's update, and again in the finally block in case a
         // row fails partway.
         final List<Closeable> readers = new ArrayList<Closeable>(5);
         PreparedStatement preparedStatement = null;
         ColumnDefinition toColumnDefinition = null;
         try
         {
            // Create a prepared statement and reuse it for every row.
            final String sql = getSQLPreparedStatementInsert(tableDefinition,
                  targetTableDefinition);
            preparedStatement = connection.prepareStatement(sql);

            final Map<String, ColumnDefinition> toColumnDefinitionsMap =
                  targetTableDefinition.getColumnDefinitionMap();

            final List<ColumnSpecificationInterface> columnSpecifications =
                  getColumnSpecifications(tableDefinition, targetTableDefinition);

            // The loop trusts the record count stored in the definition rather than detecting the
            // end of the stream; row is 1-based and is used only for logging.
            for (int row = 1; row <= numRecords; row++)
            {
               logRecord(row);
               // columnSequence is the 1-based JDBC parameter index and advances only for bound
               // columns. columnIndex counts every source column, deleted ones included, and
               // selects the matching column specification.
               int columnSequence = 1;
               int columnIndex = 0;
               Object data = null;
               boolean isParameterSet = false;

               for (final ColumnDefinition fromColumnDefinition : tableDefinition
                     .getColumnDefinitions())
               {
                  final String columnName = fromColumnDefinition.getColumnName();

                  // Every column is read even if it is skipped below, because values sit in
                  // sequence in the stream and skipping a read would shift every later column.
                  data = readColumnDataFromObjectInput(fromColumnDefinition,
                        objectInput);
                  logData(columnName, data);

                  if (!isColumnDeletedFromTable(targetTableName, columnName))
                  {
                     isParameterSet = false;
                     // The target definition is looked up by the source name upper-cased with the
                     // US locale, so each non-deleted source column is expected to have a target
                     // entry.
                     toColumnDefinition = toColumnDefinitionsMap.get(columnName
                           .toUpperCase(Locale.US));

                     final int toDataType = toColumnDefinition.getDataType();

                     final ColumnSpecificationInterface columnSpecification = columnSpecifications
                           .get(columnIndex);
                     data = columnSpecification.processColumn(
                           fromColumnDefinition, toColumnDefinition, data);

                     // For example, a CLOB target on DB2 sets the processed bytes as a character
                     // stream decoded as UTF-8, with length bytes.length. Other vendors and types
                     // go through setPreparedStatementParameter, which returns the next parameter
                     // index.
                     if (Types.CLOB == toDataType && (DbVendor.DB2 == dbVendor
                           || DbVendor.MSSQL == dbVendor
                           || DbVendor.ORACLE == dbVendor || DbVendor.TERADATA == dbVendor))
                     {
                        // For these vendors, CLOB data is passed as a UTF-8
                        // character stream.
                        final byte[] bytes = (byte[]) data;
                        if (null == bytes)
                        {
                           preparedStatement.setNull(columnSequence++,
                                 toDataType);
                        }
                        else
                        {
                           final Reader reader =
                                 new InputStreamReader(
                                       new ByteArrayInputStream(bytes), "UTF-8");
                           readers.add(reader);
                           preparedStatement.setCharacterStream(columnSequence++,
                                 reader, bytes.length);
                        }
                        isParameterSet = true;
                     }

                     if (!isParameterSet)
                     {
                        columnSequence = setPreparedStatementParameter(preparedStatement,
                              columnSequence, toColumnDefinition, data);
                     }
                  }
                  columnIndex++;
               }

               // The same statement is executed once per row with the parameters just bound, and
               // the returned count is added to the running total.
               numInsertedRows +=
                     executeUpdate(preparedStatement, targetTableDefinition);
               closeCloseables(readers);
            }
         }
         catch (final SQLException e)
         {
            // SQL failures are rethrown tagged with the target table name; the finally block still
            // closes the readers, the object stream and the statement.
            throw newSQLDbExceptionForTable(e, targetTableName);
         }
         catch (final UnsupportedEncodingException e)
         {
            throw new DbException(e);
         }
         finally
         {
            closeCloseables(readers);
            CloseUtil.closeObjectInput(objectInput);
            SQLUtil.closeStatement(preparedStatement);
         }
      }
      importSummary.putTableRecordCount(tableName, numInsertedRows);
      return numInsertedRows;
   }
}
