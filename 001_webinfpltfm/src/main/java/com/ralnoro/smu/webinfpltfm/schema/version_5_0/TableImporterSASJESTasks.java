package com.ralnoro.smu.webinfpltfm.schema.version_5_0;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.DbVendor;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableArchiveInfo;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;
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

/**
 * Imports SAS_JES_TASKS rows from one or more archive parts into the target table, inserting them
 * in JDBC batches. The source table definition may have its column renamed for Oracle sources.
 */
public class TableImporterSASJESTasks extends AbstractTableImporter {
	
	public static final String TABLE_NAME = "SAS_JES_TASKS";
	private static final String COLUMN_NAME_PROMPT_VALUES_TXT = "PROMPT_VALUES_TXT";
	private static final String COLUMN_NAME_PROMPT_VALUES_TX = "PROMPT_VALUES_TX";
	

	/* (non-Javadoc)
	 * @see com.ralnoro.smu.webinfpltfm.wip.AbstractTableImporter#processTable(java.lang.String, com.ralnoro.smu.webinfpltfm.ImportSummary)
	 */
	@Override
	public long processTable(String providedTableName, ImportSummary importSummary) throws DbException {
		// Ensure that this table class is used to process only its supported table.
		verifyImporterSupportsTable(TABLE_NAME, providedTableName);

		// Counts rows reported by executed batches, not rows read. This total is what goes into
		// the import summary.
		long totalRows = 0L;
		// Replaced by the target's own table name once the first archive part is read. Until then,
		// errors and the summary use the provided name.
		String tableName = providedTableName;

		PreparedStatement ps = null;
		boolean doTurnIdentityInsertOff = false;
		TableArchiveInfo tableArchiveInfo = null;
		Connection conn = null;

		try {
			ImportProfile importProfile = getImportProfile();
			ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();

			// The source and target table definitions.
			TableDefinition tableDefFrom = null;
			TableDefinition tableDefTo = null;
			
			Map<String, ColumnDefinition> columnDefinitionsMap = null;
			
			long row = 0;
			int numStatementsPerBatch = getNumStatementsPerBatch();
			// Starts empty so that no lookup fails before the first archive part sets it up.
			Map<String, Integer> mapColNamesToPreparedStatementParamIndices = Collections.emptyMap();
			List<DataAdapterInterface> dataHandlers = Collections.emptyList();
			// Get the table archive info for each archive containing the table. There may be many.
			List<TableArchiveInfo> tableArchiveInfoForTables = zipStrategy.getTableArchiveList(providedTableName);
			for (TableArchiveInfo tableArchiveInfoForTable : tableArchiveInfoForTables) {
				tableArchiveInfo = tableArchiveInfoForTable;
				// Ensure that this table archive does contain records for the table.
				long expectedRecordCount = tableArchiveInfo.getRecordCount();
				// Parts with no records are skipped without opening a stream, but each one is
				// still closed below.
				if (0 < expectedRecordCount) {
					// Get the object input stream for the archive and its table description.
					zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
					ObjectInputStream ois = tableArchiveInfo.getObjectInputStream();

					// If this is the first table archive for the table, get the table's
					// definition from the stream.
					if (0 == tableArchiveInfo.getIndex()) {
						// The table definition is read before the JDBC connection is opened.
						tableDefFrom = getTableDefinition(ois, false);
						// This must run before the column-index map is built. Otherwise the
						// renamed column would be looked up under its old name and get no insert
						// parameter.
						handleMisnamedPromptValuesTxColumn(importProfile, tableDefFrom);

						tableDefTo = importProfile.getTableDefinition(TABLE_NAME);
						tableName = tableDefTo.getTableName();

						// Now we can open a JDBC connection.
						conn = getConnection();

						// Turn IDENTITY INSERT ON for the target table.
						doTurnIdentityInsertOff = setIdentityInsertOn(conn, tableName, true);

						// Get a PreparedStatement to insert into the database.
						ps = conn.prepareStatement(getSQLPreparedStatementInsert(tableDefFrom, tableDefTo));

						// Map the target table column names to their definitions for
						// all rows inserted from the archives.
						columnDefinitionsMap = tableDefTo.getColumnDefinitionMap();
						// Map the source table column names to their prepared statement insert
						// parameter index numbers. This is used to match "from" column def
						// values to "to" column def datatypes when calling the 
						// setPreparedStatementParameter() function.
						List<String> srcColumnNames = tableDefFrom.getColumnNames();
						int numColumnNames = srcColumnNames.size();
						// Insert parameters are numbered from 1 in source column order. For
						// example, the third source column is bound to parameter 3. Keys are
						// upper-cased with Locale.US so lookups do not depend on case or the
						// default locale.
						mapColNamesToPreparedStatementParamIndices = new HashMap<String, Integer>(numColumnNames);
						for (int i = 0; i < numColumnNames; ++i) {
							mapColNamesToPreparedStatementParamIndices.put(srcColumnNames.get(i).toUpperCase(Locale.US), i + 1);
						}
						// Get the instances of this importer's data adapters.
						dataHandlers = getDataAdapters(tableDefFrom, tableDefTo);
					}

					// Get the object input stream for reading the archive's records.
					ois = getObjectInputStreamFromTableArchive(tableArchiveInfo);

					// The batch count is reset for each archive part. Any rows left over are
					// flushed before moving to the next part.
					int numStatementsInBatch = 0;
					// Insert all data from this archive into the target database table.
					// This will hold the value read from the archive.
					Object readValue;
					for (int idx = 0; idx < expectedRecordCount; ++idx) {
						++row;
						logRecord(row);
						// Data adapters are indexed in source column order. This index must
						// advance for every column, including ignored ones, so that it stays
						// aligned.
						int dataHandlerIdx = 0;
						// Process each column definition for the current row of the table.
						for (ColumnDefinition colDefFrom : tableDefFrom.getColumnDefinitions()) {
							String colNameFrom = colDefFrom.getColumnName();
							// Read the value from the archive but don't log it yet.
							readValue = readColumnDataFromObjectInput(colDefFrom, ois);
							// If the target database's schema does not contain the
							// column from the archive, we ignore it.
							if (!isColumnDeletedFromTable(tableName, colNameFrom)) {
								String colNameTo = colNameFrom;
								// Null when the target has no column of this name. The adapter and
								// setPreparedStatementParameter then receive a null target
								// definition.
								ColumnDefinition colDefTo = columnDefinitionsMap.get (colNameTo.toUpperCase(Locale.US));
								// Get the index of the prepared statement insert parameter.
								// When null, the column is skipped.
								Integer psParamIdx = mapColNamesToPreparedStatementParamIndices.get(colNameFrom.toUpperCase(Locale.US));

								// Get and run the data adapter, if any.
								DataAdapterInterface dataAdapter = dataHandlers.get(dataHandlerIdx);
								// An adapter may convert the value to fit the target column type
								// before it is bound.
								if (null != dataAdapter) {
									readValue = dataAdapter.getData(colDefFrom, colDefTo, readValue);
								}
								// log the value if it may be used, ie I found a prepared statement index for it
								if (null != psParamIdx) {
									logData(colNameFrom, readValue);
			
									setPreparedStatementParameter(ps, psParamIdx.intValue(), colDefTo, readValue);
								}
							}
							// Advanced outside the deleted-column check so that adapters stay
							// aligned with the columns.
							++dataHandlerIdx;
						}
						// Add the current statement to the batch and possibly execute the
						// batch.
						if (isOKToBatchPreparedStatement()) {
							ps.addBatch();
							++numStatementsInBatch;
							// A full batch is executed as soon as it reaches the configured size.
							// For example, with a batch size of 100, 250 rows run as batches of
							// 100, 100 and then a final 50.
							if (numStatementsInBatch == numStatementsPerBatch) {
								totalRows += executeBatchUpdate(ps, tableDefTo);
								numStatementsInBatch = 0;
							}
						}
					}

					// Finish executing any remaining batched inserts before
					// closing the prepared statement and connection.
					if (0 < numStatementsInBatch) {
						totalRows += executeBatchUpdate(ps, tableDefTo);
					}
				}
				// Closes each part's stream before the next part is opened. The finally block
				// closes the last part again.
				CloseUtil.close(tableArchiveInfo);
			}
		} catch (SQLException e) {
			throw newSQLDbExceptionForTable(e, tableName);
		} finally {
			// This ensures closure of the underlying input stream.
			CloseUtil.close(tableArchiveInfo);
			SQLUtil.closeStatement(ps);
			// Identity insert is turned back off only when it was turned on, and this happens
			// before the connection is closed.
			if (doTurnIdentityInsertOff) {
				setIdentityInsertOn(conn, tableName, false);
			}
			SQLUtil.closeConnection(conn);
		}
		// Set the number of rows inserted for the table in the archives.
		importSummary.putTableRecordCount(tableName, totalRows);

		return totalRows;
	}

