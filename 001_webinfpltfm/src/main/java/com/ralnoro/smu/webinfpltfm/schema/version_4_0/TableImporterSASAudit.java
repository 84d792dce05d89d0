package com.ralnoro.smu.webinfpltfm.schema.version_4_0;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableArchiveInfo;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface;
import com.ralnoro.smu.webinfpltfm.wip.AbstractTableImporter;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.smu.webinfpltfm.wip.ZIPStrategyInterface;
import com.ralnoro.util.UsageVersion;

import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Normalizes auditable data as it is added to the target database audit table.
 */
public class TableImporterSASAudit extends AbstractTableImporter
{
	private static final Logger LOGGER = 
		Logger.getLogger(TableImporterSASAudit.class);
	
	/**
	 * This holds the state shared between the separate processTable calls for SAS_AUDIT and
	 * SAS_ACTION_EXECUTOR, which may arrive in either order.
	 */
	private TableDefinition _tableDefinitionSASAudit;
	private TableDefinition _tableDefinitionSASActionExecutor;
	private String _tableNameSASAudit;
	private Map<Object, ActionExecutor> _auditID2ExecutorMap =
		new HashMap<Object, ActionExecutor>();
	
	public TableImporterSASAudit() {}
	
	/**
	 * This clears the executor map, which exists even if SAS_ACTION_EXECUTOR was never
	 * processed.
	 */
	public void destroy()
	{
		_auditID2ExecutorMap.clear();
		_tableDefinitionSASAudit = null;
		_tableDefinitionSASActionExecutor = null;
		_tableNameSASAudit = null;
	}

