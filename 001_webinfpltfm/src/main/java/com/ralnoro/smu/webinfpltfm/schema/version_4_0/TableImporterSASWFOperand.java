/*
 * Imports the SAS_WF_OPERAND table from an exported archive set into a target database whose
 * schema drops the DATATYPE_NO column. processTable walks every archive the ZIP strategy lists for
 * the table. From the archive at index 0 it reads the source table definition, resolves the target
 * definition, data adapters and column definitions, opens a connection and prepares one INSERT
 * built by getInsertPreparedStatementSASWFOperand. Each record's columns are read in source order,
 * adapted, collected into sixteen values, bound in a fixed order and sent in batches. The
 * statement, identity setting and connection are released in the finally block, and the inserted
 * count is then recorded in the ImportSummary.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_4_0;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableArchiveInfo;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;
import com.ralnoro.smu.webinfpltfm.wip.AbstractTableImporter;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.smu.webinfpltfm.wip.ZIPStrategyInterface;

import java.io.Closeable;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Importer for one table: the deleted-column set configured in the constructor and the per-record
 * column dispatch in processTable together decide which source columns reach the INSERT.
 */
public class TableImporterSASWFOperand extends AbstractTableImporter
{
  /**
   * Log4j Logger for this class
   */
  private static final Logger LOGGER = Logger.getLogger(TableImporterSASWFOperand.class);

  //======================================================================
  //= C O N S T R U C T O R S
  //======================================================================

  /**
   * The <code>TableImporterSASWFOperand</code> constructor.
   */
  public TableImporterSASWFOperand()
  {
    super();

    // The SAS_WF_OPERAND table in version 4.0 of the WIP schema deletes the
    // DATATYPE_NO column
    Set<String> deletedColumnNames = new HashSet<String>(1);
    // DATATYPE_NO is the only column registered as deleted; archives that still carry it have its
    // value read and then dropped during processing.
    deletedColumnNames.add("DATATYPE_NO");
    setDeletedColumns(deletedColumnNames);
  }

  //======================================================================
  //= I N H E R I T E D   M E T H O D S
  //======================================================================

