package com.ralnoro.smu.webinfpltfm.schema.version_4_0;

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
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Imports the SAS_KEYGEN table from the deliverable ZIP file.
 * This updates the KEY_CNT column if and only if the value to be inserted is
 * greater than the existing value in the database target record.
 *
 */
public class TableImporterSASKeyGen extends AbstractTableImporter {

	/** Log4j Logger */
	private static final Logger LOGGER = Logger.getLogger(TableImporterSASKeyGen.class);

	/**
	 * Process the specific table, read the data from an input stream, and write
	 * the data directly into the backend database without holding all the data
	 * in memory (in case the table is large).
	 */
	@Override
	public long processTable(String tableName, ImportSummary importSummary) throws DbException {
		long numInsertedRows = 0;
		boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
		String targetTableName = tableName;
		PreparedStatement preparedStatement = null;
		boolean isAutoIncrementIdentity = false;
		TableArchiveInfo tableArchiveInfo = null;
		Connection connection = null;

		try {
			ImportProfile importProfile = getImportProfile();
			ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();
			String srcTableName = null;
			TableDefinition srcTableDefinition = null;
			TableDefinition targetTableDefinition = null;
			long row = 0L;

			int batchSize = getNumStatementsPerBatch();
			connection = getConnection();
			Map<String, Long> currentKeyCountMap = getKeyCountMap(connection);

			ColumnDefinition nameIDColumnDefinition = null;
			ColumnDefinition nameKeyCountColumnDefinition = null;

			Iterator<TableArchiveInfo> iterator = zipStrategy.getTableArchiveList(tableName).iterator();
			while (iterator.hasNext()) {
				tableArchiveInfo = iterator.next();
				long archiveRecordCount = tableArchiveInfo.getRecordCount();
				if (0L < archiveRecordCount) { // This table should have records.
					zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
					ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();
					if (0 == tableArchiveInfo.getIndex()) {
						// We only need to do this once for the table, not each
						// split file index.
						srcTableDefinition = getTableDefinition(objectInputStream, false); // read from ZIP.
						srcTableName = srcTableDefinition.getTableName();
						targetTableDefinition = importProfile.getTableDefinition(srcTableName);
						targetTableName = targetTableDefinition.getTableName();

						// We always want to restore the records regardless of
						// the database implementation.
						isAutoIncrementIdentity = setIdentityInsertOn(connection, targetTableName, true);

						// Done processing this table metadata.
						// Generate the prepared statement name.
						nameIDColumnDefinition = targetTableDefinition.getColumnDefinition("IDENTIFIER_CD");
						nameKeyCountColumnDefinition = targetTableDefinition.getColumnDefinition("KEY_CNT");
						StringBuilder sqlPreparedStatementBuffer = new StringBuilder(75);
						sqlPreparedStatementBuffer.append("UPDATE ");
						sqlPreparedStatementBuffer.append(targetTableName);
						sqlPreparedStatementBuffer.append(" SET ");
						sqlPreparedStatementBuffer.append(getTargetColumnName("KEY_CNT", targetTableDefinition));
						sqlPreparedStatementBuffer.append(" = ? WHERE ");
						sqlPreparedStatementBuffer.append(getTargetColumnName("IDENTIFIER_CD", targetTableDefinition));
						sqlPreparedStatementBuffer.append(" = ?");

						String sql = sqlPreparedStatementBuffer.toString();
						logSQLPreparedStatement(srcTableDefinition, targetTableDefinition, sql);
						preparedStatement = connection.prepareStatement(sql);
					} // 0 == tableArchiveInfo.getIndex()

					// The stream is reopened for every split file, including index 0 after its
					// table definition was read, so each split's rows are read from the start of
					// its own stream.
					objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);

					int numBatchStatements = 0;
					
					// Each record is read column by column in the order of the source table
					// definition, so every column must be consumed even when only KEY_CNT and
					// IDENTIFIER_CD are used, or the next record would start mid-stream.
					for (int archiveRecordIndex=0 ; archiveRecordIndex<archiveRecordCount; archiveRecordIndex++ ) {
						row++;
						logRecord(row);

						Long keyCount = null;
						String identifier = null;

						for (ColumnDefinition columnDefinition : srcTableDefinition.getColumnDefinitions()) {
							Object data = readColumnDataFromObjectInput(columnDefinition, objectInputStream);
							String columnName = columnDefinition.getColumnName();
							if (isDebugLogEnabled) {
								LOGGER.debug("      " + columnName + '=' + data);
							}

							if ("KEY_CNT".equalsIgnoreCase(columnName)) {
								// We compare keyCount to currentKeyCount as
								// appropriate.
								int dataType = columnDefinition.getDataType();
								if (isDebugLogEnabled) {
									LOGGER.debug("      DataType=" + dataType);
								}
								if (data instanceof BigDecimal) {
									BigDecimal bigDecimal = (BigDecimal) data;
									// longValue drops any fraction and wraps silently if the value
									// does not fit in a long.
									keyCount = bigDecimal.longValue();
								} else {
									// Assume it must be a Long.
									keyCount = (Long) data;
								}
								
							} else if ("IDENTIFIER_CD".equalsIgnoreCase(columnName)) {
								// We compare identifier to
								// currentKeyCountMap.get(identifier) to
								// determine
								// if we need to update the KEY_CNT value.
								identifier = (String) data;
							}
						} // for each column

						// Perform the logic described above:
						Long currentKeyCount = currentKeyCountMap.get(identifier);
						// Only identifiers already present in the target table are updated; rows
						// with new identifiers are dropped, so nothing is ever inserted into
						// SAS_KEYGEN.
						if (null != currentKeyCount) {
							// Updates happen only when the source count is strictly greater; for
							// example, target 120 and source 150 updates to 150, while source 120
							// or 90 leaves 120 in place.
							if ((null != keyCount) && (keyCount.compareTo(currentKeyCount) > 0)) {
								// Specifically handle the new maximum value:
								int parameterIndex = 1;
								// UPDATE <table> SET KEY_CNT = ? WHERE
								// IDENTIFIER_CD = ?
								parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex,
										nameKeyCountColumnDefinition, keyCount);
								parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex,
										nameIDColumnDefinition, identifier);

								if (isOKToBatchPreparedStatement()) {
									preparedStatement.addBatch();
									numBatchStatements++;
									// With a batch size of 100 and 250 updates, two full batches
									// of 100 run here and the remaining 50 run after the loop.
									if (numBatchStatements == batchSize) {
										// The returned count is of updated rows, which is what the
										// summary records as inserted rows for this table.
										numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
										numBatchStatements = 0;
									}
								}
							} else {
								if (isDebugLogEnabled) {
									LOGGER.debug("The KEY_CNT value '" + currentKeyCount
											+ "' was not updated since the source database's value was '" + keyCount
											+ "'.");
								}
							}
						} else {
							if (isDebugLogEnabled) {
								LOGGER.debug("This record was discarded since the key count identifier '" + identifier
										+ "' is not defined in the target database.");
							}
						}
					} // for each row in an archive
					// Sends the partial batch left at the end of each split file, so no split's
					// updates wait for the next split.
					if (0 < numBatchStatements) {
						numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
					}
				} // 0L < archiveRecordCount so there are records to load.
				// Each split is closed as soon as it is done; the finally block closes it again
				// only in case an exception interrupted processing.
				CloseUtil.close(tableArchiveInfo);
			} // for each tableArchiveinfo
		} catch (SQLException sqlEx) {
			// Identifies the target table once it is known, otherwise the name passed in.
			throw newSQLDbExceptionForTable(sqlEx, targetTableName);
		} finally {
			CloseUtil.close(tableArchiveInfo);
			SQLUtil.closeStatement(preparedStatement);
			// Identity insert is turned back off only if it was turned on, and this happens before
			// the connection is closed, since that setting belongs to the connection.
			if (isAutoIncrementIdentity) {
				setIdentityInsertOn(connection, targetTableName, false);
			}
			SQLUtil.closeConnection(connection);
		}

		// Records the number of updated rows under the target table name.
		importSummary.putTableRecordCount(targetTableName, numInsertedRows);

		return numInsertedRows;
	}

	/** Select all key count data for the current SAS_KEYGEN table. */
	private static Map<String, Long> getKeyCountMap(Connection connection) throws SQLException {
		Map<String, Long> keyCountMap = new HashMap<String, Long>();
		Statement statement = connection.createStatement();
		try {
			// The current KEY_CNT values are loaded once before any rows are read, so every
			// comparison is made against the values at the start of the import, not against values
			// already raised earlier in the same run.
			if (statement.execute("SELECT * FROM SAS_KEYGEN")) {
				ResultSet resultSet = null;
				try {
					resultSet = statement.getResultSet();
					while (resultSet.next()) {
						// A SQL NULL KEY_CNT is read by getLong as 0, so any positive source count
						// will replace it.
						keyCountMap.put(resultSet.getString("IDENTIFIER_CD"), resultSet.getLong("KEY_CNT"));
					}
				} finally {
					SQLUtil.closeResultSet(resultSet);
				}
			}
		} finally {
			SQLUtil.closeStatement(statement);
		}

		return keyCountMap;
	}

} // end of class
