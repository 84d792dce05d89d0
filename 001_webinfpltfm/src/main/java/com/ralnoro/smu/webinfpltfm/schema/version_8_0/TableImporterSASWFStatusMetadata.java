/*
 * Copies archived SAS_WF_STATUS_METADATA rows into the SAS_WF_STATUS_ATTRIBUTE table, then updates
 * the workflow key generator values for that table on a fresh connection. processTable picks the
 * path by source schema version: sources older than 6.0 go through insertRecords, and newer ones
 * go through the inherited import. insertRecords reads each archive part's object stream and maps
 * the source columns onto five target columns, sending VALUE_TXT to LARGE_VALUE_TXT. It also
 * stamps TYPE_NO and gives each row a REAL_ID counted up from the next free id. The connection,
 * statement, definitions and id counter are set up only on the part with index 0 and are reused
 * for later parts.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_8_0;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableArchiveInfo;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.smu.webinfpltfm.wip.ZIPStrategyInterface;
import com.ralnoro.util.UsageVersion;

import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * Imports data into the WFStatusAttribute table.
 * 
 */
public class TableImporterSASWFStatusMetadata extends WorkFlowKeyGenDefaultTableImporter

{
	/**
	 * Order matters: the column at position j becomes prepared-statement parameter j + 1.
	 */
	private static final String TARGET_COLUMN_NAMES[] =
	{
		"REAL_ID", "STATUS_ID", "LARGE_VALUE_TXT", "NAME_NM", "TYPE_NO"
	};
	// The value in the TYPE_NO column of the objects that will be imported.
	private static final int TYPE_NO = 2;

	public TableImporterSASWFStatusMetadata()
	{
	}

