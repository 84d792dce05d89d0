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
 * Custom table importer for the SAS_WF_STATUS_ATTRIBUTES table.
 * 
 */
public class TableImporterSASWFStatusAttributes extends AbstractTableImporter {

	/**
	 * The listed order fixes the prepared statement parameter indexes, 1 for STATUS_ID through 4
	 * for TYPE_NO; the map built below depends on it.
	 */
	private static final String[] TARGET_COLUMN_NAMES = { "STATUS_ID", "VALUE_TXT", "NAME_NM", "TYPE_NO" };
	/**
	 * Written to TYPE_NO for every row from this table, so attribute rows stay distinguishable
	 * from metadata rows in the shared target table.
	 */
	private static final int TYPE_NO = 1;

	@Override
	public long processTable(Connection connection, ZipFile zipFile, ZipEntry zipEntry, ImportSummary importSummary) throws DbException {
		
        long numInsertedRows = 0;
		ObjectInput objectInput = null;
        String tableName = null;
		try {
			objectInput = newObjectInput(zipFile, zipEntry);
			
			TableDefinition tableDefinition = getTableDefinition(objectInput, false);
			
			tableName = tableDefinition.getTableName();
			
			// The source table name is compared case-insensitively, and any other table is
			// rejected before a row is read.
			if (!"SAS_WF_STATUS_ATTRIBUTES".equalsIgnoreCase(tableName)) {
				throw new DbException("The " + TableImporterSASWFStatusAttributes.class.getName() + " can not be used to process data from the '" + tableName + "' table.");
			}

			numInsertedRows = insertRecords(objectInput, connection, tableDefinition);
			
			// The count is recorded under the source table name, even though the rows land in
			// SAS_WF_STATUS_ATTRIBUTE.
			importSummary.putTableRecordCount(tableName, numInsertedRows);
			
		} finally {
			
			// Runs even when the table check or an insert throws, so the stream is always closed.
			closeObjectInput(objectInput);
			
		}
		
		return numInsertedRows;
		
	}

	/**
	 * Inserts records from the provided table definition.
	 * @param objectInput Source {@link ObjectInput}.
	 * @param connection Destination {@link Connection}.
	 * @param srcTableDefinition The source {@link TableDefinition}.
	 */
	private int insertRecords(ObjectInput objectInput, Connection connection, TableDefinition srcTableDefinition) throws DbException {
		
		int numInsertedRows = 0;
		int numRecords = srcTableDefinition.getRecordCount();

		// With no records, no statement is prepared and zero is returned.
		if (0 < numRecords) {

			PreparedStatement preparedStatement = null;

			// Used in exception handling to build a meaningful message that describes the table that could not be imported.
			String targetTableName = null;

			try {
				
				ImportProfile importProfile = getImportProfile();
				
				// The target is the singular SAS_WF_STATUS_ATTRIBUTE definition, not the source
				// table name.
				TableDefinition targetTableDefinition = importProfile.getTableDefinition("SAS_WF_STATUS_ATTRIBUTE");
					
				targetTableName = targetTableDefinition.getTableName();

				List<String> targetColumnNames = Arrays.asList(TARGET_COLUMN_NAMES);
				Map<String, ColumnDefinition> toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();

				preparedStatement = connection.prepareStatement(getSQLPreparedStatementForTableDefinition(targetTableDefinition, targetColumnNames));
				
				// Build a map of column names to prepared statement parameter index.
				ColumnDefinition toColumnDefinition = null;
				int numColumns = targetColumnNames.size();
				Map<String, Integer> targetColumnNameMap = new HashMap<String, Integer>(numColumns);
				for (int columnIndex = 0; columnIndex < numColumns; columnIndex++) {
					// Indexes are one-based, so STATUS_ID maps to 1 and TYPE_NO to 4.
					targetColumnNameMap.put(targetColumnNames.get(columnIndex).toUpperCase(Locale.US), columnIndex + 1);
				}
				
				String columnName = null;
				Object data = null;
				
				// Each record.

				for (int recordIndex = 1; recordIndex <= numRecords; recordIndex++) {
					
					logRecord(recordIndex);
					
					// Each column.

					for (ColumnDefinition srcColumnDefinition : srcTableDefinition.getColumnDefinitions()) {

						columnName = srcColumnDefinition.getColumnName();
						// May be null for a source column the target lacks; it is only used when a
						// parameter index is found.
						toColumnDefinition = toColumnDefinitionsMap.get(columnName.toUpperCase(Locale.US));
						
						// Reads and returns column data from the object input stream. 

						data = readColumnDataFromObjectInput(srcColumnDefinition, objectInput);
						
				        // Get the prepared statement parameter index associated with the column name.
						
						Integer psIndex = targetColumnNameMap.get(columnName.toUpperCase(Locale.US));
			            // Source columns not in the target list are skipped after being read.
			            if (null != psIndex) {
							// Log the column data.
			            	logData(columnName, data);
			            	setPreparedStatementParameter(preparedStatement, psIndex, toColumnDefinition, data);
			            } 
						
					}

					// Not present in the source table but required by the target table.
					Integer psIndex = targetColumnNameMap.get("TYPE_NO");
			        if (null != psIndex) {
						// Set after the column loop, so this constant wins over any TYPE_NO value
						// in the source.
						preparedStatement.setInt(psIndex, TYPE_NO);
		            } 
			        
					// One update runs per record; a SQLException stops the import partway through.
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
		// True when the source schema is older than 6.0.0.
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
