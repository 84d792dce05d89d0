/*
 * Imports one source table's archived records into SAS_WF_POLICY_ATTRIBUTE and stamps each row it
 * inserts itself with a TYPE_NO of 3. processTable uses insertRecords for sources older than
 * VERSION_6_0_0 and the inherited import otherwise, then updates the workflow key values for
 * REAL_ID. insertRecords builds its parameter map, prepared insert and REAL_ID counter while
 * opening chunk 0 and reuses them for later chunks. It also sends inserts in batches of
 * getNumStatementsPerBatch.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TableImporterSASWFPolicyStrEventAttr extends
		WorkFlowKeyGenDefaultTableImporter {
	
	/**
	 * The list order defines the 1-based parameter positions (REAL_ID 1, TYPE_NO 5) and the column
	 * list of the generated insert.
	 */
	private static final String[] TARGET_COLUMN_NAMES = new String[] {
		"REAL_ID", "POLICY_ID", "VALUE_TXT", "NAME_NM",	"TYPE_NO" 
	};
	
	/**
	 * Written into TYPE_NO on every row that insertRecords inserts.
	 */
	private static final int TYPE_NO = 3;

	@Override
	public long processTable(String tableName,
			ImportSummary importSummary) throws DbException {
		// Get records.
		long numInsertedRows = 0;
		ImportProfile importProfile = getImportProfile();
		UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();
		// Versions equal to or above VERSION_6_0_0 fall through to the inherited import.
		if (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_6_0_0) < 0) { //9.3
			numInsertedRows = insertRecords(tableName,importSummary);
		} else {
			numInsertedRows = super.processTable(tableName,importSummary);
		}
		
		// Update generated keys values. 
		Connection connection = null;
		// The key update uses its own connection, which the finally closes even on failure.
		try {
			connection = getConnection();
        	updateWorkflowKeyGenValues(connection, "sasapp/wfpolicyattr", "SAS_WF_POLICY_ATTRIBUTE", "REAL_ID");
		} finally {
			SQLUtil.closeConnection(connection);
		}
		
		return numInsertedRows;
	}
	
	private long insertRecords(String tableName,
			ImportSummary importSummary) throws DbException {
		// Throws unless the table is SAS_WF_POLICY_STR_EVENT_ATTR.
		verifyImporterSupportsTable("SAS_WF_POLICY_STR_EVENT_ATTR", tableName);
		long numInsertedRows = 0;		
		String targetTableName = tableName; // will change when Target Table Definition is determined.
		
		PreparedStatement preparedStatement = null;
		boolean isAutoIncrementIdentity = false;
		TableArchiveInfo tableArchiveInfo = null;
		Connection connection = null;
		try {
			// Determine the Source and Target Table Definitions.
			ImportProfile importProfile = getImportProfile();
			UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();
			boolean isSourceSchemaVersionBefore94 = sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_6_0_0) < 0; //9.3
			ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();
			List<String> targetColumnNames = Arrays.asList(TARGET_COLUMN_NAMES);
			TableDefinition srcTableDefinition = null;
			TableDefinition targetTableDefinition = null;
			Map<String,ColumnDefinition> toColumnDefinitionsMap = null;
			long row = 0;
			int batchSize = getNumStatementsPerBatch();
			// Starts empty and is filled only when chunk 0 is opened, so no source column can
			// match before then.
			Map<String,Integer> targetColumnNameMap = Collections.emptyMap();
			// Set from the map in the chunk-0 block; it stays null until that block runs.
			Integer realIdTargetColumnIndex = null;

			// Records are written to the SAS_WF_POLICY_ATTRIBUTE table.
			targetTableDefinition = importProfile.getTableDefinition("SAS_WF_POLICY_ATTRIBUTE");
			// SQL errors and the summary count are reported under this target name from here on.
			targetTableName = targetTableDefinition.getTableName();

			// Placeholder until chunk 0 seeds it from getNextId.
			long nextId = -1;

			for (TableArchiveInfo nextTableArchiveInfo : zipStrategy.getTableArchiveList(tableName)) {
				tableArchiveInfo = nextTableArchiveInfo;
				long archiveRecordCount = tableArchiveInfo.getRecordCount();
				if (0 < archiveRecordCount) {
					zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
					ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();
					// Everything the record loop depends on is created only here, so later chunks
					// work only if chunk 0 was processed first.
					if (0 == tableArchiveInfo.getIndex()) {
						srcTableDefinition = getTableDefinition(objectInputStream,false);
						connection = getConnection();
						// The returned flag decides whether the finally switches identity insert
						// back off.
						isAutoIncrementIdentity = setIdentityInsertOn(connection,targetTableName,true);
						preparedStatement = connection.prepareStatement(getSQLPreparedStatementForTableDefinition(targetTableDefinition,targetColumnNames));
						// Determine the Target Columns that will receive data from the Source Columns.
						toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();
						int numColumns = targetColumnNames.size();
						targetColumnNameMap = new HashMap<String,Integer>(numColumns);
						// Statement parameters are 1-based.
						for (int i = 0; i < numColumns; i++) {
							// Upper-casing with Locale.US makes the keys match the upper-cased
							// source names looked up below; VALUE_TXT, for example, maps to 3.
							targetColumnNameMap.put(targetColumnNames.get(i).toUpperCase(Locale.US),i+1);
						}
						realIdTargetColumnIndex = targetColumnNameMap.get("REAL_ID");
						nextId = getNextId(connection,targetTableName,"REAL_ID");
					}
					objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);
					int numBatchStatements = 0;
				    for (int archiveRecordIndex = 0; archiveRecordIndex < archiveRecordCount; archiveRecordIndex++) {
				    	row++;
						logRecord(row);					    
					    // All source columns are read in order, including those not imported, so
					    // that the stream stays aligned with the next column and the next record.
					    for (ColumnDefinition srcColumnDefinition : srcTableDefinition.getColumnDefinitions()) {
					    	String columnName = srcColumnDefinition.getColumnName();
					    	ColumnDefinition toColumnDefinition = toColumnDefinitionsMap.get(columnName.toUpperCase(Locale.US));
					    	Object data = readColumnDataFromObjectInput(srcColumnDefinition,objectInputStream);
					    	Integer psIndex = targetColumnNameMap.get(columnName.toUpperCase(Locale.US));
							if (null != psIndex) {
								logData(columnName, data);
								setPreparedStatementParameter(preparedStatement,psIndex, toColumnDefinition, data);								
						    }
					    }
					    Integer psIndex = targetColumnNameMap.get("TYPE_NO");
					    if (null != psIndex) {
					    	preparedStatement.setInt(psIndex,TYPE_NO);
					    }
					    // This is true on every call, because processTable calls this method only
					    // for older sources. The counter overrides any source REAL_ID: starting at
					    // 7, a chunk of three records gets 7, 8 and 9.
					    if (isSourceSchemaVersionBefore94) {
						    preparedStatement.setLong(realIdTargetColumnIndex.intValue(),nextId++);					    	
					    }
					    
					    if (isOKToBatchPreparedStatement()) {
					    	preparedStatement.addBatch();
					    	numBatchStatements++;
					    	
					    	// A batch size of 100 with 150 records sends one batch after record
					    	// 100 and the remaining 50 after the loop.
					    	if (numBatchStatements == batchSize) {
					    		numInsertedRows += executeBatchUpdate(preparedStatement,targetTableDefinition);
					    		numBatchStatements = 0;
					    	}
					    } 
					}
					// Sends any partial batch before the chunk is closed.
					if (0 < numBatchStatements) {
						numInsertedRows += executeBatchUpdate(preparedStatement,targetTableDefinition);
					}
					
					// Each chunk is closed after reading; the finally handles one left open by an
					// exception.
					CloseUtil.close(tableArchiveInfo);
				}
			}		
		} catch (SQLException e) {
			throw newSQLDbExceptionForTable(e,targetTableName);
		} finally {
			SQLUtil.closeStatement(preparedStatement);
			CloseUtil.close(tableArchiveInfo);
			if (isAutoIncrementIdentity) {
				setIdentityInsertOn(connection,targetTableName,false);
			}
			SQLUtil.closeConnection(connection);
		}

		// The count is stored under SAS_WF_POLICY_ATTRIBUTE's name.
		importSummary.putTableRecordCount(targetTableName,numInsertedRows);		

		
		return numInsertedRows;
	}
	
}
