package com.ralnoro.smu.webinfpltfm.schema.version_8_0;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.ColumnInfo;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Special import processing for the SAS_WF_TIMERSPEC table. The following
 * general circumstances are handled by this class.
 * 
 * <ul>
 * <li>Import source schema versions lower than 6.0. Prior to this schema
 * version timer events were imported from the SAS_WF_EVENT table in addition to
 * the the SAS_WF_TIMERSPEC table. As a result there is code here to handle not
 * only the SAS_WF_TIMERSPEC tables but also the SAS_WF_EVENT table as well.</li>
 * </ul>
 * 
 */
public class TableImporterSASWFTIMERSPEC extends WorkFlowKeyGenDefaultTableImporter {
	private static final Logger LOGGER = Logger.getLogger(TableImporterSASWFTIMERSPEC.class);

	/**
	 * Column list for the INSERT into SAS_WF_TIMERSPEC. The source SAS_WORKFLOW_EVENT_NO is not
	 * among them; it is read only to fill the event-to-timer-spec map.
	 */
	private static final String[] TARGET_COLUMN_NAMES = { "REAL_ID", "PROCESS_ID", "SCHEDULE_DATE_DTTM",
			"SCHEDULE_EXPRESSION_TXT", "REPEAT_EXPRESSION_TXT", "REPEAT_CNT", "END_DATE_DTTM", "END_EXPRESSION_TXT",
			"DESCRIPTION_TXT", "STARTED_TIMER_ID" };

	/**
	 * This {@link Properties} instance is used to map event IDs (from
	 * SAS_WF_EVENT table) to the timer process instance IDs (from SAS_WF_TIMERSPEC
	 * table)
	 */
	protected Properties _eventIdToTimerSpecIdProps;

	/**
	 * TYPE_NO value stored on attribute rows imported from SAS_WF_TIMER_STRING_EVENT_ATTR.
	 */
	private static final int TYPE_NO_STRING = 1;
	/**
	 * TYPE_NO value stored on attribute rows imported from SAS_WF_TIMER_LP_EVENT_ATTR.
	 */
	private static final int TYPE_NO_LABEL_PATH = 2;

	/**
	 * Name of a SAS_WF_EVENT table seen before SAS_WF_TIMERSPEC. Its rows are applied right after
	 * the timer spec rows are inserted, and the field is then cleared.
	 */
	private String _sasWFEventTableName;

	//
	// Override
	//

