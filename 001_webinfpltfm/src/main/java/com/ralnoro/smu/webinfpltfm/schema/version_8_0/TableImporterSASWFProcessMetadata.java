/*
 * Imports the SAS_WF_PROCESS_METADATA table. For sources from schema 6.0 on, the inherited
 * importer handles it. For older sources, insertRecords reads the archived rows and inserts them
 * into SAS_WF_PROCESS_ATTRIBUTE instead: the source VALUE_TXT goes into LARGE_VALUE_TXT, TYPE_NO
 * gets a fixed value, and REAL_ID is numbered from the target's next free ID. The connection,
 * prepared statement and column maps are built while reading archive 0 and are reused for the
 * table's later archives. All of them are released in the finally block, and the inserted count is
 * recorded under the target table's name.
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
import com.ralnoro.smu.webinfpltfm.wip.DefaultTableImporter;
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

public class TableImporterSASWFProcessMetadata extends DefaultTableImporter {
	/**
	 * Insert columns in parameter order, so REAL_ID is parameter 1 and TYPE_NO is parameter 5. The
	 * slot of LARGE_VALUE_TXT, parameter 3, is filled from the source column VALUE_TXT.
	 */
	private static final String[] TARGET_COLUMN_NAMES = new String[] {"REAL_ID", "PROCESS_ID", "LARGE_VALUE_TXT", "NAME_NM", "TYPE_NO"};
	/**
	 * Written into TYPE_NO of every row that insertRecords inserts.
	 */
	private static final int TYPE_NO = 2;

	@Override
	public long processTable(String tableName, ImportSummary importSummary)	throws DbException {
		long numInsertedRows = 0;
		ImportProfile importProfile = getImportProfile();
		UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();
		if (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_6_0_0) < 0) {
			// Source schemas before 6.0 are copied into SAS_WF_PROCESS_ATTRIBUTE record by record
			numInsertedRows = insertRecords(tableName, importSummary);
		} else {
			// From 6.0 on no remapping is done here, and the inherited processTable handles the
			// table.
			numInsertedRows = super.processTable(tableName, importSummary);
		}
		return numInsertedRows;
	}

	/**
	 * Copies the archived rows of the source table into the target table and returns the sum of
	 * the counts reported by executeBatchUpdate.
	 */
	private long insertRecords(String tableName, ImportSummary importSummary) throws DbException {
		verifyImporterSupportsTable("SAS_WF_PROCESS_METADATA", tableName);

		long numInsertedRows = 0;

		// Starts as the source name, so an SQLException thrown before the target definition is
		// loaded still names a table.
		String targetTableName = tableName;
		PreparedStatement preparedStatement = null;
		boolean isAutoIncrementIdentity = false;
		TableArchiveInfo tableArchiveInfo = null;
		Connection connection = null;

		try {
			ImportProfile importProfile = getImportProfile();
			UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();
			// This method is only reached from processTable for sources below 6.0, so the flag is
			// true on every call and REAL_ID is always taken from nextId.
			boolean isSourceSchemaVersionBefore94 = sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_6_0_0)<0;
			ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();

			List<String> targetColumnNames = Arrays.asList(TARGET_COLUMN_NAMES);
			int numColumns = targetColumnNames.size();

			// maps column names to prepared statement parameter indexes
			Map<String, Integer> targetColumnNameMap = new HashMap<String, Integer>(numColumns);

			TableDefinition srcTableDefinition = null;
			TableDefinition targetTableDefinition = null;
			Map<String, ColumnDefinition> toColumnDefinitionsMap = null;

			long row = 0;
			int batchSize = getNumStatementsPerBatch();

			// Rows land in SAS_WF_PROCESS_ATTRIBUTE, not in the table being imported.
			targetTableDefinition = importProfile.getTableDefinition("SAS_WF_PROCESS_ATTRIBUTE");
			targetTableName = targetTableDefinition.getTableName();
			// Placeholder until getNextId reads the first free REAL_ID during the setup for
			// archive 0.
			long nextId = -1;
			Integer psIndexRealID = null;
			Integer psIndexTypeNo = null;
			ColumnDefinition toColumnDefinitionLargeValueTxt = null;
			int columnIndexValueTxt=-1;

			List<TableArchiveInfo> tableInfoList = zipStrategy.getTableArchiveList(tableName);
			// to handle multiple files per table
			for (TableArchiveInfo nextTableArchiveInfo : tableInfoList) {
				tableArchiveInfo = nextTableArchiveInfo;
				long archiveRecordCount = tableArchiveInfo.getRecordCount();
				// Archives with no records are skipped without opening a stream.
				if (0 < archiveRecordCount ) {
					zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
					ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();

					ColumnDefinition toColumnDefinition = null;

					// Setup runs only for the archive with index 0. Later archives reuse its
					// connection, statement, source definition and maps, so they rely on archive 0
					// being handled first.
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

						// the source column VALUE_TXT is written into the target column LARGE_VALUE_TXT,
						// so VALUE_TXT gets the parameter index of LARGE_VALUE_TXT
						boolean hasLargeValueTxtColumn=false;
						// Builds 1-based parameter indexes in the order of TARGET_COLUMN_NAMES,
						// and get(i) is read before ++i, so REAL_ID maps to 1 and NAME_NM to 4.
						// The LARGE_VALUE_TXT entry is stored under the key VALUE_TXT with index
						// 3, so a source column named LARGE_VALUE_TXT gets no parameter.
						int i=0;
						while (i <numColumns) {
							String targetColumnName = targetColumnNames.get(i).toUpperCase(Locale.US);
							if(!hasLargeValueTxtColumn && "LARGE_VALUE_TXT".equalsIgnoreCase(targetColumnName)){
								hasLargeValueTxtColumn=true;
								targetColumnNameMap.put("VALUE_TXT", ++i);
								continue;
							}
							targetColumnNameMap.put(targetColumnNames.get(i).toUpperCase(Locale.US), ++i);
						}
						// locate index of the source column VALUE_TXT and get column definition of LARGE_VALUE_TXT
						// since value of VALUE_TXT column is inserted into LARGE_VALUE_TXT
						columnIndexValueTxt = srcTableDefinition.getColumnIndex("VALUE_TXT");
						toColumnDefinitionLargeValueTxt = (ColumnDefinition)toColumnDefinitionsMap.get("LARGE_VALUE_TXT");

						psIndexTypeNo = (Integer)targetColumnNameMap.get("TYPE_NO");
						psIndexRealID = (Integer)targetColumnNameMap.get("REAL_ID");

						// First REAL_ID to hand out. It grows by one per row across all archives
						// of the table.
						nextId = getNextId(connection, targetTableName, "REAL_ID");
					}

					objectInputStream = getObjectInputStreamFromTableArchive( tableArchiveInfo );
					int numBatchStatements = 0;
					for (int archiveRecordIndex = 0; archiveRecordIndex < archiveRecordCount; archiveRecordIndex++) {
						row++;
						logRecord(row);

						Object data = null;
						Integer psIndex=null;
						int columnIndex=0;
						// Every source column is read, including those with no parameter, so the
						// stream stays positioned at the next column.
						for (ColumnDefinition srcColumnDefinition : srcTableDefinition.getColumnDefinitions()) {
                            String columnName = srcColumnDefinition.getColumnName().toUpperCase(Locale.US);
		                    // VALUE_TXT is inserted instead into LARGE_VALUE_TXT
		                    toColumnDefinition = (columnIndexValueTxt == columnIndex++ )?toColumnDefinitionLargeValueTxt:toColumnDefinitionsMap.get(columnName);
							data = readColumnDataFromObjectInput(srcColumnDefinition, objectInputStream);
							psIndex = (Integer)targetColumnNameMap.get(columnName);
							if (null != psIndex) {
								logData(columnName, data);
								setPreparedStatementParameter(preparedStatement, psIndex.intValue(), toColumnDefinition, data);
							}
						}

						// Set after the column loop, so the fixed TYPE_NO replaces any source
						// value bound to the same parameter.
						if (null != psIndexTypeNo)
							preparedStatement.setInt(psIndexTypeNo.intValue(), TYPE_NO);

						// REAL_ID is likewise overwritten with a fresh ID, so the source IDs are
						// not inserted.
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

						if (0 < numBatchStatements) {
							numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
						}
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

		// The count is filed under the target table, not under the imported source table.
		importSummary.putTableRecordCount(targetTableName, numInsertedRows);

		return numInsertedRows;
	}

}
