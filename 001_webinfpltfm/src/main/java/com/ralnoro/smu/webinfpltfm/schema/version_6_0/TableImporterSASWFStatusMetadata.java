package com.ralnoro.smu.webinfpltfm.schema.version_6_0;

import com.ralnoro.smu.webinfpltfm.AbstractTableImporter;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportProfile;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;

import java.io.ObjectInput;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Custom table importer for the SAS_WF_STATUS_METADATA table.
 * 
 */
public class TableImporterSASWFStatusMetadata extends AbstractTableImporter {

	/**
	 * The order fixes parameter indexes 1 to 4; LARGE_VALUE_TXT at index 2 is filled from the
	 * source VALUE_TXT column.
	 */
	private static final String[] TARGET_COLUMN_NAMES = { "STATUS_ID", "LARGE_VALUE_TXT", "NAME_NM", "TYPE_NO" };
	/**
	 * Marks rows that came from the metadata table in the shared target table, where attribute
	 * rows carry 1.
	 */
	private static final int TYPE_NO = 2;

	@Override
	public long processTable(Connection connection, ZipFile zipFile, ZipEntry zipEntry, ImportSummary importSummary) throws DbException {
		
        long numInsertedRows = 0;
		ObjectInput objectInput = null;
        String tableName = null;
		try {
			objectInput = newObjectInput(zipFile, zipEntry);
			
			TableDefinition tableDefinition = getTableDefinition(objectInput, false);
			
			tableName = tableDefinition.getTableName();
			
			// Only the SAS_WF_STATUS_METADATA source is accepted, compared case-insensitively.
			if (!"SAS_WF_STATUS_METADATA".equalsIgnoreCase(tableName)) {
				throw new DbException("The " + TableImporterSASWFStatusMetadata.class.getName() + " can not be used to process data from the '" + tableName + "' table.");
			}

			numInsertedRows = insertRecords(objectInput, connection, tableDefinition);
			
			// Recorded under the source table name although the rows go into
			// SAS_WF_STATUS_ATTRIBUTE.
			importSummary.putTableRecordCount(tableName, numInsertedRows);
			
		} finally {
			
			// Runs on every path, including a rejected table name or a failed insert.
			closeObjectInput(objectInput);
			
		}
		
		return numInsertedRows;
		
	}