	@Override
	public long processTable(String tableName, ImportSummary importSummary) throws DbException {

		long numInsertedRows = 0;

		ImportProfile importProfile = getImportProfile();

		UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();
		// Sources before 6.0 spread timer data over several tables that must be joined by event
		// ID. Sources at 6.0 or later take the default import path.
		if (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_6_0_0) < 0) {

			// Table names must be SAS_WF_TIMERSPEC and SAS_WF_EVENT
			// (or one of the SAS_WF_TIMER_*_EVENT_ATTR variants)
			// Prior to schema version 6.0 we had to import both tables, but at 6.0 and
			// later
			// backup output only includes the SAS_WF_TIMERSPEC table (which now has
			// the event information on it as well).
			if (!"SAS_WF_TIMERSPEC".equalsIgnoreCase(tableName) && !"SAS_WF_EVENT".equalsIgnoreCase(tableName)
					&& !"SAS_WF_TIMER_STRING_EVENT_ATTR".equalsIgnoreCase(tableName)
					&& !"SAS_WF_TIMER_LP_EVENT_ATTR".equalsIgnoreCase(tableName)) {

				throw new DbException("The " + getClass().getName() + " table importer is used" + " to import the '"
						+ "SAS_WF_TIMERSPEC" + " and " + "SAS_WF_EVENT" + "' database tables."
						+ " This importer can not be used for the '" + tableName + "' database table.");
			}

			//
			// Prior to schema 6 we have to handle the SAS_WF_TIMERSPEC and SAS_WF_EVENT
			// tables that we inserted as a part of process table import. We also have to
			// handle the SAS_WF_TIMER_STRING_EVENT_ATTR and SAS_WF_TIMER_LP_EVENT_ATTR
			// tables for those customers that had them.
			//

			if ("SAS_WF_TIMERSPEC".equalsIgnoreCase(tableName)) {
				// Import all of the process instance records
				numInsertedRows = insertTimerSpecRecords(tableName, importSummary);

				// Now that the SAS_WF_TIMERSPEC records (for this import) have been inserted
				// handle the SAS_WF_EVENT records if that table was seen earlier in the ZIP
				// import file.
				if (null != _sasWFEventTableName) {
					// The field is cleared even if the update fails, so a later SAS_WF_TIMERSPEC
					// call does not replay the deferred event table. The returned count is then
					// the number of updated event rows, not inserted timer spec rows.
					try {
						numInsertedRows = insertEventRecords(_sasWFEventTableName, importSummary);
					} finally {
						_sasWFEventTableName = null;
					}
				}
			} else if ("SAS_WF_EVENT".equalsIgnoreCase(tableName)) {

				// A null map means no SAS_WF_TIMERSPEC rows have been read yet. Updating now would
				// find no timer spec IDs, so the table is deferred instead.
				if (null == _eventIdToTimerSpecIdProps) {
					// SAS_WF_TIMERSPEC could be after SAS_WF_EVENT in the import data file and so
					// we have save this name so that later on when we are importing the
					// SAS_WF_TIMESPEC
					// we can handle the SAS_WF_EVENT as well. This ordering (SAS_WF_EVENT before
					// SAS_WF_TIMERSPEC)
					// is no longer allowed or supported for exports with version 6 or later
					_sasWFEventTableName = tableName;
				} else {
					numInsertedRows = insertEventRecords(tableName, importSummary);
				}
			} else if ("SAS_WF_TIMER_STRING_EVENT_ATTR".equalsIgnoreCase(tableName)) {
				numInsertedRows = insertAttributeRecords(tableName, importSummary, TYPE_NO_STRING);
			} else if ("SAS_WF_TIMER_LP_EVENT_ATTR".equalsIgnoreCase(tableName)) {
				numInsertedRows = insertAttributeRecords(tableName, importSummary, TYPE_NO_LABEL_PATH);
			}
		} else {
			// Import all of the timerspec records at one time. The SAS_WF_EVENT table no
			// longer
			// exists.
			numInsertedRows = super.processTable(tableName, importSummary);
		}

		// Fix the next key generator value for SAS_WF_TIMERSPEC.REAL_ID after the import
		Connection connection = null;
		// This runs after every branch, including a deferred SAS_WF_EVENT, so the key generator
		// always follows the current maximum REAL_ID.
		try {
			connection = getConnection();
			updateWorkflowKeyGenValues(connection, "sasapp/wftimerspec", "SAS_WF_TIMERSPEC", "REAL_ID");
		} finally {
			SQLUtil.closeConnection(connection);
		}

