package com.ralnoro.smu.webinfpltfm.schema.version_6_0;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableArchiveInfo;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.wip.AbstractTableImporter;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.smu.webinfpltfm.wip.ZIPStrategyInterface;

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

/**
 * Imports four source tables into SAS_WF_TIMERSPEC and SAS_WF_TIMERSPEC_ATTRIBUTE. SAS_WF_EVENT
 * rows and the attribute rows are keyed by event id, so they can only be written once the timer
 * spec rows have filled the event-id to timer-spec-id map held by this instance.
 */
public class TableImporterSASWFTimerSpec extends AbstractTableImporter
{
	/* SAS_WF_TIMERSPEC */
	private static final String[]	TARGET_COLUMN_NAMES			= /* 0 */new String[] { "REAL_ID",	/* real ID */
																				/* 1 */ "PROCESS_ID",
																				/* 2 */ "SCHEDULE_DATE_DTTM",
																				/* 3 */ "SCHEDULE_EXPRESSION_TXT",
																				/* 4 */ "REPEAT_EXPRESSION_TXT",
																				/* 5 */ "REPEAT_CNT",
																				/* 6 */ "END_DATE_DTTM",
																				/* 7 */ "END_EXPRESSION_TXT",
																				/* 8 */ "DESCRIPTION_TXT",
																				/* 9 */ "STARTED_TIMER_ID" };

	/**
	 * Maps SAS_WORKFLOW_EVENT_NO (as a string) to the REAL_ID (as a string) of the timer spec row
	 * that references it. It is filled only by insertTimerSpecRecords and read by the event and
	 * attribute imports, so the state only carries across calls on the same instance.
	 */
	protected Properties			_eventIdToTimerSpecIdProps;

	/**
	 * Holds the SAS_WF_EVENT table name when that table arrives before SAS_WF_TIMERSPEC. It is
	 * non-null only between that call and the next SAS_WF_TIMERSPEC call.
	 */
	private String					_wfEventTableName;

	/**
	 * The TYPE_NO written for rows from SAS_WF_TIMER_STRING_EVENT_ATTR.
	 */
	private static final int		TYPE_NO_STRING				= 1;
	/**
	 * The TYPE_NO written for rows from SAS_WF_TIMER_LP_EVENT_ATTR.
	 */
	private static final int		TYPE_NO_LABEL_PATH			= 2;

	@Override
	public long processTable(String tableName, ImportSummary importSummary) throws DbException
	{
		long numInsertedRows = 0;

		// Only the four timer-related tables are accepted. Any other name fails before a
		// connection is opened.
		if ( !"SAS_WF_TIMERSPEC".equalsIgnoreCase(tableName) && !"SAS_WF_EVENT".equalsIgnoreCase(tableName)
			 && !"SAS_WF_TIMER_STRING_EVENT_ATTR".equalsIgnoreCase(tableName)
			 && !"SAS_WF_TIMER_LP_EVENT_ATTR".equalsIgnoreCase(tableName) ) {
			throw new DbException("The " + getClass().getName() + " table importer is used to import the '"
								  + "SAS_WF_TIMERSPEC" + " and " + "SAS_WF_EVENT"
								  + "' database tables. This importer can not be used for the '" + tableName
								  + "' database table.");
		}

		Connection conn = null;
		try {
			conn = getConnection();
			if ( "SAS_WF_TIMERSPEC".equalsIgnoreCase(tableName) ) {
				numInsertedRows = insertTimerSpecRecords(conn, tableName, importSummary);

				// When SAS_WF_EVENT came first, its update runs here. The value returned is then
				// the event update count, not the timer spec insert count.
				if ( null != _wfEventTableName ) {
					try {
						/* apply the deferred SAS_WF_EVENT records */
						numInsertedRows = insertEventRecords(conn, _wfEventTableName, importSummary);
					} finally {
						/* ensure that we set this to null regardless of whether the
						 * call succeeds or fails because we don't ever want to re-use this table name
						 */
						_wfEventTableName = null;
					}
				}
			} else if ( "SAS_WF_EVENT".equalsIgnoreCase(tableName) ) {
				// The map is created only by the timer spec import, so null means those rows have
				// not been read yet.
				if ( null == _eventIdToTimerSpecIdProps ) {
					/* The SAS_WF_TIMERSPEC rows have not been inserted yet, so we have
					 * to defer the insertion until we get called for the SAS_WF_TIMERSPEC table.
					 */
					_wfEventTableName = tableName;
				} else {
					/* apply the SAS_WF_EVENT records */
					numInsertedRows = insertEventRecords(conn, tableName, importSummary);
				}
			} else if ( "SAS_WF_TIMER_STRING_EVENT_ATTR".equalsIgnoreCase(tableName) ) {
				numInsertedRows = insertAttributeRecords(conn, tableName, importSummary, TYPE_NO_STRING);
			} else if ( "SAS_WF_TIMER_LP_EVENT_ATTR".equalsIgnoreCase(tableName) ) {
				numInsertedRows = insertAttributeRecords(conn, tableName, importSummary, TYPE_NO_LABEL_PATH);
			}

		} finally {
			SQLUtil.closeConnection(conn);
		}

		return numInsertedRows;
	}

