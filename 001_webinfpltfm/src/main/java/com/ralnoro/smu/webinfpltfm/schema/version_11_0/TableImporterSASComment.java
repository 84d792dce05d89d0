/*
 * Imports archived SAS_COMMENT rows into the target database, then links each child comment to its
 * parent by UUID. The index-0 archive supplies the source definition, opens the connection and
 * prepares one insert whose parameters are found by upper-cased target column name. Each record's
 * columns are read in source order, adapted, and bound by matching their position to a remembered
 * source index; missing element and UUID columns get defaults. Inserts go out in batches, then a
 * self-join copies each parent's COMMENT_UUID_ID into its children's PARENT_UUID_ID and commits.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_11_0;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.ColumnInfo;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.DbVendor;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableArchiveInfo;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.schema.EmptyStringReplacer;
import com.ralnoro.smu.webinfpltfm.wip.AbstractTableImporter;
import com.ralnoro.smu.webinfpltfm.wip.DefaultTableImporter;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.smu.webinfpltfm.wip.ZIPStrategyInterface;

import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TableImporterSASComment extends DefaultTableImporter {

	private static final Logger LOGGER = LogManager.getLogger(TableImporterSASComment.class);

	/**
	 * Returns the rows inserted across all archives of the table; the parent-link updates are not
	 * counted.
	 */
	@Override
	public long processTable(String tableName, ImportSummary importSummary) throws DbException {

		long numInsertedRows = 0;
		String targetTableName = tableName;
		// Declared before the try so the finally block can close the archive, statement and
		// connection and undo identity insert whichever step failed.
		TableDefinition targetTableDefinition = null;
		PreparedStatement preparedStatement = null;
		boolean isAutoIncrementIdentity = false;
		TableArchiveInfo tableArchiveInfo = null;
		Connection connection = null;
		try {
			boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
			boolean isTraceLogEnabled = LOGGER.isTraceEnabled();
			int batchSize = getNumStatementsPerBatch();
			ImportProfile importProfile = getImportProfile();
			ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();
			// Filled from the index-0 archive; until then the record loop reads no columns.
			List<ColumnInfo> columnInfoItems = Collections.emptyList();
			long row = 0;
			Map<String, ColumnDefinition> toColumnDefinitionsMap = null;
			// Maps upper-cased target column names to 1-based JDBC parameter positions in the
			// insert.
			Map<String, Integer> targetColumnNameMap = new HashMap<>();

			// define column source column position
			int commentIdIndex = -1;
			// A value of -1 means unset; the defaults after the column loop are applied only while
			// an index is still -1.
			int objectTypeIdIndex = -1;
			int objectIdIndex = -1;
			int elementIdIndex = -1;
			int parentIdIndex = -1;
			int authorTxtIndex = -1;
			int subjectTxtIndex = -1;
			int commentTxtIndex = -1;
			int createdDttmIndex = -1;
			int retiredDttmIndex = -1;
			int priorityAmtIndex = -1;
			int commentUuidIdIndex = -1;
			int parentUuidIdIndex = -1;

			for (TableArchiveInfo nextTableArchiveInfo : zipStrategy.getTableArchiveList(tableName)) {
				tableArchiveInfo = nextTableArchiveInfo;
				long archiveRecordCount = tableArchiveInfo.getRecordCount();
				// Archives with no records are not opened, but the parent-link pass below still
				// runs for them.
				if (0 < archiveRecordCount) {
					zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
					ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();

					// Only the first archive carries the definition; it sets up the connection and
					// insert that later archives reuse.
					if (0 == tableArchiveInfo.getIndex()) {
						TableDefinition srcTableDefinition = getTableDefinition(objectInputStream, false);
						targetTableDefinition = getTargetTableDefinition(importProfile,
								srcTableDefinition.getTableName());
						targetTableName = targetTableDefinition.getTableName();
						columnInfoItems = newColumnInfoList(srcTableDefinition, targetTableDefinition);
						connection = getConnection();
						List<String> targetColumnNames = targetTableDefinition.getColumnNames();
						preparedStatement = connection
								.prepareStatement(getSQLPreparedStatementForTableDefinition(targetTableDefinition, targetColumnNames));
						// The returned flag decides whether the finally block turns identity
						// insert back off.
						isAutoIncrementIdentity = setIdentityInsertOn(connection, targetTableName, true);
						toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();
						int numColumns = targetColumnNames.size();
						for (int i = 0; i < numColumns; i++) {
							// Example: target columns COMMENT_ID, AUTHOR_ID give COMMENT_ID→1 and
							// AUTHOR_ID→2, since JDBC parameters start at 1.
							targetColumnNameMap.put(targetColumnNames.get(i).toUpperCase(Locale.US), i + 1);
						}

						// get the source column positions
						authorTxtIndex = srcTableDefinition.getColumnIndex("AUTHOR_ID");
						// Looked up by name, so these must agree with the position counter used
						// while reading records.
						commentIdIndex = srcTableDefinition.getColumnIndex("COMMENT_ID");
						commentTxtIndex = srcTableDefinition.getColumnIndex("COMMENT_TXT");
						commentUuidIdIndex = srcTableDefinition.getColumnIndex("COMMENT_UUID_ID");
						createdDttmIndex = srcTableDefinition.getColumnIndex("CREATED_DTTM");
						elementIdIndex = srcTableDefinition.getColumnIndex("ELEMENT_ID");
						objectTypeIdIndex = srcTableDefinition.getColumnIndex("OBJECT_TYPE_ID");
						objectIdIndex = srcTableDefinition.getColumnIndex("OBJECT_ID");
						parentIdIndex = srcTableDefinition.getColumnIndex("PARENT_ID");
						subjectTxtIndex = srcTableDefinition.getColumnIndex("SUBJECT_TXT");
						parentUuidIdIndex = srcTableDefinition.getColumnIndex("PARENT_UUID_ID");
						priorityAmtIndex = srcTableDefinition.getColumnIndex("PRIORITY_AMT");
						retiredDttmIndex = srcTableDefinition.getColumnIndex("RETIRED_DTTM");
					}

					// Records are read from the stream this call returns.
					objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);
					int numBatchStatements = 0;
					for (int index = 0; index < archiveRecordCount; index++) {
						// row keeps counting across archives, so logged record numbers are
						// table-wide.
						row++;
						numBatchStatements++;
						logRecord(row);

						Object data;
						// Incremented before use, so the first column is 0; it counts deleted
						// columns too, staying aligned with the source indexes.
						int columnIndex = -1;
						for (ColumnInfo columnInfo : columnInfoItems) {
							ColumnDefinition srcColumnDefinition = columnInfo.getFromColumnDefinition();
							String columnName = srcColumnDefinition.getColumnName().toUpperCase(Locale.US);
							columnIndex++;
							// Read before the deleted check because the stream must be consumed
							// column by column for later values to line up.
							data = readColumnDataFromObjectInput(srcColumnDefinition, objectInputStream);
							if (columnInfo.isDeleted())
								continue;
							data = columnInfo.adaptData(data);
							// Routing by source position to the same-named target parameter lets
							// source and target column order differ.
							if (columnIndex == authorTxtIndex) {
								setPreparedStatementParameter(preparedStatement, targetColumnNameMap.get("AUTHOR_ID"), toColumnDefinitionsMap.get("AUTHOR_ID"), data);
							} else if (columnIndex == commentIdIndex) {
								setPreparedStatementParameter(preparedStatement, targetColumnNameMap.get("COMMENT_ID"), toColumnDefinitionsMap.get("COMMENT_ID"), data);
							} else if (columnIndex == commentTxtIndex) {
								setPreparedStatementParameter(preparedStatement, targetColumnNameMap.get("COMMENT_TXT"), toColumnDefinitionsMap.get("COMMENT_TXT"), data);
							} else if (columnIndex == commentUuidIdIndex) {
								setPreparedStatementParameter(preparedStatement, targetColumnNameMap.get("COMMENT_UUID_ID"), toColumnDefinitionsMap.get("COMMENT_UUID_ID"), data);
							} else if (columnIndex == createdDttmIndex) {
								setPreparedStatementParameter(preparedStatement, targetColumnNameMap.get("CREATED_DTTM"), toColumnDefinitionsMap.get("CREATED_DTTM"), data);
							} else if (columnIndex == elementIdIndex) {
								setPreparedStatementParameter(preparedStatement, targetColumnNameMap.get("ELEMENT_ID"), toColumnDefinitionsMap.get("ELEMENT_ID"), data);
							} else if (columnIndex == objectIdIndex) {
								setPreparedStatementParameter(preparedStatement, targetColumnNameMap.get("OBJECT_ID"), toColumnDefinitionsMap.get("OBJECT_ID"), data);
							} else if (columnIndex == objectTypeIdIndex) {
								setPreparedStatementParameter(preparedStatement, targetColumnNameMap.get("OBJECT_TYPE_ID"), toColumnDefinitionsMap.get("OBJECT_TYPE_ID"), data);
							} else if (columnIndex == parentIdIndex) {
								setPreparedStatementParameter(preparedStatement, targetColumnNameMap.get("PARENT_ID"), toColumnDefinitionsMap.get("PARENT_ID"), data);
							} else if (columnIndex == parentUuidIdIndex) {
								// a blank parent UUID is stored as null
								if (null != data) {
									// The cast requires the adapted value to be a String; for
									// example "  " trims to length 0.
									String parentUuidID = (String)data;
									if (0 == parentUuidID.trim().length())
										data = null;
								}
								setPreparedStatementParameter(preparedStatement, targetColumnNameMap.get("PARENT_UUID_ID"), toColumnDefinitionsMap.get("PARENT_UUID_ID"), data);
							} else if (columnIndex == priorityAmtIndex) {
								setPreparedStatementParameter(preparedStatement, targetColumnNameMap.get("PRIORITY_AMT"), toColumnDefinitionsMap.get("PRIORITY_AMT"), data);
							} else if (columnIndex == retiredDttmIndex) {
								setPreparedStatementParameter(preparedStatement, targetColumnNameMap.get("RETIRED_DTTM"), toColumnDefinitionsMap.get("RETIRED_DTTM"), data);
							} else if (columnIndex == subjectTxtIndex) {
								setPreparedStatementParameter(preparedStatement, targetColumnNameMap.get("SUBJECT_TXT"), toColumnDefinitionsMap.get("SUBJECT_TXT"), data);
							} else {
								if (isTraceLogEnabled)
									LOGGER.trace("Data for " + targetTableDefinition.getTableName() + " database column " + columnName + " was not processed.");
							}
						}
						// supply defaults for columns missing from the source
						if (-1 == elementIdIndex) {
							// A single space, not an empty string, is bound for a missing
							// ELEMENT_ID.
							setPreparedStatementParameter(preparedStatement, targetColumnNameMap.get("ELEMENT_ID"), toColumnDefinitionsMap.get("ELEMENT_ID"), " ");
						}
						if (-1 == commentUuidIdIndex) {
							// A fresh random UUID per record gives each comment its own
							// COMMENT_UUID_ID for the link pass to copy.
							setPreparedStatementParameter(preparedStatement, targetColumnNameMap.get("COMMENT_UUID_ID"), toColumnDefinitionsMap.get("COMMENT_UUID_ID"), UUID.randomUUID().toString());
						}
						if (-1 == parentUuidIdIndex) {
							// Left null here; the link pass overwrites it for children whose
							// PARENT_ID matches an existing comment.
							setPreparedStatementParameter(preparedStatement, targetColumnNameMap.get("PARENT_UUID_ID"), toColumnDefinitionsMap.get("PARENT_UUID_ID"), null);
						}
						preparedStatement.addBatch();
						// Example: batch size 100 and 250 records send batches after records 100
						// and 200; the last 50 go out after the loop.
						if (numBatchStatements == batchSize) {
							numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
							numBatchStatements = 0;
						}
					}
					if (0 < numBatchStatements) {
						numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
						numBatchStatements = 0;
					}
				}
				// numInsertedRows is cumulative, so once any row is inserted this pass runs after
				// every later archive and joins over the whole table.
				if (0 < numInsertedRows) {
					// set each child comment's PARENT_UUID_ID from its parent's COMMENT_UUID_ID
					char childAlias = 'C';
					char parentAlias = 'P';
					char period = '.';
					char comma = ',';

					StringBuilder select = new StringBuilder();
					// The inner join drops children whose PARENT_ID matches no row, and PARENT_ID
					// > 0 excludes top-level comments.
					select.append("select ").append('C').append('.').append("COMMENT_ID").append(comma).append(parentAlias).append(period).append("COMMENT_UUID_ID")
							.append(" from ").append("SAS_COMMENT").append(' ').append(childAlias)
							.append(" join ").append("SAS_COMMENT").append(' ').append(parentAlias)
							.append(" on ").append(childAlias).append(period).append("PARENT_ID").append(" = ").append(parentAlias).append(period).append("COMMENT_ID")
							.append(" where ").append(childAlias).append(period).append("PARENT_ID").append(" > 0");
					
					StringBuilder update = new StringBuilder();
					update.append("update ").append("SAS_COMMENT").append(" set ").append("PARENT_UUID_ID").append(" = ?")
							.append(" where ").append("COMMENT_ID").append( " = ?");

					PreparedStatement selectPS = null;
					PreparedStatement updatePS = null;
					ResultSet rs = null;
					long numBatchUpdatedRows = 0;
					int numBatchUpdateStatements = 0;
					try {
						selectPS = connection.prepareStatement(select.toString());
						// Fetch size hints the driver to pull 100 rows per round trip from this
						// possibly large join.
						selectPS.setFetchSize(100);
						updatePS = connection.prepareStatement(update.toString());
						rs = selectPS.executeQuery();
						while ( rs.next()) {
							numBatchUpdateStatements++;
							long commentId = rs.getLong("COMMENT_ID");
							String parentUUID = rs.getString("COMMENT_UUID_ID");
							// Parameter 1 is the parent's UUID, parameter 2 the child's
							// COMMENT_ID, matching the update's placeholders.
							updatePS.setString(1, parentUUID);
							updatePS.setLong(2, commentId);
							updatePS.addBatch();
							
							if (numBatchUpdateStatements == batchSize) {
								// Same batch size as the inserts.
								numBatchUpdatedRows += executeBatchUpdate(updatePS, targetTableDefinition);
								numBatchUpdateStatements = 0;
							}
						}
						
						if ( 0 < numBatchUpdateStatements) {
							numBatchUpdatedRows += executeBatchUpdate(updatePS, targetTableDefinition);
							numBatchUpdateStatements = 0;
						}
						
						if ( isDebugLogEnabled)
							LOGGER.debug("Number of SAS_COMMENT parentIDs updated " + numBatchUpdatedRows);
					} finally {
						// Closed in reverse order of opening.
						SQLUtil.closeResultSet(rs);
						SQLUtil.closeStatement(updatePS);
						SQLUtil.closeStatement(selectPS);
					}
					// Reached only if the link pass threw nothing, so a failed pass is not
					// committed here.
					commit(connection);
				}
				// The finally block also closes the current archive if an exception leaves the
				// loop.
				CloseUtil.close(tableArchiveInfo);
			}
		} catch (SQLException e) {
			// Wraps the SQL error with the target table name.
			throw AbstractTableImporter.newSQLDbExceptionForTable(e, targetTableName);
		} finally {
			CloseUtil.close(tableArchiveInfo);
			SQLUtil.closeStatement(preparedStatement);
			// Turned off only if it was turned on above, using the same connection before it
			// closes.
			if (isAutoIncrementIdentity)
				setIdentityInsertOn(connection, targetTableName, false);
			SQLUtil.closeConnection(connection);
		}
		// Recorded only when a definition was read, meaning an index-0 archive had records.
		if (null != targetTableDefinition)
			importSummary.putTableRecordCount(targetTableName, numInsertedRows);
		return numInsertedRows;
	}

	/**
	 * For Oracle targets, which store empty strings as NULL, AUTHOR_ID gets an EmptyStringReplacer
	 * column specification after the base profile is set.
	 */
	@Override
	public void setImportProfile(ImportProfile importProfile) {

		super.setImportProfile(importProfile);
		if (DbVendor.ORACLE == importProfile.getDbConfig().getDatabaseVendor()) {
			addColumnSpecification("SAS_COMMENT", "AUTHOR_ID", new EmptyStringReplacer());
		}
	}
}