		return numInsertedRows;
	}

	//
	// Insert data into SAS_WF_TIMERSPEC
	//
	private long insertTimerSpecRecords(String tableName, ImportSummary importSummary) throws DbException {

		// The map must exist before any SAS_WF_EVENT or attribute rows are processed, because
		// those methods look up timer spec IDs in it.
		if (null == _eventIdToTimerSpecIdProps) {
			// Create the props instance now since we know for sure that this will happen
			// before we process SAS_WF_EVENT table records
			_eventIdToTimerSpecIdProps = new Properties();
		}

		long numInsertedRows = 0;
		String targetTableName = tableName;
		PreparedStatement preparedStatement = null;
		boolean isAutoIncrementIdentity = false;
		TableArchiveInfo tableArchiveInfo = null;
		Connection connection = null;
		try {

			ImportProfile importProfile = getImportProfile();
			ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();

			TableDefinition targetTableDefinition = null;
			long row = 0;

			int batchSize = getNumStatementsPerBatch();

			List<String> targetColumnNames = Collections.emptyList();
			List<ColumnInfo> columnInfoItems = Collections.emptyList();
			// Indexes are positions in the source column order. They stay -1 when the source lacks
			// the column, and then that value is never captured.
			int realIdColumnIndex = -1;
			int workflowEventNoColumnIndex = -1;

			for (TableArchiveInfo nextTableArchiveInfo : zipStrategy.getTableArchiveList(tableName)) {
				tableArchiveInfo = nextTableArchiveInfo;
				long archiveRecordCount = tableArchiveInfo.getRecordCount();

				if (0 < archiveRecordCount) {
					zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);

					// Get the ObjectInputStream associated with this archive
					ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();

					// Only the first archive of a table carries the table definition. Connection,
					// statement and column indexes set up here are reused for every later archive.
					if (0 == tableArchiveInfo.getIndex()) {
						TableDefinition srcTableDefinition = getTableDefinition(objectInputStream, false);
						targetTableDefinition = importProfile.getTableDefinition(srcTableDefinition.getTableName());

						// Pre-prepare a batch of SQL INSERT statements
						targetTableName = targetTableDefinition.getTableName();
						connection = getConnection();
						// The returned flag records whether identity insert was switched on, so
						// the finally block switches it off only in that case.
						isAutoIncrementIdentity = setIdentityInsertOn(connection, targetTableName, true);

						// List of ColumnInfo for every column in the source table is given so
						// that we can process the ObjectInputStream properly. But, only use the
						// names of the columns that are in the subset
						columnInfoItems = newColumnInfoList(srcTableDefinition, targetTableDefinition);

						targetColumnNames = Arrays.asList(TARGET_COLUMN_NAMES);
						preparedStatement = connection.prepareStatement(
								getSQLPreparedStatementForTableDefinition(targetTableDefinition, targetColumnNames));

						// Get the index of the 'REAL_ID' column so that it might be looked at each time
						// through
						realIdColumnIndex = srcTableDefinition.getColumnIndex("REAL_ID");

						// Get the index of the 'SAS_WORKFLOW_EVENT_NO' column so that it might be looked at
						// each time through
						workflowEventNoColumnIndex = srcTableDefinition.getColumnIndex("SAS_WORKFLOW_EVENT_NO");
					}

					// The stream is fetched again after the first archive's definition has been
					// consumed, so that record reading starts at the data.
					objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);

					int numBatchStatements = 0;
					for (int archiveRecordIndex = 0; archiveRecordIndex < archiveRecordCount; archiveRecordIndex++) {
						row++;
						logRecord(row);
						int columnIndex = 0;
						int parameterIndex = 1;

						Object eventId = null;
						Object timerSpecId = null;

						// Set every parameter value (in the prepared statement) by first reading the
						// column data from the archive and then by applying data transformations that
						// are necessary (after into statement in a batch)
						for (ColumnInfo columnInfo : columnInfoItems) {
							// Every source column must be read, even deleted ones, to keep the
							// stream aligned with the next column.
							Object data = readColumnDataFromObjectInput(columnInfo.getFromColumnDefinition(),
									objectInputStream);

							if (!columnInfo.isDeleted()) {
								data = columnInfo.adaptData(data);
								parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex,
										columnInfo.getToColumnDefinition(), data);
							}

							// Deleted columns still pass their raw value here. Kept columns pass
							// the adapted value, so the map holds target-form IDs.
							if (columnIndex == realIdColumnIndex) {
								timerSpecId = data;
							} else if (columnIndex == workflowEventNoColumnIndex) {
								eventId = data;
							}

							columnIndex++;
						}
						// A row missing either ID adds no mapping. Later event and attribute rows
						// that refer to that event then have no timer spec ID.
						if ((null != timerSpecId) && (null != eventId)) {
							_eventIdToTimerSpecIdProps.put(eventId.toString(), timerSpecId.toString());
							timerSpecId = null;
							eventId = null;
						}

						// Add the (current) PreparedStatement to the "per table" batch of SQL DML
						// statements
						if (isOKToBatchPreparedStatement()) {
							preparedStatement.addBatch();
							numBatchStatements++;
							// The batch is flushed every batchSize rows. For example, 250 rows
							// with a batch of 100 run as 100, 100 and then 50 in the flush after
							// the loop.
							if (numBatchStatements == batchSize) {
								numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
								numBatchStatements = 0;
							}
						}
					}

					// No longer need the PreparedStatement (of batched INSERT statements)
					if (0 < numBatchStatements) {
						numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
					}

					// Release resources
					CloseUtil.close(tableArchiveInfo);
				}
			}
		} catch (SQLException e) {
			throw newSQLDbExceptionForTable(e, targetTableName);
		} finally {
			// Release resources
			CloseUtil.close(tableArchiveInfo);

			SQLUtil.closeStatement(preparedStatement);

			// Identity insert is turned off on the same connection before it is closed.
			if (isAutoIncrementIdentity) {
				setIdentityInsertOn(connection, targetTableName, false);
			}

			SQLUtil.closeConnection(connection);
		}

		// The count is recorded under the target table name, which is the input name until the
		// first archive supplies the definition.
		importSummary.putTableRecordCount(targetTableName, numInsertedRows);
		return numInsertedRows;
	}

	//
	// Update SAS_WF_TIMERSPEC with the event data from SAS_WF_EVENT
	//
	protected long insertEventRecords(String tableName, ImportSummary importSummary) throws DbException {

		boolean isTraceLogEnabled = LOGGER.isTraceEnabled();

		long numInsertedRows = 0;

		// Kept for direct calls. From processTable the map is already created whenever this method
		// is reached.
		if (null == _eventIdToTimerSpecIdProps) {
			// No timer spec records have been imported yet, so the map is empty
			_eventIdToTimerSpecIdProps = new Properties();
		}

		String targetTableName = tableName;
		PreparedStatement preparedStatement = null;
		TableArchiveInfo tableArchiveInfo = null;
		Connection connection = null;
		try {

			ImportProfile importProfile = getImportProfile();
			ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();

			TableDefinition srcTableDefinition = null;
			TableDefinition targetTableDefinition = null;
			Map<String, ColumnDefinition> toColumnDefinitionsMap = null;
			long row = 0;

			int batchSize = getNumStatementsPerBatch();

			// This compares 8.0 against the source version, so it is true when the source is 8.0
			// or lower.
			boolean isSourceSchemaVersion8OrLater = WIPDbSchemaVersions.VERSION_8_0_0
					.compareTo(importProfile.getSourceSchemaVersion()) >= 0;

			int realIdColumnIndex = -1;
			int nameColumnIndex = -1;
			int scopeColumnIndex = -1;
			int sourceColumnIndex = -1;
			ColumnDefinition toColumnDefinitionRealID = null;

			for (TableArchiveInfo nextTableArchiveInfo : zipStrategy.getTableArchiveList(tableName)) {
				tableArchiveInfo = nextTableArchiveInfo;
				long archiveRecordCount = tableArchiveInfo.getRecordCount();

				if (0 < archiveRecordCount) {
					zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);

					// Get the ObjectInputStream associated with this archive
					ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();

					if (0 == tableArchiveInfo.getIndex()) {
						// Get this with the default options
						srcTableDefinition = getTableDefinition(objectInputStream, false);
						// SAS_WF_EVENT rows are applied as UPDATEs to existing SAS_WF_TIMERSPEC
						// rows, so the target definition is for SAS_WF_TIMERSPEC.
						targetTableDefinition = importProfile.getTableDefinition("SAS_WF_TIMERSPEC");

						// Pre-prepare the UPDATE SQL statement
						targetTableName = targetTableDefinition.getTableName();
						connection = getConnection();
						preparedStatement = connection.prepareStatement(
								"update SAS_WF_TIMERSPEC set EVENT_NAME_NM = ?, EVENT_SOURCE_TXT = ?, EVENT_SCOPE_ID = ? where REAL_ID = ?");

						// Get the last parameter value ready for reuse
						toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();
						toColumnDefinitionRealID = toColumnDefinitionsMap.get("REAL_ID");

						realIdColumnIndex = srcTableDefinition.getColumnIndex("REAL_ID");
						nameColumnIndex = srcTableDefinition.getColumnIndex("NAME_NM");
						scopeColumnIndex = srcTableDefinition.getColumnIndex("SCOPE_ID");
						sourceColumnIndex = srcTableDefinition.getColumnIndex("SOURCE_TXT");
					}

					objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);

					int numBatchStatements = 0;
					for (int archiveRecordIndex = 0; archiveRecordIndex < archiveRecordCount; archiveRecordIndex++) {
						row++;
						logRecord(row);
						Object eventId = null;
						String eventName = null;
						String eventSource = null;
						String eventScopeId = null;
						int columnIndex = 0;

						// Read the column data from the archive and keep the values needed for the
						// UPDATE statement
						for (ColumnDefinition srcColumnDefinition : srcTableDefinition.getColumnDefinitions()) {
							Object data = readColumnDataFromObjectInput(srcColumnDefinition, objectInputStream);
							if (columnIndex == realIdColumnIndex) {
								eventId = data;
							} else if (columnIndex == nameColumnIndex) {
								eventName = (String) data;
							} else if (columnIndex == sourceColumnIndex) {
								eventSource = (String) data;
							} else if (columnIndex == scopeColumnIndex) {
								if (isSourceSchemaVersion8OrLater) {
									// Keep only the part of the scope ID after the first '.'
									String sourceWorkflowObjectID = (String) data;
									eventScopeId = sourceWorkflowObjectID;
									// Only the text after the first '.' is kept. For example,
									// "a.b.c" becomes "b.c". With no '.', the value is left as it
									// was.
									int index = sourceWorkflowObjectID.indexOf('.');
									if (-1 < index) {
										eventScopeId = sourceWorkflowObjectID.substring(index + 1);
										if (isTraceLogEnabled) {
											LOGGER.trace("Timerspec scope ID has been changed from "
													+ sourceWorkflowObjectID + " to " + eventScopeId);
										}
									}
								} else {
									// Keep the scope ID as it is
									eventScopeId = (String) data;
								}
							}
							columnIndex++;
						}

						// We are going to be updating
						// Event Name (new column)
						// Event Source (new column)
						// Event Scope ID (new column)
						// Real ID (already known because of the supporting SAS_WF_TIMERSPEC table)
						preparedStatement.setString(1, eventName);
						preparedStatement.setString(2, eventSource);
						preparedStatement.setString(3, eventScopeId);
						// The event's REAL_ID is turned into the timer spec REAL_ID that the
						// SAS_WF_TIMERSPEC import recorded. An unmapped event has a null lookup,
						// and its row is skipped.
						String timerSpecIdString = _eventIdToTimerSpecIdProps.getProperty(eventId.toString());
						if (null == timerSpecIdString) {
							continue;
						}
						Long timerSpecId = Long.valueOf(timerSpecIdString);
						setPreparedStatementParameter(preparedStatement, 4, toColumnDefinitionRealID, timerSpecId);

						// Add the (current) PreparedStatement to the "per table" batch of SQL DML
						// statements
						if (isOKToBatchPreparedStatement()) {
							preparedStatement.addBatch();
							numBatchStatements++;
							if (numBatchStatements == batchSize) {
								// The count adds up updated rows, not inserted rows, despite the
								// variable name.
								numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
								numBatchStatements = 0;
							}
						}
					}

					// No longer need the PreparedStatement (of batched UPDATE statements)
					if (0 < numBatchStatements) {
						numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
					}

					// Release resources
					CloseUtil.close(tableArchiveInfo);
				}
			}
		} catch (SQLException e) {
			throw newSQLDbExceptionForTable(e, targetTableName);
		} finally {
			// Release resources
			CloseUtil.close(tableArchiveInfo);

			SQLUtil.closeStatement(preparedStatement);

			SQLUtil.closeConnection(connection);
		}

		importSummary.putTableRecordCount(targetTableName, numInsertedRows);
		return numInsertedRows;
	}

	//
	// Insert data into SAS_WF_TIMERSPEC_ATTRIBUTE
	//
	protected long insertAttributeRecords(String tableName, ImportSummary importSummary, int typeNo)
			throws DbException {

		long numInsertedRows = 0;

		String targetTableName = tableName;
		PreparedStatement preparedStatement = null;
		TableArchiveInfo tableArchiveInfo = null;
		Connection connection = null;
		try {
			// Names of columns that we have to explicitly set when inserting into
			// SAS_WF_TIMERSPEC_ATTRIBUTE
			List<String> targetColumnNames = new ArrayList<String>();
			// The order fixes the parameter positions: TIMERSPEC_ID is 1, TYPE_NO is 4 and REAL_ID
			// is 5. The code below uses these literal positions.
			targetColumnNames.add("TIMERSPEC_ID");
			targetColumnNames.add("VALUE_TXT");
			targetColumnNames.add("NAME_NM");
			targetColumnNames.add("TYPE_NO");
			targetColumnNames.add("REAL_ID");

			// Build a map of column names to 1 offset column indexes for use below
			int numColumns = targetColumnNames.size();
			Map<String, Integer> targetColumnNameMap = new HashMap<String, Integer>(numColumns);
			for (int i = 0; i < numColumns; i++) {
				String upperColumnName = targetColumnNames.get(i).toUpperCase(Locale.US);
				targetColumnNameMap.put(upperColumnName, i + 1);
			}

			ImportProfile importProfile = getImportProfile();
			UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();
			boolean isSourceSchemaVersionBefore94 = sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_6_0_0) < 0;
			ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();

			TableDefinition srcTableDefinition = null;
			TableDefinition targetTableDefinition = null;
			Map<String, ColumnDefinition> toColumnDefinitionsMap = null;
			long row = 0;

			int batchSize = getNumStatementsPerBatch();

			ColumnDefinition timerSpecIdColumnDefinition = null;
			ColumnDefinition typeNoColumnDefinition = null;
			long nextId = -1;

			// One connection is used for all of the archives
			connection = getConnection();

			for (TableArchiveInfo nextTableArchiveInfo : zipStrategy.getTableArchiveList(tableName)) {
				tableArchiveInfo = nextTableArchiveInfo;
				long archiveRecordCount = tableArchiveInfo.getRecordCount();

				if (0 < archiveRecordCount) {
					zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);

					// Get the ObjectInputStream associated with this archive
					ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();

					if (0 == tableArchiveInfo.getIndex()) {
						// Get this with the default options
						srcTableDefinition = getTableDefinition(objectInputStream, false);
						targetTableDefinition = importProfile.getTableDefinition("SAS_WF_TIMERSPEC_ATTRIBUTE");

						// Pre-prepare a batch of SQL INSERT statements
						targetTableName = targetTableDefinition.getTableName();
						preparedStatement = connection.prepareStatement(
								getSQLPreparedStatementForTableDefinition(targetTableDefinition, targetColumnNames));

						// Get the columns that make up the PreparedStatement that is
						// used (in loop below) to insert into the SAS_WF_TIMERSPEC_ATTRIBUTE table
						toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();
						timerSpecIdColumnDefinition = toColumnDefinitionsMap.get("TIMERSPEC_ID");
						typeNoColumnDefinition = toColumnDefinitionsMap.get("TYPE_NO");

						// This is the first REAL_ID handed to rows from pre-6.0 sources. It is
						// read once, for the first archive, and incremented for each row.
						nextId = getNextId(connection, targetTableName, "REAL_ID");
					}

					objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);

					int numBatchStatements = 0;
					for (int archiveRecordIndex = 0; archiveRecordIndex < archiveRecordCount; archiveRecordIndex++) {
						row++;
						logRecord(row);
						for (ColumnDefinition columnDefinition : srcTableDefinition.getColumnDefinitions()) {
							String columnName = columnDefinition.getColumnName();
							Object data = readColumnDataFromObjectInput(columnDefinition, objectInputStream);

							// Set every parameter value (in the prepared statement) that is necessary
							ColumnDefinition toColumnDefinition = null;
							if (!isColumnDeletedFromTable(targetTableName, columnName)) {
								// First try to find the column mapping to a matching column name
								toColumnDefinition = toColumnDefinitionsMap.get(columnName.toUpperCase(Locale.US));

								Integer psIndex = targetColumnNameMap.get(columnName.toUpperCase(Locale.US));
								if (null == psIndex) {
									// No source column name is the same (case insensitive) as this target columns
									// name
									// Need to make special mapping to the SAS_WORKFLOW_EVENT_ID or TYPE column
									if (("SAS_WORKLFOW_EVENT_ID".equalsIgnoreCase(columnName))
											|| ("SAS_WORKFLOW_EVENT_ID".equalsIgnoreCase(columnName))) {
										// Map to the TIMERSPEC_ID column
										psIndex = targetColumnNameMap.get("TIMERSPEC_ID");
										toColumnDefinition = timerSpecIdColumnDefinition;
									} else if ("TYPE".equalsIgnoreCase(columnName)) {
										psIndex = targetColumnNameMap.get("TYPE_NO");
										toColumnDefinition = typeNoColumnDefinition;
									}
								}

								if (null != psIndex) {
									logData(columnName, data);
									// Position 1 is TIMERSPEC_ID. Its source value is an event ID
									// and must be replaced through the map filled by the
									// SAS_WF_TIMERSPEC import.
									if (1 == psIndex) {
										// Replace the event ID with the timer spec ID it maps to
										Long timerSpecId = Long.valueOf(_eventIdToTimerSpecIdProps.getProperty(data.toString()));
										setPreparedStatementParameter(preparedStatement, psIndex, toColumnDefinition,
												timerSpecId);
									} else {
										setPreparedStatementParameter(preparedStatement, psIndex, toColumnDefinition,
												data);
									}
								}
							}
						}

						// Set the TYPE_NO value accordingly
						preparedStatement.setInt(4, typeNo);

						// If the source schema version is before 6.0 we need to set the REAL_ID value
						// accordingly
						if (isSourceSchemaVersionBefore94) {
							int index = targetColumnNameMap.get("REAL_ID");
							preparedStatement.setLong(index, nextId++);
						}

						// Add the (current) PreparedStatement to the "per table" batch of SQL DML
						// statements
						if (isOKToBatchPreparedStatement()) {
							preparedStatement.addBatch();
							numBatchStatements++;
							if (numBatchStatements == batchSize) {
								numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
								numBatchStatements = 0;
							}
						}
					}

					// No longer need the PreparedStatement (of batched INSERT statements)
					if (0 < numBatchStatements) {
						numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
					}

					// Commit the work for this archive
					commit(connection);

					updateWorkflowKeyGenValues(connection, "sasapp/wftimerspecattr",
							targetTableDefinition.getTableName(), "REAL_ID");

					CloseUtil.close(tableArchiveInfo);
				}
			}
		} catch (SQLException e) {
			throw newSQLDbExceptionForTable(e, targetTableName);
		} finally {
			// Release resources
			CloseUtil.close(tableArchiveInfo);

			SQLUtil.closeStatement(preparedStatement);

			SQLUtil.closeConnection(connection);
		}

		importSummary.putTableRecordCount(targetTableName, numInsertedRows);
		return numInsertedRows;
	}
}
