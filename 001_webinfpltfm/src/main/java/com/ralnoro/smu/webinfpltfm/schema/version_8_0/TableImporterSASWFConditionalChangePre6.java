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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class imports SAS_WF_CONDITIONAL_CHANGE records and sets the
 * ROOT_CONDITIONAL_CHANGE_ID of each imported record.
 * 
 */
public class TableImporterSASWFConditionalChangePre6 extends
		WorkFlowKeyGenDefaultTableImporter {

	private static final Logger LOGGER = LogManager
			.getLogger(TableImporterSASWFConditionalChangePre6.class);

	/**
	 * processTable is overridden to set the root conditional change ID of each
	 * SAS_WF_CONDITIONAL_CHANGE record after the records are imported from a
	 * workflow database whose schema version precedes 6.0.0.
	 * 
	 * @param tableName
	 *            This is the table to process.
	 * @param importSummary
	 *            This holds the report information about all the tables that
	 *            are processed.
	 * @return This returns the number of records imported from the specified
	 *         table.
	 * @exception DbException
	 *                This is thrown if a problem is encountered with the source
	 *                or target database.
	 */
	@Override
	public long processTable(String tableName, ImportSummary importSummary)
			throws DbException {
		long numInsertedRows = 0L;
		// Target table name will be set from the first non-empty table
		// archive.
		String targetTableName = tableName;

		TableDefinition targetTableDefinition = null;
		PreparedStatement preparedStatement = null;
		boolean isAutoIncrementIdentity = false;
		TableArchiveInfo tableArchiveInfo = null;
		Connection connection = null;
		try {
			boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
			int batchSize = getNumStatementsPerBatch();
			ImportProfile importProfile = getImportProfile();
			ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();
			ColumnDefinition columnDefinitionRootConditionalChangeID = null;
			List<ColumnInfo> columnInfoItems = Collections.emptyList();
			long row = 0L;
			List<TableArchiveInfo> tableArchiveList = zipStrategy
					.getTableArchiveList(tableName);
			for (TableArchiveInfo nextTableArchiveInfo : tableArchiveList) {
				tableArchiveInfo = (TableArchiveInfo) nextTableArchiveInfo;

				// Read the data inserting into the output based on the source
				// database access object.
				long archiveRecordCount = tableArchiveInfo.getRecordCount();
				if (0L < archiveRecordCount) {
					zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
					ObjectInputStream objectInputStream = tableArchiveInfo
							.getObjectInputStream();
					// Only the first archive of a table carries the table definition; the
					// statement, connection and column list built here are reused for every later
					// archive.
					if (0 == tableArchiveInfo.getIndex()) {
						TableDefinition srcTableDefinition = getTableDefinition(
								objectInputStream, false);
						targetTableDefinition = importProfile
								.getTableDefinition(srcTableDefinition
										.getTableName());
						columnDefinitionRootConditionalChangeID = targetTableDefinition
								.getColumnDefinition("ROOT_CONDITIONAL_CHANGE_ID");
						targetTableName = targetTableDefinition.getTableName();
						columnInfoItems = newColumnInfoList(
								srcTableDefinition, targetTableDefinition);

						// Get a connection to the target system.
						connection = getConnection();

						// Create the insert statement for the table.
						preparedStatement = connection
								.prepareStatement(getSQLPreparedStatementInsert(
										srcTableDefinition,
										targetTableDefinition));
						isAutoIncrementIdentity = setIdentityInsertOn(
								connection, targetTableName, true);
					}
					// The stream is fetched again after reading the definition so that the records
					// are read from the archive's stream, for the first archive and later ones
					// alike.
					objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);
					int numBatchStatements = 0;
					for (int index = 0; index < archiveRecordCount; index++) {
						++row;
						++numBatchStatements;
						if (isDebugLogEnabled) {
							logRecord(row);
						}
						// Insert into the instruction parameters based on the
						// column definition of the source.
						Number parentID = null;
						Number realID = null;
						Number rootID = null;
						Number rootConditionalChangeID = null;
						// Zero means the ROOT_CONDITIONAL_CHANGE_ID column was not among the
						// mapped source columns, so no parameter index was set aside for it.
						int indexRootConditionalChangeID = 0;
						int parameterIndex = 1;
						for (ColumnInfo columnInfo : columnInfoItems) {
							Object data = readColumnDataFromObjectInput(
									columnInfo.getFromColumnDefinition(),
									objectInputStream);
							if (!columnInfo.isDeleted()) {
								data = columnInfo.adaptData(data);
								ColumnDefinition toColumnDefinition = columnInfo
										.getToColumnDefinition();
								if ("PARENT_ID"
										.equalsIgnoreCase(toColumnDefinition
												.getColumnName())) {
									parentID = (Number) data;
								} else if ("REAL_ID"
										.equalsIgnoreCase(toColumnDefinition
												.getColumnName())) {
									realID = (Number) data;

								} else if ("ROOT_CONDITIONAL_CHANGE_ID"
										.equalsIgnoreCase(toColumnDefinition
												.getColumnName())) {
									rootConditionalChangeID = (Number) data;

									// Set aside the parameter index to skip for
									// now.
									indexRootConditionalChangeID = parameterIndex;
								}

								// The ROOT_CONDITIONAL_CHANGE_ID value is bound here as read; it
								// is bound again below when the record turns out to be a root.
								parameterIndex = setPreparedStatementParameter(
										preparedStatement, parameterIndex,
										columnInfo.getToColumnDefinition(),
										data);
							}

						}

						// The conditional change is the root if the
						// ROOT_CONDITIONAL_CHANGE_ID is unset and the PARENT_ID
						// is unset, and the REAL_ID is set.
						if ((null == rootConditionalChangeID || rootConditionalChangeID
								.equals(0))
								&& (null == parentID || parentID.equals(0))
								&& null != realID && !realID.equals(0)) {
							// When the source supplied the column, the parameter set above is
							// overwritten in place, so the statement keeps the same number of
							// parameters.
							if (0 != indexRootConditionalChangeID) {

								// Arrange to insert the REAL_ID value into the
								// ROOT_CONDITIONAL_CHANGE_ID column by backing
								// up the parameter index for that column.
								parameterIndex = indexRootConditionalChangeID;
							}
							// Unless the record is a root, rootID stays null and the column is
							// inserted as null, leaving it for setRootConditionalChangeID to fill
							// in later.
							rootID = realID;
						}
						// Insert the root value into the prepared statement in
						// the ROOT_CONDITIONAL_CHANGE column.
						if (0 == indexRootConditionalChangeID || null != rootID) {
							setPreparedStatementParameter(preparedStatement,
									parameterIndex,
									columnDefinitionRootConditionalChangeID, rootID);
						}

						// Add the execute for this prepared statement to the
						// batch.
						preparedStatement.addBatch();
						// A full batch is flushed as soon as it reaches batchSize; for example,
						// 250 records with a batch size of 100 give two full batches here and one
						// of 50 below.
						if (numBatchStatements == batchSize) {
							numInsertedRows += executeBatchUpdate(
									preparedStatement, targetTableDefinition);
							numBatchStatements = 0;
						}
					}

					// Execute any remaining batched statements.
					if (0 < numBatchStatements) {
						numInsertedRows += executeBatchUpdate(
								preparedStatement, targetTableDefinition);
						numBatchStatements = 0;
					}

				}
				// Closing each archive here and again in the finally block covers both the normal
				// path and an exception thrown mid-archive.
				CloseUtil.close(tableArchiveInfo);
			}
			// This runs once after all archives are loaded, if any rows were inserted.
			if (0L < numInsertedRows) {
				UsageVersion sourceSchemaVersion = importProfile
						.getSourceSchemaVersion();
				if (0 > sourceSchemaVersion
						.compareTo(WIPDbSchemaVersions.VERSION_6_0_0)) {

					// For source schema versions before 6.0.0 the root
					// conditional change ID must be determined for each
					// conditional change record.
					setRootConditionalChangeID(targetTableDefinition);
				}

				// Set the WFKEY_GEN table ID value.
				updateWorkflowKeyGenValues(connection, "sasapp/wfconditionalchange",
						targetTableName, "REAL_ID");
			}
		} catch (SQLException e) {
			throw newSQLDbExceptionForTable(e, targetTableName);
		} finally {
			CloseUtil.close(tableArchiveInfo);
			// Clean up SQL resources.
			SQLUtil.closeStatement(preparedStatement);
			// Identity insert is turned off only if this importer turned it on.
			if (isAutoIncrementIdentity) {
				setIdentityInsertOn(connection, targetTableName, false);
			}
			SQLUtil.closeConnection(connection);
		}
		// No summary entry is recorded when no archive held any records, since the target
		// definition is then never read.
		if (null != targetTableDefinition) {
			importSummary.putTableRecordCount(targetTableName, numInsertedRows);
		}
		return numInsertedRows;
	}

	/**
	 * Sets the ROOT_CONDITIONAL_CHANGE_ID of each SAS_WF_CONDITIONAL_CHANGE
	 * record that lacks one. A record without a parent is its own root;
	 * otherwise the root is looked up through the parent records. The table is
	 * scanned repeatedly until no records are updated or no record lacks a
	 * root ID.
	 * 
	 * @param targetTableDefinition
	 *            This defines the table being updated.
	 * @exception DbException
	 *                This is thrown if a problem is encountered with the
	 *                target database.
	 */
	private void setRootConditionalChangeID(TableDefinition targetTableDefinition)
			throws DbException {
		boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
		boolean isTraceLogEnabled = LOGGER.isTraceEnabled();
		if (LOGGER.isInfoEnabled()) {
			LOGGER
					.info("A ROOT_CONDITIONAL_CHANGE_ID will now be set for each "
							+ "SAS_WF_CONDITIONAL_CHANGE record that lacks an ID.");
		}
		// Get a connection to the target system.
		Connection connection = null;
		Connection connectionRead = null;
		Statement statement = null;
		Statement statementRead = null;
		PreparedStatement preparedStmtGetRootId = null;
		PreparedStatement preparedStmtUpdateRoot = null;
		ResultSet needsUpdatingResultSet = null;
		try {
			// Updates go through one connection while the scan of null-root records runs on a
			// second, so the open read cursor is separate from the connection doing the updates.
			connection = getConnection(false, Boolean.FALSE);
			statement = connection.createStatement();

			// A separate connection is used for reading the records.
			connectionRead = getConnection(true, Boolean.FALSE);
			statementRead = connectionRead.createStatement();

			preparedStmtUpdateRoot = connection
					.prepareStatement("update SAS_WF_CONDITIONAL_CHANGE "
							+ "set ROOT_CONDITIONAL_CHANGE_ID=? where REAL_ID=?");

			preparedStmtGetRootId = connectionRead
					.prepareStatement("select ROOT_CONDITIONAL_CHANGE_ID, PARENT_ID "
							+ "from SAS_WF_CONDITIONAL_CHANGE where REAL_ID=?");
			long nullRootIDCount = 0L;
			int numUpdates = 0;

			boolean isBatch = isOKToBatchPreparedStatement();
			int batchSize = getNumStatementsPerBatch();
			int numUpdatesGetRootID = 0;
			// Each pass can only resolve records whose parent chain reaches a set root or a
			// parentless record; repeating lets children of records updated in the previous pass
			// be resolved.
			do {

				numUpdates = 0;

				int numBatchStatements = 0;
				needsUpdatingResultSet = statementRead
					.executeQuery("select REAL_ID, PARENT_ID from SAS_WF_CONDITIONAL_CHANGE where ROOT_CONDITIONAL_CHANGE_ID is null order by PARENT_ID");
				while(needsUpdatingResultSet.next()) {

					long realID = needsUpdatingResultSet.getLong(1);
					long parentID = needsUpdatingResultSet.getLong(2);

					// A record without a parent is its own root.
					Long rootID = 0L == parentID ? realID : getRootId(preparedStmtGetRootId, parentID);

					preparedStmtUpdateRoot.setLong(1, rootID);
					preparedStmtUpdateRoot.setLong(2, realID);

					if (isBatch) {
						// Add the execute for this prepared statement to the
						// batch.
						preparedStmtUpdateRoot.addBatch();
						// The update count is taken only when a batch executes, so numUpdates for
						// a pass is complete only after the trailing flush below.
						if (++numBatchStatements == batchSize) {
							int updateCount = executeBatchUpdate(preparedStmtUpdateRoot,
									targetTableDefinition);
							numUpdates += updateCount;
							numUpdatesGetRootID += updateCount;
							numBatchStatements = 0;
						}
					} else {
						int updateCount = executeUpdate(preparedStmtUpdateRoot,
								targetTableDefinition);
						numUpdates += updateCount;
						numUpdatesGetRootID += updateCount;
					}

					if (isTraceLogEnabled) {
						LOGGER
								.trace("Updated SAS_WF_CONDITIONAL_CHANGE[realID="
										+ realID
										+ "][parentID="
										+ parentID
										+ ']');
					}
				}

				// Execute any remaining batched statements.
				if (isBatch && 0 < numBatchStatements) {
					int updateCount = executeBatchUpdate(
						preparedStmtUpdateRoot, targetTableDefinition);
					numUpdates += updateCount;
					numUpdatesGetRootID += updateCount;
					numBatchStatements = 0;
				}
				ResultSet resultSetCount = null;
				try {
					// Count the records still lacking a root ID.
					resultSetCount = statementRead.executeQuery ("select count(*) from SAS_WF_CONDITIONAL_CHANGE where ROOT_CONDITIONAL_CHANGE_ID is null");
					if (resultSetCount.next()){
						nullRootIDCount = resultSetCount.getLong(1);
					}
				} finally {
					SQLUtil.closeResultSet(resultSetCount);
				}
			} while (0 < numUpdates && 0L < nullRootIDCount);

			if (isDebugLogEnabled) {

				LOGGER.debug(numUpdatesGetRootID
						+ " SAS_WF_CONDITIONAL_CHANGE records were updated "
						+ "to specify a ROOT_CONDITIONAL_CHANGE_ID that is not a root.");
			}

			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("The ROOT_CONDITIONAL_CHANGE_ID has been set "
								+ "for each SAS_WF_CONDITIONAL_CHANGE record that lacks an ID.");
			}
		} catch (SQLException sqlException) {
			throw newSQLDbException(sqlException);
		} finally {

			// Clean up SQL resources.
			SQLUtil.closeStatement(preparedStmtGetRootId);
			SQLUtil.closeStatement(preparedStmtUpdateRoot);
			SQLUtil.closeStatement(statementRead);
			SQLUtil.closeStatement(statement);
			SQLUtil.closeConnection(connectionRead);
			SQLUtil.closeConnection(connection);
		}
	}

	/**
	 * This create the prepared statement to insert records into the target
	 * database server for the target table name.
	 * 
	 * @param srcTableDefinition
	 *            This defines the source table.
	 * @param targetTableDefinition
	 *            This defines the table being updated.
	 * @return the SQL prepared statement used to insert records from the source
	 *         table into the target table.
	 */
	@Override
	protected String getSQLPreparedStatementInsert(
			TableDefinition srcTableDefinition,
			TableDefinition targetTableDefinition) throws DbException {
		List<String> targetColumnNames = getTargetColumnNames(
				srcTableDefinition, targetTableDefinition);
		int columnCount = targetColumnNames.size();
		final int numCharsPerName = 15;
		final int numCharsPerValue = 3;
		StringBuilder columnNames = new StringBuilder(
				columnCount * numCharsPerName);
		StringBuilder valuePlaceholders = new StringBuilder(columnCount
				* numCharsPerValue);
		for (int i = 0; i < columnCount; i++) {
			// The separator goes before every column but the first; for three columns the
			// placeholders read "?, ?, ?".
			if (i > 0) {
				valuePlaceholders.append(", ");
				columnNames.append(", ");
			}
			valuePlaceholders.append('?');
			columnNames.append(targetColumnNames.get(i));
		}
		// Always insert the ROOT_CONDITIONAL_CHANGE_ID column.
		ColumnDefinition columnRootConditionalChangeID = targetTableDefinition
				.getColumnDefinition("ROOT_CONDITIONAL_CHANGE_ID");
		String columnNameRootConditionalChangeID = columnRootConditionalChangeID
				.getColumnName();
		// The extra column and placeholder are added only when the source does not map
		// ROOT_CONDITIONAL_CHANGE_ID, matching the extra parameter processTable binds at the end
		// of each row.
		if (!targetColumnNames.contains(columnNameRootConditionalChangeID)) {
			valuePlaceholders.append(", ?");
			columnNames.append(", ");
			columnNames.append(columnNameRootConditionalChangeID);
		}
		final int stringLength = 512;
		StringBuilder sqlPreparedStatementBuffer = new StringBuilder(
				stringLength);
		sqlPreparedStatementBuffer.append(
				"INSERT INTO ").append(targetTableDefinition.getTableName())
				.append(" (").append(columnNames.toString()).append(
						") VALUES (").append(valuePlaceholders.toString())
				.append(')');
		String sql = sqlPreparedStatementBuffer.toString();
		logSQLPreparedStatement(srcTableDefinition, targetTableDefinition, sql);
		return sql;
	}

	/**
	 * Looks up the root conditional change ID for the conditional change with
	 * the specified ID, following the parent IDs until a record with a root ID
	 * or without a parent is found.
	 */
	private static long getRootId(PreparedStatement getRootIdPrepStmt, long id) throws DbException {
		// -1 marks that no record with the given ID was found.
		long rootID = -1L;
		ResultSet resultSet = null;
		try {
			getRootIdPrepStmt.setLong(1, id);
			resultSet = getRootIdPrepStmt.executeQuery();
			if (resultSet.next()) {
				// Read from result set.
				long rootConditionalChangeID = resultSet.getLong(1);
				// A ROOT_CONDITIONAL_CHANGE_ID of SQL null reads as 0 here, so both null and 0
				// mean the root is not yet set.
				if (0L == rootConditionalChangeID ) {
					long parentID = resultSet.getLong(2);
					// The result set is closed before recursing because the same prepared
					// statement is executed again for the parent.
					SQLUtil.closeResultSet(resultSet);
					resultSet = null;
					if (0L == parentID) {
						rootID = id;
					} else {
						// Recursion depth equals the length of the parent chain; a cycle in
						// PARENT_ID values would never end.
						rootID = getRootId(getRootIdPrepStmt, parentID);
					}
				} else {
					rootID = rootConditionalChangeID;
				}
			}
		} catch (SQLException sqlException) {
			throw newSQLDbException(sqlException);
		} finally {
			SQLUtil.closeResultSet(resultSet);
		}
		// An ID with no matching record, including a parent ID that points nowhere, ends the
		// import with this exception.
		if (-1L == rootID) {
			throw new IllegalStateException("Could not find a conditional change for ID "
							+ id);
		}
		return rootID;
	}

}