	/**
	 * Returns the sum of the counts from each batch execution and records that sum in the summary
	 * under the target table name.
	 */
	private long insertRecords(String tableName, ImportSummary importSummary) throws DbException
	{
		verifyImporterSupportsTable("SAS_WF_STATUS_METADATA", tableName);

		long recordCount = 0L;
		String targetTableName = tableName;

		boolean isAutoIncrementIdentity = false;
		TableArchiveInfo tableArchiveInfo = null;
		Connection connection = null;
		PreparedStatement ps = null;

		try
		{
			ImportProfile importProfile = getImportProfile();
			UsageVersion sourceWIPSchemaVersion = importProfile.getSourceSchemaVersion();
			// processTable calls this method only for sources older than 6.0, so on that path the
			// flag is true and REAL_ID is always assigned here.
			boolean beforeVersion6_0 = sourceWIPSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_6_0_0) < 0;

			ZIPStrategyInterface format = importProfile.getZIPStrategy();
			List<String> targetColumns = Arrays.asList(TARGET_COLUMN_NAMES);

			TableDefinition sourceTableDefinition = null;
			TableDefinition targetTableDefinition = null;
			Map<String, ColumnDefinition> targetColumnMap = null;

			boolean okToBatch = true;
			long nextId = 0L;
			long recordNumber = 0L;
			int numBlindBatchPSsBeforeExecute = getNumStatementsPerBatch();
			int sourceValueTxtColIndex = -1;
			ColumnDefinition targetLargeValueTxtColDef = null;

			targetTableDefinition =
				importProfile.getTableDefinition("SAS_WF_STATUS_ATTRIBUTE");
			targetTableName = targetTableDefinition.getTableName();
			nextId = -1L;
			for (TableArchiveInfo currTableArchiveInfo : format.getTableArchiveList(tableName))
			{
				tableArchiveInfo = currTableArchiveInfo;
				long numRows = tableArchiveInfo.getRecordCount();
				if (0 < numRows)
				{
					format.newObjectInputStreamForTable(tableArchiveInfo);
					ObjectInputStream in = tableArchiveInfo.getObjectInputStream();
					// Only the part with index 0 has its table definition read from the stream, so
					// that part must come before any other part that has rows.
					if (0 == tableArchiveInfo.getIndex())
					{
						sourceTableDefinition = getTableDefinition(in, false);

						connection = getConnection();
						// The returned flag makes the finally block switch identity insert off
						// only when this call switched it on.
						isAutoIncrementIdentity = setIdentityInsertOn(connection, targetTableName, true);

						ps =
							connection.prepareStatement(getSQLPreparedStatementForTableDefinition(
								targetTableDefinition,
								targetColumns));
						targetColumnMap = targetTableDefinition.getColumnDefinitionMap();

						targetLargeValueTxtColDef =
							targetColumnMap.get("LARGE_VALUE_TXT"
								.toUpperCase(Locale.US));
						// Position of VALUE_TXT among the source columns, used to give that column
						// the LARGE_VALUE_TXT definition even though the names differ.
						sourceValueTxtColIndex = sourceTableDefinition.getColumnIndex("VALUE_TXT");
						nextId = getNextId(connection, targetTableName, "REAL_ID");
					}

					in = getObjectInputStreamFromTableArchive(tableArchiveInfo);
					// Counts statements added since the last batch execution, and is reset for
					// each part.
					int numBlindBatchPSs = 0;

					for (int i = 0; i < numRows; i++)
					{
						++recordNumber;
						logRecord(recordNumber);

						int numCols = 0;
						numCols = targetColumns.size();
						// Source VALUE_TXT is written to the target LARGE_VALUE_TXT column
						Map<String, Integer> colNameMap = new HashMap<String, Integer>(numCols);
						// With the fixed column list this gives REAL_ID→1, STATUS_ID→2,
						// VALUE_TXT→3, NAME_NM→4 and TYPE_NO→5, so source VALUE_TXT binds the
						// LARGE_VALUE_TXT parameter.
						for (int j = 0; j < numCols; j++)
						{
							String curColName = targetColumns.get(j).toUpperCase(Locale.US);
							if ("LARGE_VALUE_TXT".equalsIgnoreCase(curColName))
								colNameMap.put("VALUE_TXT", j + 1);
							else
								colNameMap.put(targetColumns.get(j).toUpperCase(Locale.US), j + 1);
						}

						int sourceColumnIndex = 0;
						for (ColumnDefinition currentColDef : sourceTableDefinition.getColumnDefinitions())
						{
							String columnName = currentColDef.getColumnName();
							ColumnDefinition targetColDef = null;
							if (sourceColumnIndex == sourceValueTxtColIndex)
								targetColDef = targetLargeValueTxtColDef;
							else
								targetColDef = targetColumnMap.get(columnName.toUpperCase(Locale.US));

							// Every source column is read, even ones with no target parameter, so
							// the stream stays lined up with the next column and row.
							Object data = readColumnDataFromObjectInput(currentColDef, in);

							Integer psIndex = colNameMap.get(columnName.toUpperCase(Locale.US));
							if (null != psIndex)
							{
								logData(columnName, data);
								setPreparedStatementParameter(ps, psIndex, targetColDef, data);
							}
							++sourceColumnIndex;
						}

						// TYPE_NO
						Integer psIndex = colNameMap.get("TYPE_NO");
						if (null != psIndex)
						{
							ps.setInt(psIndex, TYPE_NO);
						}

						if (beforeVersion6_0)
						{
							// REAL_ID
							psIndex = colNameMap.get("REAL_ID");
							// nextId is not reset between parts, so with a starting id of 100 the
							// rows get 100, 101, 102 and so on across the whole import.
							ps.setLong(psIndex, nextId++);
						}

						okToBatch = isOKToBatchPreparedStatement();
						if (okToBatch)
						{
							ps.addBatch();
							// For example, with a batch size of 500 and 1200 rows, the batch runs
							// after rows 500 and 1000, and the check after the loop sends the
							// remaining 200.
							if (++numBlindBatchPSs == numBlindBatchPSsBeforeExecute)
							{
								recordCount += executeBatchUpdate(ps, targetTableDefinition);
								numBlindBatchPSs = 0;
							}
						}						
					}

					if (0 < numBlindBatchPSs)
					{
						recordCount += executeBatchUpdate(ps, targetTableDefinition);
					}

					// Each part is closed after it is read; the finally block closes the last part
					// seen once more.
					CloseUtil.close(tableArchiveInfo);
				}
			}
		}
		catch (SQLException e)
		{
			throw newSQLDbExceptionForTable(e, targetTableName);
		}
		finally
		{
			CloseUtil.close(tableArchiveInfo);
			SQLUtil.closeStatement(ps);
			if (isAutoIncrementIdentity)
			{
				// Identity insert is switched off before the connection is closed.
				setIdentityInsertOn(connection, targetTableName, false);
			}
			SQLUtil.closeConnection(connection);
		}

		importSummary.putTableRecordCount(targetTableName, recordCount);

		return recordCount;
	}

	/**
	 * Imports the table and then updates the workflow key generator values
	 * for the status attribute table.
	 */
	@Override
	public long processTable(String currentTable, ImportSummary importSummary) throws DbException
	{
		long recordCount = 0L;
		ImportProfile importProfile = getImportProfile();
		UsageVersion sourceWIPSchemaVersion = importProfile.getSourceSchemaVersion();
		if (sourceWIPSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_6_0_0) < 0)
		{
			recordCount = insertRecords(currentTable, importSummary);
		}
		else
		{
			recordCount = super.processTable(currentTable, importSummary);
		}
		Connection connection = null;
		try
		{
			// The key generator update runs after either import path, on its own connection.
			connection = getConnection();
			updateWorkflowKeyGenValues(
				connection,
				"sasapp/wfstatusattr",
				"SAS_WF_STATUS_ATTRIBUTE",
				"REAL_ID");
		}
		finally
		{
			SQLUtil.closeConnection(connection);
		}
		return recordCount;
	}

}
