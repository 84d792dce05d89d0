/*
 * Imports one table's rows from its archives into the attachment target table, binding each record
 * into a fixed list of eleven target columns. The archive with index 0 supplies the source
 * definition, which fixes the target table, the column mapping, the connection and the insert
 * statement that all later archives reuse. Each record is read column by column, adapted, given a
 * fresh UUID and batched. Batches flush at the configured size, a commit follows each archive once
 * rows exist, and the finally block releases the archive, statement, identity insert setting and
 * connection.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_10_0;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnInfo;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableArchiveInfo;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.wip.DefaultTableImporter;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.smu.webinfpltfm.wip.ZIPStrategyInterface;

import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;

public class TableImporterSASAttachment extends DefaultTableImporter {
	private static final Logger LOGGER = Logger.getLogger(TableImporterSASAttachment.class);

	/**
	 * Column order fixes the statement parameter positions; ATTACHMENT_UUID_ID is last, at
	 * position 11, and gets a generated UUID.
	 */
	private static final String[] TARGET_COLUMN_NAMES = new String[] { "ATTACHMENT_ID", "ATTACHMENT_NM",
			"ATTACHMENT_DESC", "ATTACHMENT_TYPE_CD", "DOC_TYPE_CD", "OBJECT_ID", "OBJECT_TYPE_ID", "ATTACHMENT_PATH",
			"CREATOR_ID", "CREATED_DTTM", "ATTACHMENT_UUID_ID" };

	@Override
	public long processTable(final String tableName, final ImportSummary importSummary) throws DbException {
		// -----------------------------------
		// [1] Table specific declarations
		// -----------------------------------
		long numInsertedRows = 0;
		// Default to the source table name in case there are no records
		// to import from the ZIP file for this table.
		String targetTableName = tableName;
		// Stays null until an index 0 archive with records is read, and decides whether a count
		// goes into the summary.
		TableDefinition targetTableDefinition = null;
		PreparedStatement preparedStatement = null;
		// Taken from setIdentityInsertOn, so the finally block only switches identity insert off
		// when switching it on reported that it was needed.
		boolean isAutoIncrementIdentity = false;
		TableArchiveInfo tableArchiveInfo = null;
		Connection connection = null;

		try {
			final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();

			// ----------------------------------------
			// [2] Provide some mapping facility
			// ----------------------------------------
			final List<String> targetColumnNames = Arrays.asList(TARGET_COLUMN_NAMES);

			final int numColumns = targetColumnNames.size();
			final Map<String, Integer> targetColumnNameMap = new HashMap<String, Integer>(numColumns);
			// Maps each column name to its 1-based statement parameter index
			for (int columnIndex = 0; columnIndex < numColumns;) {
				// get reads the old index before ++ raises it, so ATTACHMENT_ID maps to 1 and
				// ATTACHMENT_UUID_ID to 11.
				targetColumnNameMap.put(targetColumnNames.get(columnIndex).toUpperCase(Locale.US), ++columnIndex);
			}

			final Integer psIndexUUIDId = targetColumnNameMap.get("ATTACHMENT_UUID_ID");

			// ----------------------------------------
			// [3] Iterate over table archives
			// ----------------------------------------
			final int batchSize = getNumStatementsPerBatch();
			final ImportProfile importProfile = getImportProfile();
			final ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();
			List<ColumnInfo> columnInfoItems = Collections.emptyList();
			long row = 0;
			final Iterator<TableArchiveInfo> tableArchiveInfoIt = zipStrategy.getTableArchiveList(tableName).iterator();
			while (tableArchiveInfoIt.hasNext()) {
				tableArchiveInfo = tableArchiveInfoIt.next();
				final long archiveRecordCount = tableArchiveInfo.getRecordCount();
				// Checking for zero avoids unnecessary work
				if (0 < archiveRecordCount) {
					zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
					ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();
					// Per-table setup runs only for the archive with index 0; later archives reuse
					// what is built here.
					if (0 == tableArchiveInfo.getIndex()) // <- first archive
					{
						// -----------------------------------
						// Do stuff that needs being done
						// once per table.
						// -----------------------------------
						final TableDefinition srcTableDefinition = getTableDefinition(objectInputStream, false);

						targetTableDefinition = getTargetTableDefinition(importProfile,
								srcTableDefinition.getTableName());

						targetTableName = targetTableDefinition.getTableName();

						columnInfoItems = newColumnInfoList(srcTableDefinition, targetTableDefinition);

						connection = getConnection();

						preparedStatement = connection
								.prepareStatement(getSQLPreparedStatementForTableDefinition(targetTableDefinition,
										targetColumnNames));

						isAutoIncrementIdentity = setIdentityInsertOn(connection, targetTableName, true);
					}

					objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);
					// Restarts per archive; with batch size 100 and 250 records, flushes happen at
					// 100 and 200 and the last 50 after the loop.
					int numBatchStatements = 0;

					for (int index = 0; index < archiveRecordCount; ++index) {
						++row;
						++numBatchStatements;

						if (isDebugLogEnabled) {
							logRecord(row);
						}

						int parameterIndex = 1; // <- default start postion
						// Every source column is read, deleted ones too, so the stream stays
						// aligned; only kept columns are adapted and bound, each at the index the
						// previous binding returned.
						for (final ColumnInfo columnInfo : columnInfoItems) {
							Object data = readColumnDataFromObjectInput(columnInfo.getFromColumnDefinition(),
									objectInputStream);

							if (!columnInfo.isDeleted()) {
								data = columnInfo.adaptData(data);
								parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex,
										columnInfo.getToColumnDefinition(), data);
							}
						}

						preparedStatement.setString(psIndexUUIDId.intValue(), UUID.randomUUID().toString());

						// ---------------------------------------------
						// Ready to batch those changes up
						// ---------------------------------------------
						preparedStatement.addBatch();

						if (numBatchStatements == batchSize) {
							numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);

							numBatchStatements = 0;
						}
					}

					if (0 < numBatchStatements) {
						numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
					}
				}

				// numInsertedRows is a running total, so once any row is in, every later archive
				// is followed by a commit.
				if (0 < numInsertedRows) {
					commit(connection);
				}

				// The finally block closes the archive again in case an exception ends the loop
				// while it is open.
				CloseUtil.close(tableArchiveInfo);
			}
		} catch (final SQLException e) {
			throw newSQLDbExceptionForTable(e, targetTableName);
		} finally {
			// Close InputStream, DB resources in strict reverse order. Minimize
			// the chance for leakage in the event of exceptions.
			CloseUtil.close(tableArchiveInfo);

			SQLUtil.closeStatement(preparedStatement);

			// Runs before the connection is closed, since switching identity insert off needs that
			// connection.
			if (isAutoIncrementIdentity) {
				setIdentityInsertOn(connection, targetTableName, false);
			}

			SQLUtil.closeConnection(connection);
		}

		// ------------------------------
		// Return final result
		// ------------------------------
		if (null != targetTableDefinition) {
			// No need to get counts for irrelevant tables.
			importSummary.putTableRecordCount(targetTableName, numInsertedRows);
		}

		// Is 0 when no archive had records, in which case no summary entry was made.
		return numInsertedRows;
	}
}
