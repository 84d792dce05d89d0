/*
 * Imports one source table's archived records into SAS_WF_POLICY_ATTRIBUTE, moving the source text
 * value into the target's large text column and stamping each row it inserts itself with a TYPE_NO
 * of 2. processTable runs insertRecords for sources older than VERSION_6_0_0 and the inherited
 * import otherwise, then updates the workflow key values for REAL_ID on a separate connection.
 * insertRecords prepares one insert while opening chunk 0, reuses it for every later chunk and
 * numbers REAL_ID from getNextId. It releases the statement, archive, identity-insert setting and
 * connection in finally.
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

public class TableImporterSASWFPolicyMetadata extends
		WorkFlowKeyGenDefaultTableImporter {
	
	/**
	 * The position in this list is the 1-based insert parameter index, so LARGE_VALUE_TXT is
	 * parameter 3. The list also drives the generated SQL.
	 */
	private static final String[] TARGET_COLUMN_NAMES = new String[] {
		"REAL_ID", "POLICY_ID", "LARGE_VALUE_TXT", "NAME_NM",	"TYPE_NO" 
	};
	
	/**
	 * Every row inserted by insertRecords gets this value in TYPE_NO, regardless of the source
	 * data.
	 */
	private static final int TYPE_NO = 2;
	

	@Override
	public long processTable(String tableName,
			ImportSummary importSummary) throws DbException {
		// Get records.
		long numInsertedRows = 0;
		ImportProfile importProfile = getImportProfile();
		UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();
		// Only sources below VERSION_6_0_0 take the custom insertRecords path.
		if (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_6_0_0) < 0) { //9.3
			numInsertedRows = insertRecords(tableName,importSummary);
		} else {
			numInsertedRows = super.processTable(tableName,importSummary);
		}
		
		// Update generated keys values. 
		Connection connection = null;
		// The finally closes this connection even when the key update fails.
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
		// Rejects any table other than SAS_WF_POLICY_METADATA before anything is read.
		verifyImporterSupportsTable("SAS_WF_POLICY_METADATA", tableName);
		long numInsertedRows = 0;		
		String targetTableName = tableName; // will change when Target Table Definition is determined.
		
		PreparedStatement preparedStatement = null;
		boolean isAutoIncrementIdentity = false;
		TableArchiveInfo tableArchiveInfo = null;
		Connection connection = null;
		try {
			// Note: source VALUE_TXT is written to target LARGE_VALUE_TXT
			List<String> targetColumnNames = Arrays.asList(TARGET_COLUMN_NAMES);
			int numColumns = targetColumnNames.size();
			Map<String,Integer> targetColumnNameMap = new HashMap<String,Integer>(numColumns);
			for (int i = 0; i < numColumns; i++) {
				String columnName = targetColumnNames.get(i).toUpperCase(Locale.US); 
				// LARGE_VALUE_TXT's slot is stored under the key VALUE_TXT, so a source column
				// named VALUE_TXT lands at parameter 3. LARGE_VALUE_TXT itself gets no key, so a
				// source column with that name would be read and dropped.
				if ("LARGE_VALUE_TXT".equalsIgnoreCase(columnName)) {
					targetColumnNameMap.put("VALUE_TXT",i+1);
				} else {
					targetColumnNameMap.put(targetColumnNames.get(i).toUpperCase(Locale.US),i+1);
				}
			}
			// Looked up once and used to overwrite parameter 1 on every record. It is never null
			// because REAL_ID is in TARGET_COLUMN_NAMES.
			Integer realIdTargetColumnIndex = targetColumnNameMap.get("REAL_ID");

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
			// Errors and the summary count use this target name from here on.
			targetTableName = targetTableDefinition.getTableName();
			
			// Stays at -1 until chunk 0 seeds it from getNextId.
			long nextId = -1;

			for (TableArchiveInfo nextTableArchiveInfo : zipStrategy.getTableArchiveList(tableName)) {
				tableArchiveInfo = nextTableArchiveInfo;
				long archiveRecordCount = tableArchiveInfo.getRecordCount();
				if (0 < archiveRecordCount) {
					zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
					ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();					
					
					// The statement, column maps and REAL_ID counter exist only after chunk 0 has
					// been opened. Later chunks reuse them, which relies on chunk 0 coming first
					// in the list.
					if (0 == tableArchiveInfo.getIndex()) {
						// Determine Source Data Columns from 1st table chunk only.
						srcTableDefinition = getTableDefinition(objectInputStream,false);
						connection = getConnection();
						// Identity insert is turned back off in finally only if this call reports
						// that it turned it on.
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
						
					    // Each source column must be read even if it is not imported, because the
					    // stream is positional and skipping a value would misalign the rest of the
					    // record.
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
					    // This is true on every call, since processTable calls this method only
					    // for older sources. The counter replaces any source REAL_ID: starting at
					    // 50, two chunks of two records each get 50 to 53.
					    if (isSourceSchemaVersionBefore94) {
						    preparedStatement.setLong(realIdTargetColumnIndex.intValue(),nextId++);					    	
					    }
					    if (isOKToBatchPreparedStatement()) {
					    	preparedStatement.addBatch();
					    	numBatchStatements++;
					    	
					    	// With a batch size of 100, a chunk of 230 records runs batches at 100
					    	// and 200; the remaining 30 go out in the flush after the loop.
					    	if (numBatchStatements == batchSize) {
					    		numInsertedRows += executeBatchUpdate(preparedStatement,targetTableDefinition);						    		
					    		numBatchStatements = 0;
					    	}
					    } 
					   
					}
					// Flushes what is left of the batch before the chunk is closed.
					if (0 < numBatchStatements) {
						numInsertedRows += executeBatchUpdate(preparedStatement,targetTableDefinition);
					}
					
					// Closed per chunk; the finally also closes whichever chunk was current if an
					// exception was thrown.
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

		// Rows from this source are counted under SAS_WF_POLICY_ATTRIBUTE's name.
		importSummary.putTableRecordCount(targetTableName,numInsertedRows);		
		
		return numInsertedRows;
	}
	
}