	@Override
	public long processTable(String tableName, ImportSummary importSummary)
		throws DbException
	{
		long numInsertedRows = 0;
		boolean isDebugLogEnabled = LOGGER.isDebugEnabled();

		// set the table archive information
		TableArchiveInfo tableArchiveInfo = null;
		try
		{
			ImportProfile importProfile = getImportProfile();
			
			ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();
			int archiveIndex = 0;
			tableArchiveInfo = zipStrategy.getTableArchiveInfo(
				tableName,
				archiveIndex);

			if (0 < tableArchiveInfo.getRecordCount())
			{
				zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
				ObjectInputStream objectInputStream =
					tableArchiveInfo.getObjectInputStream();
				
				// get the source table definition
				TableDefinition srcTableDefinition =
					getTableDefinition(objectInputStream, false);
				int numRecords = srcTableDefinition.getRecordCount();

				// check if the source schema has the action executor table
				UsageVersion sourceSchemaVersion =
					importProfile.getSourceSchemaVersion();
				// True only when the source schema version is 3.0 or earlier, since compareTo is
				// called on 3.0 against the source. For example, a 2.0 source gives a positive
				// result and a 4.0 source a negative one.
				boolean hasTableSASActionExecutor =
					new UsageVersion(3, 0).compareTo(
					sourceSchemaVersion) >= 0;

				// determine what to do with the table
				if ("SAS_AUDIT".equalsIgnoreCase(tableName))
				{
					_tableDefinitionSASAudit = srcTableDefinition;
					// Audit rows need the executor map to fill the three executor columns, so when
					// SAS_ACTION_EXECUTOR has not been read yet only the table name is kept.
					// Insertion then runs at the end of the executor branch.
					if (hasTableSASActionExecutor &&
						null == _tableDefinitionSASActionExecutor)
					{
						// defer processing until we have the action executors
						_tableNameSASAudit = tableName;
					}
					else if (0 < numRecords)
					{
						// done reading source table, so unlock the stream
						CloseUtil.close(tableArchiveInfo);
						// add auditable records
						numInsertedRows = insertRecords(
							tableName, importSummary);
					}
				}
				else if ("SAS_ACTION_EXECUTOR".equalsIgnoreCase(tableName))
				{
					_tableDefinitionSASActionExecutor = srcTableDefinition;
					// The map is sized from the first archive's record count and is created even
					// when there are no records. insertRecords reads from it without a null check,
					// so it has to exist first.
					_auditID2ExecutorMap =
						new HashMap<Object, ActionExecutor>(numRecords);
					if (0 < numRecords)
					{
						// done reading source table, so unlock the stream
						CloseUtil.close(tableArchiveInfo);

						// the audit ID of the current record
						Object auditID = null;
						
						// add the action executors from the archive table
						ActionExecutor actionExecutor = null;

						// init the column definition variables
						int columnIndexExecutorNm = -1;
						int columnIndexExecutorType = -1;
						int columnIndexExecutorVersionNo = -1;
						int columnIndexExecutorAuditID = -1;

						long row = 0;
						for (TableArchiveInfo nextTableArchiveInfo :
							zipStrategy.getTableArchiveList(tableName))
						{
							tableArchiveInfo = nextTableArchiveInfo;
							long archiveRecordCount =
								tableArchiveInfo.getRecordCount();
							if (0 < archiveRecordCount)
							{
								zipStrategy.newObjectInputStreamForTable(
									tableArchiveInfo);
								objectInputStream =
									tableArchiveInfo.getObjectInputStream();

								// get the column index for the column definitions
								if (0 == tableArchiveInfo.getIndex())
								{
									// get the source table for the action executor
									srcTableDefinition =
										getTableDefinition(objectInputStream, false);
									columnIndexExecutorNm =
										srcTableDefinition.getColumnIndex(
											"EXECUTOR_NM");
									columnIndexExecutorType =
										srcTableDefinition.getColumnIndex(
											"EXECUTOR_TYPE_NM");
									columnIndexExecutorVersionNo =
										srcTableDefinition.getColumnIndex(
											"EXECUTOR_VERSION_NO");
									columnIndexExecutorAuditID =
										srcTableDefinition.getColumnIndex(
											"AUDIT_ID");
								}

								// read the action executor records
								objectInputStream = 
									getObjectInputStreamFromTableArchive(tableArchiveInfo);
								// Each record is read column by column in definition order, so
								// every column must be consumed, even those not kept, to stay
								// aligned with the stream.
								for (int index = 0; index < archiveRecordCount; index++)
								{									
									row++;
									if (isDebugLogEnabled)
									{
										logRecord(row);
									}
									
									// create an action executor
									actionExecutor = new ActionExecutor();

									// add the action executors from the archive table
									int columnIndex = 0;
									for (ColumnDefinition columnDefinition :
										srcTableDefinition.getColumnDefinitions())
									{
										// get the column data
										Object data =
											readColumnDataFromObjectInput(
												columnDefinition, objectInputStream);
										if (columnIndexExecutorNm == columnIndex)
										{
											actionExecutor.setName((String)data);
										}
										else if (columnIndexExecutorType == columnIndex)
										{
											actionExecutor.setTypeName((String)data);
										}
										else if (columnIndexExecutorVersionNo == columnIndex)
										{
											actionExecutor.setVersion((String)data);
										}
										else if (columnIndexExecutorAuditID == columnIndex)
										{
											// The audit ID is not reset for each record, so a
											// record without an AUDIT_ID column value keeps the
											// previous record's ID.
											auditID = data;
										}
										columnIndex++;
									}
									
									// add the action executor to the map
									if (null != auditID)
									{
										_auditID2ExecutorMap.put(auditID, actionExecutor);
									}
								}
							}
							
							// unlock the input stream
							CloseUtil.close(tableArchiveInfo);
						}
					}

					// check for deferred processing
					if (null != _tableNameSASAudit)
					{
						// add auditable records
						numInsertedRows = insertRecords(
							_tableNameSASAudit, importSummary);
					}
				}
			}
		}
		finally
		{
			// unlock the archived table data stream
			CloseUtil.close(tableArchiveInfo);
		}

		return numInsertedRows;
	}

