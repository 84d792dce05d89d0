package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnInfo;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableArchiveInfo;
import com.ralnoro.smu.webinfpltfm.TableDefinition;

import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Imports all database records of a table from its table archives into the database table.
 * 
 */
public class DefaultTableImporter extends AbstractTableImporter
{
	private static final Logger LOGGER = Logger.getLogger(DefaultTableImporter.class);
	
	@Override
	public long processTable(final String tableName, final ImportSummary importSummary) throws DbException
	{
		long numInsertedRows = 0;
		
		String targetTableName = tableName;
		TableDefinition targetTableDefinition = null;
		PreparedStatement preparedStatement = null;
		boolean isAutoIncrementIdentity = false;
		TableArchiveInfo tableArchiveInfo = null;
		Connection connection = null;
		
		try
		{
			final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
			final int batchSize = getNumStatementsPerBatch();
			
  		final ImportProfile importProfile = getImportProfile();
  		final ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();
  		// This stays empty until the archive at index 0 with records sets it up. All later
  		// archives reuse these columns, this statement and this connection.
  		List<ColumnInfo> columnInfoItems = Collections.emptyList();
  		// The row count runs across all archives of the table. It starts at 1 and is used only for
  		// debug logging.
  		long row = 0;
  		/**
  		 * Iterate of each table archive info object.
  		 */
  		for(TableArchiveInfo nextTableArchiveInfo : zipStrategy.getTableArchiveList(tableName))
  		{
  			tableArchiveInfo = nextTableArchiveInfo;
  		  final long archiveRecordCount = tableArchiveInfo.getRecordCount();
  		  // Archives without records skip both setup and reading, but still take part in the
  		  // commit and close steps below.
  		  if (0 < archiveRecordCount)
  		  {
  		  	/**
  		  	 * The table definition, the statement and the connection are set up once, on the first table archive.
  		  	 * Specifically, when the table's index within the table archive is zero (0).
  		  	 */
  		  	zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
    			ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();
        	if (0 == tableArchiveInfo.getIndex())
        	{
        		final TableDefinition srcTableDefinition = getTableDefinition(objectInputStream, false);
        		targetTableDefinition = getTargetTableDefinition(importProfile,srcTableDefinition.getTableName());
        		targetTableName = targetTableDefinition.getTableName();
        		columnInfoItems = newColumnInfoList(srcTableDefinition,targetTableDefinition);
        		connection = getConnection();
      			preparedStatement = connection.prepareStatement(getSQLPreparedStatementInsert(srcTableDefinition,targetTableDefinition));
        		isAutoIncrementIdentity = setIdentityInsertOn(connection,targetTableName,true);
        	}
    			objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);
        	
        	int numBatchStatements = 0;
        	for(int index = 0; index < archiveRecordCount; index++)
        	{
        		++row;
        		if (isDebugLogEnabled)
        		{
        			logRecord(row);
        		}
			  		/**
			  		 * Process the data from the object input stream, and setup the prepared statement.
			  		 */
        		int parameterIndex = 1;
        		for (ColumnInfo columnInfo : columnInfoItems)
        		{
        			// Every column is read, deleted ones included, so that the stream stays
        			// aligned with the next column. Only columns that are not deleted are bound.
        			Object data = readColumnDataFromObjectInput(columnInfo.getFromColumnDefinition(),objectInputStream);
        			/**
        			 * Only include the data if the columnInfo.isDeleted() predicate returns false.
        			 */
        			if (! columnInfo.isDeleted())
        			{
        				data = columnInfo.adaptData(data);
          			// This returns the next free parameter index, so deleted columns take no
          			// placeholder.
          			parameterIndex = setPreparedStatementParameter(preparedStatement,parameterIndex,columnInfo.getToColumnDefinition(),data);
        			}
        		}
        		
        		if (isOKToBatchPreparedStatement())
        		{
        			preparedStatement.addBatch();
        			++numBatchStatements;
        		}
        		/**
        		 * Batch size records have been reached, use the prepared statement to process the batch of statements.
        		 */
        		if (numBatchStatements == batchSize)
        		{
        			numInsertedRows += executeBatchUpdate(preparedStatement,targetTableDefinition);
        			numBatchStatements = 0;
        		}
        	}
      		/**
      		 * If any batch statements remain to be processed then execute the batch.
      		 */
        	if (0 < numBatchStatements)
        	{
        		numInsertedRows += executeBatchUpdate(preparedStatement,targetTableDefinition);
        	}
  		  }
  		  /**
  		   * Commit the records which have been successfully inserted prior to getting the next table archive in the list.
  		   */
  		  if (0 < numInsertedRows)
  		  {
    		  commit(connection);
  		  }
  		  CloseUtil.close(tableArchiveInfo);
  		}
		}
		catch(SQLException sqle)
		{
			throw newSQLDbExceptionForTable(sqle,targetTableName);
		}
		finally
		{
			// If an exception ended the loop, the archive being read is still open and is closed
			// here.
			CloseUtil.close(tableArchiveInfo);
			SQLUtil.closeStatement(preparedStatement);
			// Identity insert is switched off before the connection is closed, because it needs
			// the still-open connection.
			if (isAutoIncrementIdentity)
			{
				/**
				 * Turn the identity insert off again.
				 */
  			setIdentityInsertOn(connection,targetTableName,false);
			}
  		SQLUtil.closeConnection(connection); 
		}
		
		// A table is recorded in the summary only if some archive at index 0 had records. Tables
		// with no records are left out.
		if (null != targetTableDefinition)
		{
			importSummary.putTableRecordCount(targetTableName, numInsertedRows);
		}
		return numInsertedRows;
	}
	
	/**
  	 * Return the target table defintion for the table with the <code>tableName</code> from the import profile.
  	 * @param importProfile the import profile used to configure the database import.
  	 * @param tableName the name of the table.
  	 * @return the target table definition for the table with the <code>tableName</code>.
  	 * @throws DbException if an error is encountered.
  	 */
  	protected TableDefinition getTargetTableDefinition(final ImportProfile importProfile,String tableName) throws DbException
  	{
  		return importProfile.getTableDefinition(tableName);
  	}
}