	/**
	 * Inserts the timer spec rows, bound by name to the columns in TARGET_COLUMN_NAMES. While
	 * reading, it records the event-id to REAL_ID pairs that the later imports need.
	 */
	private long insertTimerSpecRecords(Connection conn, String tableName, ImportSummary importSummary)
																									   throws DbException
	{
		long numInsertedRows = 0L;
		String targetTableName = tableName;
		PreparedStatement pstmt = null;
		boolean isAutoIncrementIdentity = false;
		TableArchiveInfo nextTableArchiveInfo = null;

		if ( null == _eventIdToTimerSpecIdProps ) {
			_eventIdToTimerSpecIdProps = new Properties();
		}

		try {
			ImportProfile importProfile = getImportProfile();
			ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();

			TableDefinition srcTableDefinition = null;
			TableDefinition targetTableDefinition = null;
			Map<String, ColumnDefinition> toColumnDefinitionsMap = null;
			long row = 0L;
			int batchSize = getNumStatementsPerBatch();
			Map<String, Integer> targetColumnNameMap = Collections.emptyMap();

			for ( TableArchiveInfo tableArchiveInfo : zipStrategy.getTableArchiveList(tableName) ) {
				nextTableArchiveInfo = tableArchiveInfo;
				long srcRowCount = nextTableArchiveInfo.getRecordCount();
				if ( 0 < srcRowCount ) {
					/* open the next object input stream */
					zipStrategy.newObjectInputStreamForTable(nextTableArchiveInfo);

					ObjectInputStream in = nextTableArchiveInfo.getObjectInputStream();

					/* Only after the first object input stream was successfully opened can we read
					 * the table definition from it.
					 */
					if ( 0 == nextTableArchiveInfo.getIndex() ) {
						srcTableDefinition = getTableDefinition(in, false);
						targetTableDefinition = importProfile.getTableDefinition("SAS_WF_TIMERSPEC");
						targetTableName = targetTableDefinition.getTableName();
						// Identity insert is switched on so the archived REAL_ID values are kept.
						// This matters because the map stores those ids, and the event and
						// attribute rows refer to them.
						isAutoIncrementIdentity = setIdentityInsertOn(conn, targetTableName, true);
						toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();

						List<String> targetColumnNames = Arrays.asList(TARGET_COLUMN_NAMES);
						String sql = getSQLPreparedStatementForTableDefinition(targetTableDefinition, targetColumnNames);

						pstmt = conn.prepareStatement(sql);

						/* Construct a map of the column names and their position in the insert statement
						 * keyed by the column name (always in uppercase).
						 */
						int numColumns = targetColumnNames.size();
						targetColumnNameMap = new HashMap<String, Integer>(numColumns);
						int i = 0;
						for ( ; i < numColumns; i++ ) {
							// Parameter positions are 1-based, so "REAL_ID" maps to 1 and
							// "STARTED_TIMER_ID" maps to 10.
							targetColumnNameMap.put(targetColumnNames.get(i).toUpperCase(Locale.US), i + 1);
						}
					}

					in = getObjectInputStreamFromTableArchive(nextTableArchiveInfo);

					int k = 0;
					int n = 0;

					while ( k < srcRowCount ) {
						row++;
						logRecord(row);

						// read the columns

						Object timerSpecId = null;
						Object eventId = null;

						for ( ColumnDefinition srcColumnDef : srcTableDefinition.getColumnDefinitions() ) {
							String columnName = srcColumnDef.getColumnName();
							ColumnDefinition toColumnDef = toColumnDefinitionsMap.get(columnName.toUpperCase(Locale.US));
							Object oo = readColumnDataFromObjectInput(srcColumnDef, in);

							// Source columns with no entry in TARGET_COLUMN_NAMES are read, which
							// keeps the stream in step, but are not bound.
							Integer index = targetColumnNameMap.get(columnName.toUpperCase(Locale.US));
							if ( null != index ) {
								logData(columnName, oo);

								setPreparedStatementParameter(pstmt, index, toColumnDef, oo);
							}

							if ( "REAL_ID".equalsIgnoreCase(columnName) ) {
								timerSpecId = oo;
							} else if ( "SAS_WORKFLOW_EVENT_NO".equalsIgnoreCase(columnName) ) {
								eventId = oo;
							}

							// A pair is recorded only when both values are non-null in the same
							// row. A row with a null event number adds no entry.
							if ( null != timerSpecId && null != eventId ) {
								/* Remember the REAL_ID of this SAS_WF_TIMERSPEC row along with its
								 * SAS_WORKFLOW_EVENT_NO so that when we process the SAS_WF_EVENT
								 * rows, we can update the right row.
								 */
								_eventIdToTimerSpecIdProps.put(eventId.toString(), timerSpecId.toString());

								/* Set both to null to ensure that we don't populate the properties
								 * object more than once for the same SAS_WORKFLOW_EVENT_NO row.
								 */
								timerSpecId = null;
								eventId = null;
							}
						}

						// When batching is off, addBatch is never called and no insert is counted.
						if ( isOKToBatchPreparedStatement() ) {
							pstmt.addBatch();

							if ( ++n == batchSize ) {
								int updateCount = executeBatchUpdate(pstmt, targetTableDefinition);
								numInsertedRows += updateCount;
								n = 0;
							}
						}

						k++; // next record
					}

					// Flushes the partial last batch. For example, 250 rows with a batch size of
					// 100 gives batches of 100, 100 and then 50 here.
					if ( 0 < n ) {
						int updateCount = executeBatchUpdate(pstmt, targetTableDefinition);
						numInsertedRows += updateCount;
					}
				}
				CloseUtil.close(nextTableArchiveInfo);
			}
		} catch ( SQLException e ) {
			throw newSQLDbExceptionForTable(e, targetTableName);
		} finally {
			CloseUtil.close(nextTableArchiveInfo);
			SQLUtil.closeStatement(pstmt);

			// Identity insert is switched back off only when this method switched it on.
			if ( isAutoIncrementIdentity ) {
				setIdentityInsertOn(conn, targetTableName, false);
			}
		}

		importSummary.putTableRecordCount(targetTableName, numInsertedRows);
		return numInsertedRows;
	}