	private long insertRecords(
		String tableName, ImportSummary importSummary) throws DbException
	{
		long numInsertedRows = 0;
		String targetTableName = tableName;

		PreparedStatement preparedStatement = null;

		// flag for toggling automatic identity insert functionality
		boolean isAutoIncrementIdentity = false;

		// set the table archive information
		TableArchiveInfo tableArchiveInfo = null;
		Connection connection = null;
		try
		{
			ImportProfile importProfile = getImportProfile();
			ZIPStrategyInterface zipStrategy =
				importProfile.getZIPStrategy();

			TableDefinition targetTableDefinition = null;
			Map<String, ColumnDefinition> toColumnDefinitionsMap = null;

			long row = 0;
			int numBatchStatements = 0;
			int batchSize = getNumStatementsPerBatch();
			
			ColumnDefinition executorNameColumnDefinition = null;
			ColumnDefinition executorTypeColumnDefinition = null;
			ColumnDefinition executorVersionColumnDefinition = null;
			
			List<DataAdapterInterface> dataAdapters = Collections.emptyList();
			
			// get the table archive list
			for (TableArchiveInfo nextTableArchiveInfo :
				zipStrategy.getTableArchiveList(tableName))
			{
				tableArchiveInfo = nextTableArchiveInfo;
				long archiveRecordCount = tableArchiveInfo.getRecordCount();
				if (0 < archiveRecordCount)
				{
					zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
					ObjectInputStream objectInputStream =
						tableArchiveInfo.getObjectInputStream();
					// The archive with index 0 holds the table definition ahead of its records.
					// The statement, column maps and adapters are set up only there and reused for
					// later archives.
					if (0 == tableArchiveInfo.getIndex())
					{
						// skip the source table definition
						getTableDefinition(objectInputStream, false);
	
						// get the target table name from the target table definition
						targetTableDefinition =
							importProfile.getTableDefinition("SAS_AUDIT");
						targetTableName = targetTableDefinition.getTableName();
			
						// prepare the insert statement for the target table
						connection = getConnection();
						// This runs after getConnection, so identity insert is set on the open
						// connection for the target table.
						isAutoIncrementIdentity =
							setIdentityInsertOn(connection, targetTableName, true);
						preparedStatement = 
							connection.prepareStatement(
							getSQLInsertPreparedStatement(
							_tableDefinitionSASAudit, targetTableDefinition));
						toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();
			
						// get the action executor column definitions
						executorNameColumnDefinition = targetTableDefinition.getColumnDefinition("EXECUTOR_NM");
						executorTypeColumnDefinition = targetTableDefinition.getColumnDefinition("EXECUTOR_TYPE_NM");
						executorVersionColumnDefinition = targetTableDefinition.getColumnDefinition("EXECUTOR_VERSION_NO");						
	
						// set the data adapters
						dataAdapters = getDataAdapters(
							_tableDefinitionSASAudit, targetTableDefinition);				
					}
	
					// The stream is fetched again so that reading records starts after the
					// definition that was just skipped.
					objectInputStream =
						getObjectInputStreamFromTableArchive(tableArchiveInfo);

					numBatchStatements = 0;

					// process archive records
					for (int archiveRecordIndex = 0; archiveRecordIndex < archiveRecordCount; archiveRecordIndex++)
					{
						row++;
						logRecord(row);
			
						int numSrcColumns =
							_tableDefinitionSASAudit.getColumnDefinitions().size();
						Object auditID = null;
			
						// add the data values
						int columnIndex = 0;
						int parameterIndex = 1;
						for (ColumnDefinition fromColumnDefinition :
							_tableDefinitionSASAudit.getColumnDefinitions())
						{
							// get the column data
							Object data = readColumnDataFromObjectInput(
								fromColumnDefinition, objectInputStream);
							
							// get the column name
							String columnName = fromColumnDefinition.getColumnName();
							logData(columnName, data);
			
							// check if this column has been deleted from the target table
							if (isColumnDeletedFromTable(targetTableName, columnName))
							{
								// skip this column			
								continue;
							}

							// get the TO column definition
							ColumnDefinition toColumnDefinition =
								toColumnDefinitionsMap.get(columnName.toUpperCase(Locale.US));
			
							// check if the column data value needs to be fixed
							DataAdapterInterface dataAdapter =
								columnIndex < numSrcColumns ? dataAdapters.get(columnIndex) : null;
							if (null != dataAdapter)
							{
								data = dataAdapter.getData(
									fromColumnDefinition, toColumnDefinition, data);
							}
			
							if ("AUDIT_ID".equals(columnName))
							{
								auditID = data;
							}
							parameterIndex = setPreparedStatementParameter(
								preparedStatement, parameterIndex, toColumnDefinition, data);
							columnIndex++;
						}
			
						// look up the action executor via the audit ID
						ActionExecutor actionExecutor =
							_auditID2ExecutorMap.get(auditID);
			
						// set the action executor metadata
						parameterIndex = setPreparedStatementParameter(
							preparedStatement, parameterIndex,
							executorNameColumnDefinition, null == actionExecutor ?
							null : actionExecutor.getName());
						parameterIndex = setPreparedStatementParameter(
							preparedStatement, parameterIndex,
							executorTypeColumnDefinition, null == actionExecutor ?
							null : actionExecutor.getTypeName());
						parameterIndex = setPreparedStatementParameter(
							preparedStatement, parameterIndex,
							executorVersionColumnDefinition, null == actionExecutor ?
							null : actionExecutor.getVersion());
			
						// When batching is not allowed, the row's parameters are set but no
						// statement is executed in this loop.
						if (isOKToBatchPreparedStatement())
						{
							// add the row to the prepared statement batch
							preparedStatement.addBatch();
							numBatchStatements++;
			
							// check if the batch update needs to happen
							if (batchSize == numBatchStatements)
							{
								numInsertedRows += executeBatchUpdate(
									preparedStatement, targetTableDefinition);
								numBatchStatements = 0;
							}
						}				
					}
			
					// check if the batch update needs to happen
					if (0 < numBatchStatements)
					{
						numInsertedRows += executeBatchUpdate(
							preparedStatement, targetTableDefinition);
					}
				}
				
				// unlock the archived table data stream
				CloseUtil.close(tableArchiveInfo);
			}
		}
		catch (SQLException e)
		{
			throw newSQLDbExceptionForTable(e, targetTableName);
		}
		finally
		{
			// remove the reference to the action executor map
			destroy();

			// unlock the archived table data stream
			CloseUtil.close(tableArchiveInfo);
			
			SQLUtil.closeStatement(preparedStatement);
			
			// Identity insert is turned off again only if the earlier call reported that it had
			// been turned on.
			if (isAutoIncrementIdentity)
			{
				// reset the automatic identity insert functionality
				setIdentityInsertOn(connection, targetTableName, false);
			}
			
			SQLUtil.closeConnection(connection);
		}

		importSummary.putTableRecordCount(
			targetTableName, numInsertedRows);
		return numInsertedRows;
	}	