	/**
	 * Inserts records from the provided table definition into the SAS_WF_STATUS_ATTRIBUTE destination table.
	 * @param objectInput Source {@link ObjectInput}.
	 * @param connection Destination {@link Connection}.
	 * @param srcTableDefinition The source {@link TableDefinition}.
	 */
	private int insertRecords(ObjectInput objectInput, Connection connection, TableDefinition srcTableDefinition) throws DbException {
		
		int numInsertedRows = 0;
		int numRecords = srcTableDefinition.getRecordCount();

		// An empty source table prepares no statement and returns zero.
		if (0 < numRecords) {

			PreparedStatement preparedStatement = null;

			// Used in exception handling to build a meaningful message that describes the table that could not be imported.
			String targetTableName = null;

			try {
				
				ImportProfile importProfile = getImportProfile();
				
				// NOTE the use of the STATUS_ATTRIBUTE table definition!
				TableDefinition targetTableDefinition = importProfile.getTableDefinition("SAS_WF_STATUS_ATTRIBUTE");

				// Kept for the error message, so a failure names the target table rather than the
				// source.
				targetTableName = targetTableDefinition.getTableName();

				List<String> targetColumnNames = Arrays.asList(TARGET_COLUMN_NAMES);
				Map<String, ColumnDefinition> toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();

				preparedStatement = connection.prepareStatement(getSQLPreparedStatementForTableDefinition(targetTableDefinition, targetColumnNames));
				
				// Build a map of column names to prepared statement parameter index.
				ColumnDefinition toColumnDefinition = null;
				int numColumns = targetColumnNames.size();
				Map<String, Integer> targetColumnNameMap = new HashMap<String, Integer>(numColumns);
				for (int columnIndex = 0; columnIndex < numColumns; columnIndex++) {
					String targetColumnName = targetColumnNames.get(columnIndex).toUpperCase(Locale.US);
					// No LARGE_VALUE_TXT key is stored, so lookups by source column name must use
					// VALUE_TXT to reach index 2.
					if ("LARGE_VALUE_TXT".equalsIgnoreCase(targetColumnName)) {
						// The source table holds this value in VALUE_TXT, so map VALUE_TXT to the LARGE_VALUE_TXT parameter index.
						targetColumnNameMap.put(new String("VALUE_TXT"), columnIndex + 1);
					} else {
						// STATUS_ID maps to 1, NAME_NM to 3 and TYPE_NO to 4.
						targetColumnNameMap.put(targetColumnNames.get(columnIndex).toUpperCase(Locale.US), columnIndex + 1);
					}
				}
				
				String columnName = null;
				Object data = null;
				
				// Each record.

				for (int recordIndex = 1; recordIndex <= numRecords; recordIndex++) {
					
					logRecord(recordIndex);
					
					// Each column.

					for (ColumnDefinition srcColumnDefinition : srcTableDefinition.getColumnDefinitions()) {

						columnName = srcColumnDefinition.getColumnName();
						// This branch and the VALUE_TXT key above must stay paired: one supplies
						// the column type, the other the parameter index.
						if ("VALUE_TXT".equalsIgnoreCase(columnName)) {
							// The source VALUE_TXT column is stored in the target LARGE_VALUE_TXT column.
							toColumnDefinition = toColumnDefinitionsMap.get("LARGE_VALUE_TXT".toUpperCase(Locale.US));
						} else {
							toColumnDefinition = toColumnDefinitionsMap.get(columnName.toUpperCase(Locale.US));
						}
						
						// Reads and returns column data from the object input stream. 

						data = readColumnDataFromObjectInput(srcColumnDefinition, objectInput);
						
				        // Get the prepared statement parameter index associated with the column name.
						
						Integer psIndex = targetColumnNameMap.get(columnName.toUpperCase(Locale.US));
			            // Source columns with no target parameter are dropped after being read.
			            if (null != psIndex) {
							// Log the column data.
			            	logData(columnName, data);
			            	setPreparedStatementParameter(preparedStatement, psIndex, toColumnDefinition, data);
			            } 
						
					}

					// Not present in the source table but required by the target table.
					Integer psIndex = targetColumnNameMap.get("TYPE_NO");
			        if (null != psIndex) {
						// Set after the columns, so every row from this table gets type 2 whatever
						// the source holds.
						preparedStatement.setInt(psIndex, TYPE_NO);
		            } 
			        
					// Inserts one row per record; an error ends the import with the earlier rows
					// already executed.
					numInsertedRows += executeUpdate(preparedStatement, targetTableDefinition);
					
				}

			} catch (SQLException e) {
				
				// Map a SQLException to a DbException and include a detail message about where the import failed (i.e. what database table).
				throw newSQLDbExceptionForTable(e, targetTableName);
				
			} finally {

				closeStatement(preparedStatement);
				
			}
			
		}
		
		return numInsertedRows;
	}

	@Override
	public void resetIdentityID(Connection connection, TableDefinition tableDefinition) throws DbException {
		ImportProfile importProfile = getImportProfile();
		// For a source older than 6.0.0, the identity is reset on SAS_WF_STATUS_ATTRIBUTE instead
		// of the given definition.
		if (WIPDbSchemaVersions.VERSION_6_0_0.compareTo(importProfile.getSourceSchemaVersion()) > 0) {
			// If the source database schema version is below 6.0.0 then the SAS_WF_STATUS_ATTRIBUTES table was merged with
			// the SAS_WF_STATUS_METADATA table and this logic reset the identity id for the merged table definition.
			TableDefinition targetTableDefinition = importProfile.getTableDefinition("SAS_WF_STATUS_ATTRIBUTE");
			super.resetIdentityID(connection, targetTableDefinition);
		} else {
			super.resetIdentityID(connection, tableDefinition);
		}
	}

}