  /**
   * Processes the <code>SAS_WF_OPERAND</code> table.
   *
   * @param tableName the table name. Usually this value is the same as the table name
   * in the import file (unless the table was renamed when the import file was created).
   * @param importSummary the ImportSummary object to which information about this
   * table import should be added.
   *
   * @return the number of records imported into the database.
   *
   * @throws DbException an SQLException occurred.
   */
  @Override
  public long processTable(
    String tableName,
    ImportSummary importSummary)
    throws DbException
  {
    // Fails fast when asked to handle any table other than SAS_WF_OPERAND, before any archive or
    // connection is opened.
    verifyImporterSupportsTable("SAS_WF_OPERAND",tableName);

    long numInsertedRows = 0L;

    // Checked once, so the per-column debug messages inside the record loop don't query the logger
    // for every value.
    boolean isDebugLogEnabled = LOGGER.isDebugEnabled(); // for performance

    // Starts as the requested name so that an SQLException thrown before the first archive is read
    // still names a table; it is replaced by the target definition's name once that is known.
    String targetTableName = tableName;

    List<Closeable> readers = new ArrayList<Closeable>(5);

    PreparedStatement preparedStatement = null;
    // Records whether identity insert was switched on, so the finally block turns it off only in
    // that case.
    boolean isAutoIncrementIdentity = false;
    // Held outside the try so the finally block can close the archive being read when an exception
    // leaves the loop early.
    TableArchiveInfo tableArchiveInfo = null;
    Connection connection = null;

    try
    {
      // Get the ImportProfile object that describes the database to which the data will be
      // imported
      ImportProfile importProfile = getImportProfile();

      // Get the ZIP Strategy that was used to export the data
      ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();

      String srcTableName = null;

      TableDefinition srcTableDefinition = null;
      TableDefinition targetTableDefinition = null;

      Map<String,ColumnDefinition> toColumnDefinitionsMap = null;

      // Running row number across all archives, not reset per archive; it drives record logging
      // and is passed to toLong with each converted value.
      long row = 0L;
      int batchSize = getNumStatementsPerBatch();
      // Empty until the first archive is read, then replaced by a list indexed by source column
      // position.
      List<DataAdapterInterface> dataAdapters = Collections.emptyList();

      // Target column definitions for the sixteen inserted columns, looked up once and reused for
      // every row so parameters are bound with the target types.
      ColumnDefinition dateValueDTTMColDef = null;
      ColumnDefinition descColDef = null;
      ColumnDefinition indexValueColDef = null;
      ColumnDefinition isRootColDef = null;
      ColumnDefinition labeledEntityIDColDef = null;
      ColumnDefinition labelColDef = null;
      ColumnDefinition largeValueColDef = null;
      ColumnDefinition numberValueColDef = null;
      ColumnDefinition processIDColDef = null;
      ColumnDefinition rbKeyForNameColDef = null;
      ColumnDefinition rbKeyForDescColDef = null;
      ColumnDefinition realIDColDef = null;
      ColumnDefinition schemaTxtColDef = null;
      ColumnDefinition scopeColDef = null;
      ColumnDefinition workflowObjectIDColDef = null;
      ColumnDefinition xmlValueColDef = null;

      /*
       * Read all of the archives for the table.
       */

      for( TableArchiveInfo nextTableArchiveInfo : zipStrategy.getTableArchiveList(tableName) )
      {
        tableArchiveInfo = nextTableArchiveInfo;

        // Get the number of records contained in the archive
        long archiveRecordCount = tableArchiveInfo.getRecordCount();

        // Archives with no records skip reading and inserting but are still closed below.
        if( 0 < archiveRecordCount )
        {
          /*
           * Get an ObjectInputStream positioned at the export data for the table.
           */

          zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
          // newObjectInputStreamForTable leaves a stream in the archive info; this one is used
          // only to read the table definition for the archive at index 0.
          ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();

          /*
           * For the first archive, we don't know the table structure (order and type of columns),
           * so read the table definition and instantiate the necessary components.
           */

          if( 0 == tableArchiveInfo.getIndex() )
          {
            // Only the archive at index 0 supplies the table definition and sets up the statement;
            // later archives reuse srcTableDefinition, the adapters and the prepared statement, so
            // the index 0 archive has to be handled before any other.
            srcTableDefinition = getTableDefinition(objectInputStream,false);

            srcTableName = srcTableDefinition.getTableName();

            // Looked up by the name stored in the export, which can differ from the requested
            // name; targetTableName then follows the target definition.
            targetTableDefinition = importProfile.getTableDefinition(srcTableName);
            targetTableName = targetTableDefinition.getTableName();

            // One adapter slot per source column, possibly null; the record loop picks a slot by
            // source column position.
            dataAdapters = getDataAdapters(srcTableDefinition,targetTableDefinition);

            toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();

            connection = getConnection();

            // Switched on before the statement is prepared and rows are inserted, so the exported
            // values can be written into the target's identity column.
            isAutoIncrementIdentity = setIdentityInsertOn(connection,targetTableName,true);

            preparedStatement =
              connection.prepareStatement(
                getInsertPreparedStatementSASWFOperand(
                  srcTableDefinition,
                  targetTableDefinition));

            // Keys are upper-case names, matching how record columns are looked up with
            // toUpperCase(Locale.US) below; a column absent from the target yields null here.
            dateValueDTTMColDef = toColumnDefinitionsMap.get("DATE_VALUE_DTTM");
            descColDef = toColumnDefinitionsMap.get("DESCRIPTION_TXT");
            indexValueColDef = toColumnDefinitionsMap.get("INDEX_VALUE_TXT");
            isRootColDef = toColumnDefinitionsMap.get("IS_ROOT_FLG");
            labeledEntityIDColDef = toColumnDefinitionsMap.get("LABELED_ENTITY_ID");
            labelColDef = toColumnDefinitionsMap.get("LABEL_NM");
            largeValueColDef = toColumnDefinitionsMap.get("LARGE_VALUE_TXT");
            numberValueColDef = toColumnDefinitionsMap.get("NUMBER_VALUE_NO");
            processIDColDef = toColumnDefinitionsMap.get("PROCESS_ID");
            rbKeyForNameColDef = toColumnDefinitionsMap.get("RB_KEY_FOR_NAME_TXT");
            rbKeyForDescColDef = toColumnDefinitionsMap.get("RB_KEY_FOR_DESC_TXT");
            realIDColDef = toColumnDefinitionsMap.get("REAL_ID");
            schemaTxtColDef = toColumnDefinitionsMap.get("SCHEMA_TXT");
            scopeColDef = toColumnDefinitionsMap.get("SCOPE_FLG");
            workflowObjectIDColDef = toColumnDefinitionsMap.get("WORKFLOW_OBJECT_ID");
            xmlValueColDef = toColumnDefinitionsMap.get("XML_VALUE_TXT");
          }

          // The stream is taken again from the archive before records are read, so every archive,
          // not only the one at index 0, supplies its records through this call.
          objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);

          // Counts statements in the current batch; it is reset per archive, so each archive's
          // leftovers are flushed at that archive's end.
          int numBatchStatements = 0;

          Date dateValueDTTM = null;
          Object descriptionTxt = null;
          String indexValueTxt = null;
          Object isRootFlg = null;
          Object labelNm = null;
          byte[] largeValueTxt = null;
          Object labeledEntityID = null;
          Number numberValueNo = null;
          Long processID = null;
          Object rbKeyForDescTxt = null;
          Object rbKeyForNameTxt = null;
          Long realID = null;
          byte[] schemaTxt = null;
          Object scopeFlg = null;
          byte[] xmlValueTxt = null;
          Object workflowObjectID = null;

          // Loop through the records in this table archive
          for( int archiveRecordIndex = 0; archiveRecordIndex < archiveRecordCount; archiveRecordIndex++ )
          {
            // Keep a running total of the number of rows we've processed for this table
            row++;

            logRecord(row);

            int targetDataType = 0;

            // Tracks whether the deleted DATATYPE_NO column has been logged for this record
            boolean hasLoggedMessageForDeletedColumn = false;

            // Every value is cleared per record, so a column missing from one record can't carry
            // the previous record's value into the INSERT; an unmatched column is inserted as
            // null.
            dateValueDTTM = null;
            descriptionTxt = null;
            indexValueTxt = null;
            isRootFlg = null;
            labelNm = null;
            largeValueTxt = null;
            labeledEntityID = null;
            numberValueNo = null;
            processID = null;
            rbKeyForDescTxt = null;
            rbKeyForNameTxt = null;
            realID = null;
            schemaTxt = null;
            scopeFlg = null;
            xmlValueTxt = null;
            workflowObjectID = null;

            targetDataType = 0;

            // Position in the source column list, advanced for every column including deleted
            // ones, so it stays aligned with the dataAdapters list.
            int columnIndex = 0;

            for( ColumnDefinition columnDefinition : srcTableDefinition.getColumnDefinitions() )
            {
              String columnName = columnDefinition.getColumnName();

              /*
               * The column data must always be read from the ObjectInputStream, even if it is not
               * going to be materialized in the database, so that the stream stays positioned at
               * the next column.
               */

              Object data = readColumnDataFromObjectInput(columnDefinition,objectInputStream);

              // Skip columns that were deleted from the target table
              if( !isColumnDeletedFromTable(targetTableName,columnName) )
              {
                // Upper-cased with Locale.US so the lookup doesn't depend on the default locale's
                // case rules.
                ColumnDefinition toColumnDefinition = toColumnDefinitionsMap.get(columnName.toUpperCase(Locale.US));

                // Replace the value if a DataAdapter can be found to do so
                DataAdapterInterface dataAdapter = dataAdapters.get(columnIndex);

                // A null slot means the value is used exactly as read from the archive.
                if( null != dataAdapter )
                {
                  data = dataAdapter.getData(columnDefinition,toColumnDefinition,data);
                }

                targetDataType = toColumnDefinition.getDataType();

                logData(columnName,data);

                // Names are compared ignoring case; the casts below assume the adapted value
                // already has that column's Java type, so a value of another type throws
                // ClassCastException.
                if( "DATE_VALUE_DTTM".equalsIgnoreCase(columnName) )
                {
                  dateValueDTTM = (java.util.Date)data;
                }
                else if( "DESCRIPTION_TXT".equalsIgnoreCase(columnName) )
                {
                  descriptionTxt = data;
                }
                else if( "INDEX_VALUE_TXT".equalsIgnoreCase(columnName) )
                {
                  indexValueTxt = (String)data;
                }
                else if( "IS_ROOT_FLG".equalsIgnoreCase(columnName) )
                {
                  isRootFlg = data;
                }
                else if( "LABELED_ENTITY_ID".equalsIgnoreCase(columnName) )
                {
                  labeledEntityID = data;
                }
                else if( "LABEL_NM".equalsIgnoreCase(columnName) )
                {
                  labelNm = data;
                }
                else if( "LARGE_VALUE_TXT".equalsIgnoreCase(columnName) )
                {
                  largeValueTxt = (byte[])data;
                }
                else if( "NUMBER_VALUE_NO".equalsIgnoreCase(columnName) )
                {
                  numberValueNo = (Number)data;
                }
                else if( "PROCESS_ID".equalsIgnoreCase(columnName) )
                {
                  // PROCESS_ID and REAL_ID go through toLong with the target data type and row
                  // number rather than a plain cast; the other ID columns are passed on as read.
                  processID = toLong(columnDefinition,row,data,targetDataType);
                }
                else if( "RB_KEY_FOR_DESC_TXT".equalsIgnoreCase(columnName) )
                {
                  rbKeyForDescTxt = data;
                }
                else if( "RB_KEY_FOR_NAME_TXT".equalsIgnoreCase(columnName) )
                {
                  rbKeyForNameTxt = data;
                }
                else if( "REAL_ID".equalsIgnoreCase(columnName) )
                {
                  realID = toLong(columnDefinition,row,data,targetDataType);
                }
                else if( "SCHEMA_TXT".equalsIgnoreCase(columnName) )
                {
                  schemaTxt = (byte[])data;
                }
                else if( "SCOPE_FLG".equalsIgnoreCase(columnName) )
                {
                  scopeFlg = data;
                }
                else if( "XML_VALUE_TXT".equalsIgnoreCase(columnName) )
                {
                  xmlValueTxt = (byte[])data;
                }
                else if( "WORKFLOW_OBJECT_ID".equalsIgnoreCase(columnName) )
                {
                  workflowObjectID = data;
                }
              }

              else if( "DATATYPE_NO".equalsIgnoreCase(columnName) )
              {
                // The flag is reset for every record, so with debug enabled this message appears
                // once per record, not once per import.
                if( !hasLoggedMessageForDeletedColumn )
                {
                  hasLoggedMessageForDeletedColumn = true;

                  if( isDebugLogEnabled )
                  {
                    LOGGER.debug("Data for SAS_WF_OPERAND database column " + columnName + " was not processed since this column was deleted from version " + WIPDbSchemaVersions.VERSION_4_0_0.toString() + " of the database schema.");
                  }
                }
              }else if( isDebugLogEnabled )
              {
                // Any other column reported as deleted is only noted at debug level.
                LOGGER.debug("Data for SAS_WF_OPERAND database column " + columnName + " was not processed.");
              }

              columnIndex++;
            }

            // JDBC parameters start at 1, and each call returns the next index; the order of these
            // sixteen calls must match the column order built in
            // getInsertPreparedStatementSASWFOperand, or values land in the wrong columns.
            int parameterIndex = 1;
            parameterIndex = setPreparedStatementParameter(preparedStatement,parameterIndex,dateValueDTTMColDef,dateValueDTTM);
            parameterIndex = setPreparedStatementParameter(preparedStatement,parameterIndex,descColDef,descriptionTxt);
            parameterIndex = setPreparedStatementParameter(preparedStatement,parameterIndex,indexValueColDef,indexValueTxt);
            parameterIndex = setPreparedStatementParameter(preparedStatement,parameterIndex,isRootColDef,isRootFlg);
            parameterIndex = setPreparedStatementParameter(preparedStatement,parameterIndex,labeledEntityIDColDef,labeledEntityID);
            parameterIndex = setPreparedStatementParameter(preparedStatement,parameterIndex,labelColDef,labelNm);
            parameterIndex = setPreparedStatementParameter(preparedStatement,parameterIndex,largeValueColDef,largeValueTxt);
            parameterIndex = setPreparedStatementParameter(preparedStatement,parameterIndex,numberValueColDef,numberValueNo);
            parameterIndex = setPreparedStatementParameter(preparedStatement,parameterIndex,processIDColDef,processID);
            parameterIndex = setPreparedStatementParameter(preparedStatement,parameterIndex,rbKeyForDescColDef,rbKeyForDescTxt);
            parameterIndex = setPreparedStatementParameter(preparedStatement,parameterIndex,rbKeyForNameColDef,rbKeyForNameTxt);
            parameterIndex = setPreparedStatementParameter(preparedStatement,parameterIndex,realIDColDef,realID);
            parameterIndex = setPreparedStatementParameter(preparedStatement,parameterIndex,schemaTxtColDef,schemaTxt);
            parameterIndex = setPreparedStatementParameter(preparedStatement,parameterIndex,scopeColDef,scopeFlg);
            parameterIndex = setPreparedStatementParameter(preparedStatement,parameterIndex,xmlValueColDef,xmlValueTxt);
            parameterIndex = setPreparedStatementParameter(preparedStatement,parameterIndex,workflowObjectIDColDef,workflowObjectID);

            if( isOKToBatchPreparedStatement() )
            {
              preparedStatement.addBatch();

              // Example: with a batch size of 100 and an archive of 250 records, batches run after
              // records 100 and 200, leaving 50 for the flush after the loop.
              if( ++numBatchStatements == batchSize )
              {
                numInsertedRows += executeBatchUpdate(preparedStatement,targetTableDefinition);
                numBatchStatements = 0;
              }// if
            }// if
          }// for

          // Insert into the database the remaining records in the current batch
          if( 0 < numBatchStatements )
          {
            // Flushes the partial batch, the 50 rows in the example above; skipped when the
            // archive's count is an exact multiple of the batch size.
            numInsertedRows += executeBatchUpdate(preparedStatement,targetTableDefinition);
          }// if

          closeCloseables(readers);
        }// if

        // Each archive is closed as soon as its records are done; the finally block closes the
        // last one held as well.
        CloseUtil.close(tableArchiveInfo);
      }// for
    }// try
    catch( SQLException e )
    {
      // Wraps the SQLException in a DbException naming the target table; the summary below is not
      // updated on this path.
      throw newSQLDbExceptionForTable(e,targetTableName);
    }// catch
    finally
    {
      // Cleanup order is archive, statement, identity setting, then connection, since resetting
      // identity insert needs the connection still open.
      CloseUtil.close(tableArchiveInfo);

      //close the preparedStatement object
      SQLUtil.closeStatement(preparedStatement);

      if( isAutoIncrementIdentity )
      {
        // Reset only when setIdentityInsertOn reported that it had turned the setting on.
        setIdentityInsertOn(connection,targetTableName,false);
      }

      SQLUtil.closeConnection(connection);
    }