	private String getSQLInsertPreparedStatement(
		TableDefinition srcTableDefinition,
		TableDefinition targetTableDefinition) throws DbException
	{
		List<String> targetColumnNames = getTargetColumnNames(
			srcTableDefinition, targetTableDefinition);

		// add the action executor columns we need to add
		String[] newColumnNames =
		{
			"EXECUTOR_NM", "EXECUTOR_TYPE_NM", "EXECUTOR_VERSION_NO"
		};
		// An executor column is appended only when the source-to-target mapping does not already
		// include it, whatever its case.
		for (String columnName : newColumnNames)
		{
			// check if the column was already found
			boolean hasColumn = false;
			for (String targetColumnName : targetColumnNames)
			{
				if (columnName.equalsIgnoreCase(targetColumnName))
				{
					hasColumn = true;
					break;
				}
			}

			if (!hasColumn)
			{
				String newColumnName = getTargetColumnName(
					columnName, targetTableDefinition);
				targetColumnNames.add(newColumnName);
			}
		}
		
		// build the portions of the prepared statement 
		final int columnCount = targetColumnNames.size();
		// The buffer sizes are estimates: about 15 characters per column name and 3 per "?, "
		// placeholder.
		StringBuilder columnNames = new StringBuilder(15 * columnCount);
		StringBuilder valuePlaceholders = new StringBuilder(3 * columnCount);
		for (int i = 0; i < columnCount; i++)
		{
			if (i > 0)
			{
				valuePlaceholders.append(", ");
				columnNames.append(", ");
			}
			valuePlaceholders.append('?');
			columnNames.append(targetColumnNames.get(i));
		}
	
		// build the SQL prepared statement
		final String sql;
		{
			final StringBuilder sqlPreparedStatementBuffer =
				new StringBuilder(256);
			sqlPreparedStatementBuffer.append("INSERT INTO ");
			sqlPreparedStatementBuffer.append(targetTableDefinition.getTableName());
			sqlPreparedStatementBuffer.append(" (");
			sqlPreparedStatementBuffer.append(columnNames.toString());
			sqlPreparedStatementBuffer.append(") VALUES (");
			sqlPreparedStatementBuffer.append(valuePlaceholders.toString());
			sqlPreparedStatementBuffer.append(')');
			sql = sqlPreparedStatementBuffer.toString();
		}

		logSQLPreparedStatement(
			srcTableDefinition, targetTableDefinition, sql);
		
		return sql;
	}
}