	/**
	 * Reads the SAS_WF_EVENT records and applies their name, source and scope to the
	 * corresponding SAS_WF_TIMERSPEC rows.
	 */
	protected long insertEventRecords(Connection conn, String tableName, ImportSummary importSummary)
																									  throws DbException
	{
		long numInsertedRows = 0L;
		String targetTableName = tableName;
		PreparedStatement pstmt = null;
		boolean isAutoIncrementIdentity = false;
		TableArchiveInfo nextTableArchiveInfo = null;

		if ( null == _eventIdToTimerSpecIdProps ) {
			_eventIdToTimerSpecIdProps = new Properties();
		}

		try {
			ImportProfile importProfile = getImportProfile();
			ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();

			TableDefinition srcTableDefinition = null;
			TableDefinition targetTableDefinition = null;
			Map<String, ColumnDefinition> toColumnDefinitionsMap = null;
			long row = 0L;
			int batchSize = getNumStatementsPerBatch();

			ColumnDefinition realIdColDef = null;

			for ( TableArchiveInfo tableArchiveInfo : zipStrategy.getTableArchiveList(tableName) ) {
				nextTableArchiveInfo = tableArchiveInfo;
				long srcRowCount = nextTableArchiveInfo.getRecordCount();
				if ( 0 < srcRowCount ) {
					/* open the next object input stream */
					zipStrategy.newObjectInputStreamForTable(nextTableArchiveInfo);

					ObjectInputStream in = nextTableArchiveInfo.getObjectInputStream();

					/* Only after the first object input stream was successfully opened can we read
					 * the table definition from it.
					 */
					if ( 0 == nextTableArchiveInfo.getIndex() ) {
						srcTableDefinition = getTableDefinition(in, false);
						targetTableDefinition = importProfile.getTableDefinition("SAS_WF_TIMERSPEC");
						targetTableName = targetTableDefinition.getTableName();
						// Identity insert is switched on for the timer spec table even though this
						// method only runs updates.
						isAutoIncrementIdentity = setIdentityInsertOn(conn, targetTableName, true);
						toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();

						/* we don't insert rows into the event table, we update them in the timerspec table */
						String sql = "update SAS_WF_TIMERSPEC set EVENT_NAME_NM = ?, EVENT_SOURCE_TXT = ?, EVENT_SCOPE_ID = ? where REAL_ID = ?";

						pstmt = conn.prepareStatement(sql);

						/* get the column definition that corresponds to the REAL_ID column */
						realIdColDef = toColumnDefinitionsMap.get("REAL_ID");
					}

					in = getObjectInputStreamFromTableArchive(nextTableArchiveInfo);

					int k = 0;
					int n = 0;

					// Each source row must hold an event REAL_ID. Columns other than the four
					// named below are read and dropped.
					while ( k < srcRowCount ) {
						row++;
						logRecord(row);

						// read the columns

						Object eventId = null;
						String nameNm = null;
						String sourceTxt = null;
						String scopeId = null;

						for ( ColumnDefinition srcColumnDef : srcTableDefinition.getColumnDefinitions() ) {
							String columnName = srcColumnDef.getColumnName();
							Object oo = readColumnDataFromObjectInput(srcColumnDef, in);

							if ( "REAL_ID".equalsIgnoreCase(columnName) ) {
								eventId = oo;
							} else if ( "NAME_NM".equalsIgnoreCase(columnName) ) {
								nameNm = (String) oo;
							} else if ( "SOURCE_TXT".equalsIgnoreCase(columnName) ) {
								sourceTxt = (String) oo;
							} else if ( "SCOPE_ID".equalsIgnoreCase(columnName) ) {
								scopeId = (String) oo;
							}
						}

						/* Set the parameters for the update statement. The first three
						 * parameters are easy, because we actually already have the column values
						 * for these columns, and don't need to convert them, etc.
						 */
						pstmt.setString(1, nameNm);
						pstmt.setString(2, sourceTxt);
						pstmt.setString(3, scopeId);

						/* the timerSpecId that corresponds to this eventId is retrieved from the
						 * properties object
						 */
						String timerSpecIdStr = _eventIdToTimerSpecIdProps.getProperty(eventId.toString());
						if ( null == timerSpecIdStr ) {
							k++; // next record
							continue;
						}
						Long timerSpecId = Long.valueOf(timerSpecIdStr);
						/* set the fourth parameter, the timer spec ID into the prepared statement */
						setPreparedStatementParameter(pstmt, 4, realIdColDef, timerSpecId);

						if ( isOKToBatchPreparedStatement() ) {
							pstmt.addBatch();

							if ( ++n == batchSize ) {
								int updateCount = executeBatchUpdate(pstmt, targetTableDefinition);
								numInsertedRows += updateCount;
								n = 0;
							}
						}

						k++; // next record
					}

					if ( 0 < n ) {
						int updateCount = executeBatchUpdate(pstmt, targetTableDefinition);
						numInsertedRows += updateCount;
					}
				}
				CloseUtil.close(nextTableArchiveInfo);
			}
		} catch ( SQLException e ) {
			throw newSQLDbExceptionForTable(e, targetTableName);
		} finally {
			CloseUtil.close(nextTableArchiveInfo);
			SQLUtil.closeStatement(pstmt);

			if ( isAutoIncrementIdentity ) {
				setIdentityInsertOn(conn, targetTableName, false);
			}
		}

		importSummary.putTableRecordCount(targetTableName, numInsertedRows);
		return numInsertedRows;
	}

