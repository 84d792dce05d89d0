/*
 * Imports one source table's archived records into the SAS_WF_POLICY_ATTRIBUTE table and stamps
 * every row it inserts itself with a TYPE_NO of 4. processTable chooses the path by source schema
 * version: older sources go through insertRecords, and newer ones through the inherited
 * processTable. Both paths end with updateWorkflowKeyGenValues for REAL_ID. insertRecords streams
 * the table's archive chunks, builds one prepared insert while opening chunk 0 and reuses it for
 * later chunks, and assigns REAL_ID from a counter seeded by getNextId.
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

public class TableImporterSASWFPolicyLpEventAttr extends
		WorkFlowKeyGenDefaultTableImporter {
	
	/**
	 * The order fixes the 1-based statement parameter positions, so REAL_ID is 1 and TYPE_NO is 5.
	 * The same list is passed when the insert SQL is built, which keeps the parameter positions
	 * and the SQL in step.
	 */
	private static final String[] TARGET_COLUMN_NAMES = new String[] {
		"REAL_ID", "POLICY_ID", "VALUE_TXT", "NAME_NM",	"TYPE_NO" 
	};
	
	/**
	 * Written into TYPE_NO on every row that insertRecords inserts, whatever the source record
	 * holds.
	 */
	private static final int TYPE_NO = 4;

	@Override
	public long processTable(String tableName,
			ImportSummary importSummary) throws DbException {
		// Get records.
		long numInsertedRows = 0;
		ImportProfile importProfile = getImportProfile();
		UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();
		// Sources older than VERSION_6_0_0 need the conversion in insertRecords. Equal or newer
		// versions use the inherited import unchanged.
		if (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_6_0_0) < 0) { //9.3
			numInsertedRows = insertRecords(tableName,importSummary);
		} else {
			numInsertedRows = super.processTable(tableName,importSummary);
		}
		
		// Update generated keys values. 
		Connection connection = null;
		// This runs on both paths, on a connection separate from the import's, and the finally
		// closes that connection even if the update throws.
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
		// Fails before any work if the caller passes a table other than
		// SAS_WF_POLICY_LP_EVENT_ATTR.
		verifyImporterSupportsTable("SAS_WF_POLICY_LP_EVENT_ATTR", tableName);
		long numInsertedRows = 0;		
		String targetTableName = tableName; // will change when Target Table Definition is determined.
		
		PreparedStatement preparedStatement = null;
		boolean isAutoIncrementIdentity = false;
		TableArchiveInfo tableArchiveInfo = null;
		Connection connection = null;
		try {
			List<String> targetColumnNames = Arrays.asList(TARGET_COLUMN_NAMES);
			int numColumns = targetColumnNames.size();
			// Keys are upper-cased with Locale.US so they match the upper-cased source column
			// names looked up below. Each value is the 1-based parameter index, so POLICY_ID maps
			// to 2.
			Map<String,Integer> targetColumnNameMap = new HashMap<String,Integer>(numColumns);
			for (int i = 0; i < numColumns; i++) {
				targetColumnNameMap.put(targetColumnNames.get(i).toUpperCase(Locale.US),i+1);
			}
			Integer typeNoTargetColumnIndex = targetColumnNameMap.get("TYPE_NO");
			
			// Determine the Source and Target Table Definitions.
			ImportProfile importProfile = getImportProfile();
			UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();
			boolean isSourceSchemaVersionBefore94 = sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_6_0_0) < 0; //9.3
			ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();
			TableDefinition srcTableDefinition = null;
			TableDefinition targetTableDefinition = null;
			Map<String,ColumnDefinition> toColumnDefinitionsMap = null;
			long row = 0;
			int batchSize = getNumStatementsPerBatch();

			// Records are written to the SAS_WF_POLICY_ATTRIBUTE table.
			targetTableDefinition = importProfile.getTableDefinition("SAS_WF_POLICY_ATTRIBUTE");
			// From here on, SQL errors and the summary count are reported under the target table's
			// name instead of the source name.
			targetTableName = targetTableDefinition.getTableName();

			// Placeholder only; the counter is seeded from getNextId when chunk 0 is opened.
			long nextId = -1;

			for (TableArchiveInfo nextTableArchiveInfo : zipStrategy.getTableArchiveList(tableName)) {
				tableArchiveInfo = nextTableArchiveInfo;
				long archiveRecordCount = tableArchiveInfo.getRecordCount();
				if (0 < archiveRecordCount) {
					zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
					ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();
					// The source column layout, connection, identity-insert setting, statement and
					// REAL_ID counter are set up only on chunk 0 and shared by later chunks, so
					// chunk 0 has to be processed first.
					if (0 == tableArchiveInfo.getIndex()) {
						srcTableDefinition = getTableDefinition(objectInputStream,false);
						connection = getConnection();
						// The returned flag records whether identity insert was switched on, so
						// the finally switches it off only in that case.
						isAutoIncrementIdentity = setIdentityInsertOn(connection,targetTableName,true);
						preparedStatement = connection.prepareStatement(getSQLPreparedStatementForTableDefinition(targetTableDefinition,targetColumnNames));
						// Determine the Target Columns that will receive data from the Source Columns.
						toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();
						nextId = getNextId(connection,targetTableName,"REAL_ID");
					}
					objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);
					int numBatchStatements = 0;
				    for (int archiveRecordIndex = 0; archiveRecordIndex < archiveRecordCount; archiveRecordIndex++) {
				    	row++;
						logRecord(row);					    
					    // Every source column is read, mapped or not, because the values sit in
					    // sequence in the stream. Skipping one would shift every following column
					    // onto the wrong data.
					    for (ColumnDefinition srcColumnDefinition : srcTableDefinition.getColumnDefinitions()) {
					    	String columnName = srcColumnDefinition.getColumnName().toUpperCase(Locale.US);
					    	ColumnDefinition toColumnDefinition = toColumnDefinitionsMap.get(columnName);
					    	Object data = readColumnDataFromObjectInput(srcColumnDefinition,objectInputStream);
					    	Integer psIndex = targetColumnNameMap.get(columnName);
							// Source columns that are not in TARGET_COLUMN_NAMES are read and then
							// dropped.
							if (null != psIndex) {
								logData(columnName, data);
								setPreparedStatementParameter(preparedStatement,psIndex, toColumnDefinition, data);								
						    }
					    }
					    if (null != typeNoTargetColumnIndex) {
					    	preparedStatement.setInt(typeNoTargetColumnIndex,TYPE_NO);
					    }
					    // processTable calls this method only for sources older than
					    // VERSION_6_0_0, so this is true here. The counter overwrites any REAL_ID
					    // copied from the source: if it starts at 101, three records get 101, 102
					    // and 103, and counting continues across chunks.
					    if (isSourceSchemaVersionBefore94) {
					    	Integer index = targetColumnNameMap.get("REAL_ID");
						    preparedStatement.setLong(index,nextId++);					    	
					    }
					    
					    if (isOKToBatchPreparedStatement()) {
					    	preparedStatement.addBatch();
					    	numBatchStatements++;
					    	
					    	// With a batch size of 100 and 250 records in a chunk, batches run
					    	// after records 100 and 200, and the flush below sends the last 50.
					    	if (numBatchStatements == batchSize) {
					    		numInsertedRows += executeBatchUpdate(preparedStatement,targetTableDefinition);
					    		numBatchStatements = 0;
					    	}
					    } 
					}
					// Sends the partial batch at the end of each chunk, so pending rows are
					// executed before the next chunk is opened.
					if (0 < numBatchStatements) {
						numInsertedRows += executeBatchUpdate(preparedStatement,targetTableDefinition);
					}
					
					// Closes each chunk once it has been read; the finally covers a chunk left
					// open when an exception is thrown.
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

		// The count is recorded under SAS_WF_POLICY_ATTRIBUTE's name, not under the source table
		// name.
		importSummary.putTableRecordCount(targetTableName,numInsertedRows);		
		
		return numInsertedRows;
	}
	
}
