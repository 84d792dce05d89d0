/*
 * Imports the SAS_WF_STATUS_ATTRIBUTES table into SAS_WF_STATUS_ATTRIBUTE. Sources from 6.0 on use
 * the inherited importer. Older sources go through insertRecords, which reads each archive, binds
 * the source columns by name, sets TYPE_NO to a fixed value and numbers REAL_ID from the target's
 * next free ID. In both cases processTable then updates the workflow key-generation values for
 * sasapp/wfstatusattr. The connection, statement and maps are set up on archive 0, reused for
 * later archives and released in the finally block.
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

public class TableImporterSASWFStatusAttributes extends WorkFlowKeyGenDefaultTableImporter {
	/**
	 * Insert columns in parameter order, REAL_ID first as 1 and TYPE_NO last as 5. Source columns
	 * with other names are read but not inserted.
	 */
	private static final String[] TARGET_COLUMN_NAMES = new String[] {"REAL_ID", "STATUS_ID", "VALUE_TXT", "NAME_NM", "TYPE_NO"};
	/**
	 * Written into TYPE_NO of every row that insertRecords inserts.
	 */
	private static final int TYPE_NO = 1;

	@Override
	public long processTable(String tableName, ImportSummary importSummary)	throws DbException {
	    long numInsertedRows=0;

		ImportProfile importProfile = getImportProfile();
		UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();
		if (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_6_0_0) < 0) {
			// Source schemas before 6.0 are copied into SAS_WF_STATUS_ATTRIBUTE record by record
			numInsertedRows = insertRecords(tableName, importSummary);
		} else {
			numInsertedRows = super.processTable(tableName, importSummary);
		}

		// Runs after either branch, once the rows are in the table.
		Connection connection = null;
		try {
			connection = getConnection();
			updateWorkflowKeyGenValues( connection, "sasapp/wfstatusattr", "SAS_WF_STATUS_ATTRIBUTE", "REAL_ID");
		} finally {
			SQLUtil.closeConnection(connection);
		}

		return numInsertedRows;
	}

	private long insertRecords(String tableName, ImportSummary importSummary) throws DbException {
		// The source is the plural table name, while the rows go to the singular
		// SAS_WF_STATUS_ATTRIBUTE.
		verifyImporterSupportsTable("SAS_WF_STATUS_ATTRIBUTES", tableName);

		long numInsertedRows = 0;

		// Starts as the source name, so an SQLException thrown before the target definition is
		// loaded still names a table.
		String targetTableName = tableName;
		List<String> targetColumnNames = Arrays.asList(TARGET_COLUMN_NAMES);
		int numColumns = targetColumnNames.size();

		// maps column names to prepared statement parameter indexes
		Map<String, Integer> targetColumnNameMap = new HashMap<String, Integer>(numColumns);

		PreparedStatement preparedStatement = null;
		boolean isAutoIncrementIdentity = false;
		TableArchiveInfo tableArchiveInfo = null;
		Connection connection = null;

		try {
			ImportProfile importProfile = getImportProfile();
			UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();
			// This method is only reached for sources below 6.0, so the flag is true on every call
			// and REAL_ID always comes from nextId.
			boolean isSourceSchemaVersionBefore94 = sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_6_0_0)<0;
			ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();

			TableDefinition srcTableDefinition = null;
			TableDefinition targetTableDefinition = null;
			Map<String, ColumnDefinition> toColumnDefinitionsMap = null;

			long row = 0;
			int batchSize = getNumStatementsPerBatch();

			targetTableDefinition = importProfile.getTableDefinition("SAS_WF_STATUS_ATTRIBUTE");
			targetTableName = targetTableDefinition.getTableName();
			long nextId = -1;
			Integer psIndexRealID = null;
			Integer psIndexTypeNo = null;

			List<TableArchiveInfo> tableInfoList = zipStrategy.getTableArchiveList(tableName);
			// to handle multiple files per table
			for (TableArchiveInfo nextTableArchiveInfo : tableInfoList) {
				tableArchiveInfo = nextTableArchiveInfo;
				long archiveRecordCount = tableArchiveInfo.getRecordCount();
				// Archives with no records are skipped without opening a stream.
				if (0 < archiveRecordCount ) {
					zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
					ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();
					// Setup runs only for archive 0. Later archives reuse its connection,
					// statement, source definition and maps.
					if (0 == tableArchiveInfo.getIndex()) {
						srcTableDefinition = getTableDefinition(objectInputStream, false);
						connection = getConnection();
						// The returned flag decides whether the finally block turns identity
						// insert back off.
						isAutoIncrementIdentity = setIdentityInsertOn(connection, targetTableName, true);

						// prepare the insert statement
						preparedStatement = connection.prepareStatement( getSQLPreparedStatementForTableDefinition(targetTableDefinition, targetColumnNames) );

						// Get column information for the target table
						toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();

						// Builds 1-based indexes with get(i) evaluated before ++i: REAL_ID is 1,
						// STATUS_ID 2, VALUE_TXT 3, NAME_NM 4 and TYPE_NO 5.
						int i=0;
						while (i < numColumns) {
							targetColumnNameMap.put(targetColumnNames.get(i).toUpperCase(Locale.US), ++i);
						}

						psIndexTypeNo = (Integer)targetColumnNameMap.get("TYPE_NO");
						psIndexRealID = (Integer)targetColumnNameMap.get("REAL_ID");
						// First REAL_ID to hand out. It grows by one per row across all archives.
						nextId = getNextId(connection, targetTableName, "REAL_ID");
					}

					objectInputStream = getObjectInputStreamFromTableArchive( tableArchiveInfo );
					int numBatchStatements = 0;
					for (int archiveRecordIndex = 0; archiveRecordIndex < archiveRecordCount; archiveRecordIndex++) {
						row++;
						logRecord(row);

						ColumnDefinition toColumnDefinition = null;
						// Every source column is read, even without a parameter, so the stream
						// stays positioned at the next column.
						for (ColumnDefinition srcColumnDefinition : srcTableDefinition.getColumnDefinitions()) {
                            String columnName = srcColumnDefinition.getColumnName().toUpperCase(Locale.US);
		                    toColumnDefinition = toColumnDefinitionsMap.get(columnName);
							Object data = readColumnDataFromObjectInput(srcColumnDefinition, objectInputStream);
							Integer psIndex = (Integer)targetColumnNameMap.get(columnName);
							if (null != psIndex) {
								logData(columnName, data);
								setPreparedStatementParameter(preparedStatement, psIndex.intValue(), toColumnDefinition, data);
							}
						}

						// Set after the column loop, so the fixed TYPE_NO replaces any source
						// value bound to that parameter.
						if (null != psIndexTypeNo)
							preparedStatement.setInt(psIndexTypeNo.intValue(), TYPE_NO);

						// REAL_ID is likewise overwritten with a fresh ID from nextId.
						if (isSourceSchemaVersionBefore94) {
							preparedStatement.setLong(psIndexRealID.intValue(), nextId++);
						}

						// Add insert statement to the batch
						if (isOKToBatchPreparedStatement()) {
							preparedStatement.addBatch();

							// Does the batch need to be executed
							if (++numBatchStatements == batchSize) {
								numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
								numBatchStatements = 0;
							}
						}
					}

					// Flushes the rows left at the end of each archive. For example, 250 batched
					// records with a batchSize of 100 give flushes of 100, 100 and 50.
					if (0 < numBatchStatements) {
						numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
					}

					CloseUtil.close(tableArchiveInfo);

				}
			}
		} catch (SQLException ex) {
			// Wraps the SQL error with the target table name once that name is known.
			throw newSQLDbExceptionForTable(ex, targetTableName);
		} finally {

			CloseUtil.close(tableArchiveInfo);
			SQLUtil.closeStatement(preparedStatement);
			// Identity insert is turned off only if it was turned on, and before the connection is
			// closed.
			if (isAutoIncrementIdentity)
				setIdentityInsertOn(connection, targetTableName, false);
			SQLUtil.closeConnection(connection);
		}

		// The count is filed under the target table, not under the source table.
		importSummary.putTableRecordCount(targetTableName, numInsertedRows);

		return numInsertedRows;
	}
}
