/*
 * Imports one table's rows from its archives into the comment target table, then fills in each
 * comment's parent UUID. The archive with index 0 fixes the target definition, the column mapping,
 * the connection and the insert statement. Each record is bound into thirteen target columns:
 * ELEMENT_ID is set to a single space and skipped when the source lacks that column,
 * COMMENT_UUID_ID gets a generated value, and PARENT_UUID_ID gets a single space. After each
 * archive, once rows exist, a self join on SAS_COMMENT copies each parent's COMMENT_UUID_ID into
 * its children's PARENT_UUID_ID in batches and then commits. setImportProfile adds an Oracle-only
 * column specification for AUTHOR_ID.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_10_0;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnInfo;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.DbVendor;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableArchiveInfo;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.schema.EmptyStringReplacer;
import com.ralnoro.smu.webinfpltfm.wip.DefaultTableImporter;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.smu.webinfpltfm.wip.ZIPStrategyInterface;

import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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

public class TableImporterSASComment extends DefaultTableImporter {
	private static final Logger LOGGER = Logger.getLogger(TableImporterSASComment.class);

	/**
	 * Order fixes parameter positions: ELEMENT_ID is 4, COMMENT_UUID_ID 12 and PARENT_UUID_ID 13;
	 * the last two are set after the source columns, replacing any earlier binding.
	 */
	private static final String[] TARGET_COLUMN_NAMES = new String[] { "COMMENT_ID", "OBJECT_TYPE_ID", "OBJECT_ID",
			"ELEMENT_ID", "PARENT_ID", "AUTHOR_ID", "SUBJECT_TXT", "COMMENT_TXT", "CREATED_DTTM", "RETIRED_DTTM",
			"PRIORITY_AMT", "COMMENT_UUID_ID", "PARENT_UUID_ID" };

	@Override
	public long processTable(final String tableName, final ImportSummary importSummary) throws DbException {
		// -----------------------------------
		// [1] Table specific declarations
		// -----------------------------------
		long numInsertedRows = 0;
		// Default to the source table name in case there are no records
		// to import from the ZIP file for this table.
		String targetTableName = tableName;
		TableDefinition targetTableDefinition = null;
		PreparedStatement preparedStatement = null;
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
				// get reads the old index before ++ raises it, so COMMENT_ID maps to 1 and
				// PARENT_UUID_ID to 13.
				targetColumnNameMap.put(targetColumnNames.get(columnIndex).toUpperCase(Locale.US), ++columnIndex);
			}

			final Integer psIndexUUIDId = targetColumnNameMap.get("COMMENT_UUID_ID");
			final Integer psIndexParentUUIDid = targetColumnNameMap.get("PARENT_UUID_ID");

			final Integer psIndexElementID = targetColumnNameMap.get("ELEMENT_ID");
			// Decided once from the first archive's source definition, then steers the parameter
			// skip for every record.
			boolean sourceDbHasColumnElementID = false;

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
					if (0 == tableArchiveInfo.getIndex()) // <- first archive
					{
						// -----------------------------------
						// Do stuff that needs being done
						// once per table.
						// -----------------------------------
						final TableDefinition srcTableDefinition = getTableDefinition(objectInputStream, false);

						// A null lookup is taken to mean the source table has no ELEMENT_ID
						// column.
						if (null != srcTableDefinition.getColumnDefinition("ELEMENT_ID")) {
							sourceDbHasColumnElementID = true;
						}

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
					int numBatchStatements = 0;

					for (int index = 0; index < archiveRecordCount; ++index) {
						++row;
						++numBatchStatements;

						if (isDebugLogEnabled) {
							logRecord(row);
						}

						// Bound before the source columns so that position 4 keeps a single space
						// when the source has no ELEMENT_ID; when it has one, the source value
						// overwrites this.
						preparedStatement.setString(psIndexElementID.intValue(), " ");

						int parameterIndex = 1; // <- default start postion
						for (final ColumnInfo columnInfo : columnInfoItems) {
							Object data = readColumnDataFromObjectInput(columnInfo.getFromColumnDefinition(),
									objectInputStream);

							if (!columnInfo.isDeleted()) {
								data = columnInfo.adaptData(data);
								parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex,
										columnInfo.getToColumnDefinition(), data);
								// Skip the ELEMENT_ID placeholder when the source has no such column
								if (!sourceDbHasColumnElementID && (psIndexElementID.intValue() == parameterIndex)) {
									// If a binding returns 4, the index is raised to 5, so the
									// next bound column goes to position 5 and ELEMENT_ID keeps
									// its space.
									++parameterIndex;
								}
							}
						}

						// Set after all source bindings, so position 12 always ends up with a
						// generated UUID.
						preparedStatement.setString(psIndexUUIDId.intValue(), UUID.randomUUID().toString());

						// A single space until the parent UUID update below replaces it for
						// comments that have a matching parent.
						preparedStatement.setString(psIndexParentUUIDid.intValue(), " ");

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

				// Runs after each archive once any row is inserted, and the query covers the whole
				// SAS_COMMENT table, not just this archive's rows.
				if (0 < numInsertedRows) {
					// ------------------------------------------------
					// It is now time to update PARENT_UUID_ID
					// ------------------------------------------------
					final char comma = ',';
					final char period = '.';
					final String columnNameCommentId = "COMMENT_ID";
					final String columnNameParentId = "PARENT_ID";
					final String columnNameUUIDid = "COMMENT_UUID_ID";
					final String columnNameParentUUIDid = "PARENT_UUID_ID";

					final char childAlias = 'C';
					final char parentAlias = 'P';

					final StringBuilder select = new StringBuilder();

					// Builds "select C.COMMENT_ID,P.COMMENT_UUID_ID from SAS_COMMENT C join
					// SAS_COMMENT P on C.PARENT_ID = P.COMMENT_ID where C.PARENT_ID > 0", pairing
					// each child with its parent's UUID; children with PARENT_ID 0 or less, or
					// with no matching parent, are left out.
					select.append("select ").append(childAlias).append(period).append(columnNameCommentId)
							.append(comma)
							.append(parentAlias).append(period).append(columnNameUUIDid)
							.append(" from ").append("SAS_COMMENT")
							.append(' ')
							.append(childAlias)
							.append(" join ").append("SAS_COMMENT")
							.append(' ')
							.append(parentAlias)
							.append(" on ")
							.append(childAlias)
							.append(period).append(columnNameParentId).append(" = ")
							.append(parentAlias)
							.append(period).append(columnNameCommentId).append(" where ")
							.append(childAlias)
							.append(period).append(columnNameParentId).append(" > 0");

					final StringBuilder update = new StringBuilder();

					// Builds "update SAS_COMMENT set PARENT_UUID_ID = ? where COMMENT_ID = ?",
					// bound per child as parent UUID, then child id.
					update.append("update ").append("SAS_COMMENT").append(" set ")
							.append(columnNameParentUUIDid).append(" = ?")
							.append(" where ").append(columnNameCommentId).append(" = ?");

					PreparedStatement selectPS = null;
					PreparedStatement updatePS = null;
					ResultSet rs = null;
					long numBatchUpdatedRows = 0;
					int numBatchUpdateStatements = 0;
					try {
						selectPS = connection.prepareStatement(select.toString());

						// Asks the driver to fetch 100 rows at a time while the join is read.
						selectPS.setFetchSize(100);

						updatePS = connection.prepareStatement(update.toString());

						rs = selectPS.executeQuery();

						while (rs.next()) {
							++numBatchUpdateStatements;

							// Read by column label: the unqualified labels COMMENT_ID and
							// COMMENT_UUID_ID hold the child's id and the parent's UUID.
							final long commentId = rs.getLong(columnNameCommentId);

							final String parentUUID = rs.getString(columnNameUUIDid);

							updatePS.setString(1, parentUUID);
							updatePS.setLong(2, commentId);
							updatePS.addBatch();

							// Uses the import batch size, with any remainder flushed after the
							// loop, as in the insert phase.
							if (numBatchUpdateStatements == batchSize) {
								numBatchUpdatedRows += executeBatchUpdate(updatePS, targetTableDefinition);

								numBatchUpdateStatements = 0;
							}
						}

						if (0 < numBatchUpdateStatements) {
							numBatchUpdatedRows += executeBatchUpdate(updatePS, targetTableDefinition);
						}

						if (isDebugLogEnabled) {
							LOGGER.debug("Number of SAS_COMMENT parentIDs updated " + numBatchUpdatedRows);
						}

					} finally {
						// Closed in reverse order of opening, before the commit below.
						SQLUtil.closeResultSet(rs);

						SQLUtil.closeStatement(updatePS);

						SQLUtil.closeStatement(selectPS);
					}

					// Commits the pending inserts and parent UUID updates on the shared
					// connection.
					commit(connection);

				}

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

		// Counts inserted rows only; the parent UUID updates are not included.
		return numInsertedRows;
	}

	/**
	 * Performs adjustments to defaults for Comment data type
	 */
	@Override
	public void setImportProfile(final ImportProfile importProfile) {
		// The superclass call comes first, so its setup runs before the vendor check reads the
		// profile's database config.
		super.setImportProfile(importProfile);

		// For Oracle only, SAS_COMMENT.AUTHOR_ID gets an EmptyStringReplacer column specification;
		// other vendors keep the defaults.
		if (DbVendor.ORACLE == importProfile.getDbConfig().getDatabaseVendor()) {
			final EmptyStringReplacer columnSpecification = new EmptyStringReplacer();

			addColumnSpecification("SAS_COMMENT", "AUTHOR_ID", columnSpecification);
		}
	}
}