	/**
	 * For Oracle sources with a schema version up to 5.0, renames a PROMPT_VALUES_TX column
	 * of the source table definition to PROMPT_VALUES_TXT.
	 */
	public static void handleMisnamedPromptValuesTxColumn(ImportProfile importProfile, TableDefinition srcTableDefinition) {
		// Renames the first matching column only, and only for Oracle sources whose schema version
		// is at most 5.0.0. The 5.0.0 version itself is included.
		DbVendor dbVendor = importProfile.getDbConfig().getDatabaseVendor();
		UsageVersion srcSchemaVersion = importProfile.getSourceSchemaVersion();
		if (DbVendor.ORACLE.equals(dbVendor) &&
			(0 <= WIPDbSchemaVersions.VERSION_5_0_0.compareTo(srcSchemaVersion))) {
			for (ColumnDefinition colDef : srcTableDefinition.getColumnDefinitions()) {
				// Matching ignores case, but the new name is always written in upper case.
				if (TableImporterSASJESTasks.COLUMN_NAME_PROMPT_VALUES_TX.equalsIgnoreCase(colDef.getColumnName())) {
					colDef.setColumnName(TableImporterSASJESTasks.COLUMN_NAME_PROMPT_VALUES_TXT);
					break;
				}
			}
		}
	}
}