	/**
	 * Imports the rows of SAS_WF_TIMER_STRING_EVENT_ATTR or SAS_WF_TIMER_LP_EVENT_ATTR into
	 * SAS_WF_TIMERSPEC_ATTRIBUTE, replacing the event id with the corresponding timer spec id
	 * and setting TYPE_NO to the given type.
	 *
	 * @param conn
	 * @param tableName
	 * @param importSummary
	 * @param typeNo
	 * @return number of records imported
	 * @throws DbException
	 */
	protected long insertAttributeRecords(Connection conn, String tableName, ImportSummary importSummary, int typeNo)
																													throws DbException
	{
		long numInsertedRows = 0L;
		String targetTableName = tableName;
		PreparedStatement pstmt = null;
		boolean isAutoIncrementIdentity = false;
		TableArchiveInfo nextTableArchiveInfo = null;

		try {
			ImportProfile importProfile = getImportProfile();
			ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();

			TableDefinition srcTableDefinition = null;
			TableDefinition targetTableDefinition = null;
			Map<String, ColumnDefinition> toColumnDefinitionsMap = null;
			long row = 0L;
			int batchSize = getNumStatementsPerBatch();
			List<String> targetColumnNames = Collections.emptyList();
			Map<String, Integer> targetColumnNameMap = Collections.emptyMap();

			for ( TableArchiveInfo tableArchiveInfo : zipStrategy.getTableArchiveList(tableName) ) {
				nextTableArchiveInfo = tableArchiveInfo;
				long srcRowCount = nextTableArchiveInfo.getRecordCount();
				if ( 0 < srcRowCount ) {
					/* open the next object input stream */
					zipStrategy.newObjectInputStreamForTable(nextTableArchiveInfo);

					ObjectInputStream in = nextTableArchiveInfo.getObjectInputStream();

					/* Only after the first object input stream was successfully opened can we read
					 * the table definition from it.
					 */
					if ( 0 == nextTableArchiveInfo.getIndex() ) {
						srcTableDefinition = getTableDefinition(in, false);
						targetTableDefinition = importProfile.getTableDefinition("SAS_WF_TIMERSPEC_ATTRIBUTE");
						targetTableName = targetTableDefinition.getTableName();
						isAutoIncrementIdentity = setIdentityInsertOn(conn, targetTableName, true);
						toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();

						targetColumnNames = new ArrayList<String>();
						// The order of this list sets the parameter positions: TIMERSPEC_ID is 1
						// and TYPE_NO is 4, which the code below depends on.
						targetColumnNames.add("TIMERSPEC_ID");
						targetColumnNames.add("VALUE_TXT");
						targetColumnNames.add("NAME_NM");
						targetColumnNames.add("TYPE_NO");
						String sql = getSQLPreparedStatementForTableDefinition(targetTableDefinition, targetColumnNames);

						pstmt = conn.prepareStatement(sql);

						/* Construct a map of the column names and their position in the insert statement
						 * keyed by the column name (always in uppercase).
						 */
						int numColumns = targetColumnNames.size();
						targetColumnNameMap = new HashMap<String, Integer>(numColumns);
						int i = 0;
						for ( ; i < numColumns; i++ ) {
							targetColumnNameMap.put(targetColumnNames.get(i).toUpperCase(Locale.US), i + 1);
						}
					}

					in = getObjectInputStreamFromTableArchive(nextTableArchiveInfo);

					int k = 0;
					int n = 0;

					while ( k < srcRowCount ) {
						row++;
						logRecord(row);

						// read the columns

						for ( ColumnDefinition srcColumnDef : srcTableDefinition.getColumnDefinitions() ) {
							String columnName = srcColumnDef.getColumnName();
							Object oo = readColumnDataFromObjectInput(srcColumnDef, in);

							/* skip the columns that are no longer part of the target table */
							if ( isColumnDeletedFromTable(targetTableName, columnName) ) {
								continue;
							}

							ColumnDefinition toColumnDef = toColumnDefinitionsMap.get(columnName.toUpperCase(Locale.US));
							Integer index = targetColumnNameMap.get(columnName.toUpperCase(Locale.US));

							if ( null == index ) {
								// Both spellings of the event id column name are accepted as the
								// source for TIMERSPEC_ID.
								if ( "SAS_WORKLFOW_EVENT_ID".equalsIgnoreCase(columnName)
									 || "SAS_WORKFLOW_EVENT_ID".equalsIgnoreCase(columnName) ) {
									index = targetColumnNameMap.get("TIMERSPEC_ID");
									toColumnDef = toColumnDefinitionsMap.get("TIMERSPEC_ID");
								} else {
									// A source TYPE column is bound to TYPE_NO, but the setInt
									// after the loop always overwrites it with typeNo.
									if ( "TYPE".equalsIgnoreCase(columnName) ) {
										index = targetColumnNameMap.get("TYPE_NO");
										toColumnDef = toColumnDefinitionsMap.get("TYPE_NO");
									}
								}
							}

							if ( null != index ) {
								logData(columnName, oo);

								/* parameter 1 is TIMERSPEC_ID */
								if ( (1 != index.intValue()) ) {
									setPreparedStatementParameter(pstmt, index, toColumnDef, oo);
								} else {
									/* we have to substitute the timerspec id for the event id */
									Long timerSpecId = Long.valueOf(_eventIdToTimerSpecIdProps.getProperty(((Long) oo).toString()));
									setPreparedStatementParameter(pstmt, index, toColumnDef, timerSpecId);
								}
							}
						}

						/* upon getting this point, we will have bound the timer spec id, value text
						 * and name columns from the input stream to the prepared statement parameters.
						 * All that remains is the TYPE_NO.
						 */

						pstmt.setInt(4 /* TYPE_NO */, typeNo);

						if ( isOKToBatchPreparedStatement() ) {
							pstmt.addBatch();

							if ( ++n == batchSize ) {
								int updateCount = executeBatchUpdate(pstmt, targetTableDefinition);
								numInsertedRows += updateCount;
								n = 0;
							}
						}

						k++; // next record
					}

					if ( 0 < n ) {
						int updateCount = executeBatchUpdate(pstmt, targetTableDefinition);
						numInsertedRows += updateCount;
					}
				}
				CloseUtil.close(nextTableArchiveInfo);
			}
		} catch ( SQLException e ) {
			throw newSQLDbExceptionForTable(e, targetTableName);
		} finally {
			CloseUtil.close(nextTableArchiveInfo);
			SQLUtil.closeStatement(pstmt);

			if ( isAutoIncrementIdentity ) {
				setIdentityInsertOn(conn, targetTableName, false);
			}
		}

		importSummary.putTableRecordCount(targetTableName, numInsertedRows);
		return numInsertedRows;
	}

}