    // Reached only on success, with the total across all archives.
    importSummary.putTableRecordCount(targetTableName,numInsertedRows);

    return numInsertedRows;
  }

  /**
   * Get the prepared statement for insert into the <code>SAS_WF_OPERAND</code> table.
   *
   * @param srcTableDefinition a <code>TableDefinition</code> instance describing the
   * structure of the <code>SAS_WF_OPERAND</code> table in the ZIP file.
   * @param targetTableDefinition a <code>TableDefinition</code> instance describing the
   * structure of the <code>SAS_WF_OPERAND</code> table in the target database.
   *
   * @return the insert prepared statement. Each property is a "?" or placeholder
   * for the prepared statement.
   */
  private String getInsertPreparedStatementSASWFOperand(
    TableDefinition srcTableDefinition,
    TableDefinition targetTableDefinition)
  {
    String commaSpace = ", ";
    String commaSpaceToken = ", ?";

    // This order is the binding order used in processTable; each name is resolved through the
    // target definition, so the SQL uses the target's column names.
    String[] columnNames =
      {
        getTargetColumnName("DATE_VALUE_DTTM",targetTableDefinition),
        getTargetColumnName("DESCRIPTION_TXT",targetTableDefinition),
        getTargetColumnName("INDEX_VALUE_TXT",targetTableDefinition),
        getTargetColumnName("IS_ROOT_FLG",targetTableDefinition),
        getTargetColumnName("LABELED_ENTITY_ID",targetTableDefinition),
        getTargetColumnName("LABEL_NM",targetTableDefinition),
        getTargetColumnName("LARGE_VALUE_TXT",targetTableDefinition),
        getTargetColumnName("NUMBER_VALUE_NO",targetTableDefinition),
        getTargetColumnName("PROCESS_ID",targetTableDefinition),
        getTargetColumnName("RB_KEY_FOR_DESC_TXT",targetTableDefinition),
        getTargetColumnName("RB_KEY_FOR_NAME_TXT",targetTableDefinition),
        getTargetColumnName("REAL_ID",targetTableDefinition),
        getTargetColumnName("SCHEMA_TXT",targetTableDefinition),
        getTargetColumnName("SCOPE_FLG",targetTableDefinition),
        getTargetColumnName("XML_VALUE_TXT",targetTableDefinition),
        getTargetColumnName("WORKFLOW_OBJECT_ID",targetTableDefinition),
      };

    int i = 0;

    int numColumns = columnNames.length;

    // Reserves about 25 characters per column; the builder grows if that is too little.
    StringBuilder sqlPreparedStatementBuffer = new StringBuilder(numColumns * 25);

    sqlPreparedStatementBuffer.append("INSERT INTO ");
    sqlPreparedStatementBuffer.append(targetTableDefinition.getTableName());
    sqlPreparedStatementBuffer.append(" (");

    StringBuilder valuesBuffer = new StringBuilder(numColumns * 3);

    // The first column is written without a separator; the loop then prefixes each further column
    // with ", " and each placeholder with ", ?". For two columns A and B this gives INSERT INTO T
    // (A, B) VALUES (?, ?); the sixteen names here give sixteen placeholders.
    if( 0 < numColumns )
    {
      sqlPreparedStatementBuffer.append(columnNames[i++]);
      valuesBuffer.append('?');
    }

    while( i < numColumns )
    {
      sqlPreparedStatementBuffer.append(commaSpace);
      sqlPreparedStatementBuffer.append(columnNames[i++]);
      valuesBuffer.append(commaSpaceToken);
    }

    sqlPreparedStatementBuffer.append(") VALUES (");
    sqlPreparedStatementBuffer.append(valuesBuffer.toString());
    sqlPreparedStatementBuffer.append(')');

    String sql = sqlPreparedStatementBuffer.toString();

    // Logs the generated SQL together with both definitions before it is returned for preparing.
    logSQLPreparedStatement(srcTableDefinition,targetTableDefinition,sql);

    return sql;
  }
}
