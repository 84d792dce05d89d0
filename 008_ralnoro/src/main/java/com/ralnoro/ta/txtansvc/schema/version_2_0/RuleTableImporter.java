/*
 * Copies records from every RULE archive in the import ZIP into the CATEGORY table, using the
 * column list of CategoryTableImporter for one reusable insert statement. For each record the
 * source columns are read in stream order and bound by their position in that list. CATEGORY_ID is
 * treated as PARENT_ID, and the parent's project is looked up. A clashing name is given a suffix,
 * and fixed flags plus a per-project dataset id are filled in before the row is batched. All
 * archives share one connection, one statement and one final commit, and the inserted count is
 * reported under CATEGORY rather than RULE.
 */
package com.ralnoro.ta.txtansvc.schema.version_2_0;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Per-record lookups (project, name clash, dataset count) run on the same connection the batched
 * inserts use.
 */
public class RuleTableImporter extends DefaultTableImporter {
	
	/**
	 * Also used by TxtansvcDbImporter as the key this importer is registered under.
	 */
	public static final String RULE_TABLE_NAME = "RULE";
	
	private static final String CATEGORY_ID_COLUMN_NAME = "CATEGORY_ID";
	
	private static final Logger LOGGER = Logger.getLogger(RuleTableImporter.class);
	
	/**
	 * Last dataset id handed out per project id; it lives for the whole importer instance, so ids
	 * keep rising across records and archives without another count query.
	 */
	private HashMap<String, Integer> projectIdToDatasetIdMap = new HashMap<String, Integer>();

	@Override
	public long processTable(String tableName, ImportSummary importSummary) throws DbException {
		// Rejects any table name other than RULE before a connection is opened.
		verifyImporterSupportsTable(RULE_TABLE_NAME, tableName);
		
		long numInsertedRows = 0L;
		PreparedStatement preparedStatement = null;
		// Held outside the loop so the finally block can close whichever archive was open when an
		// exception interrupted processing.
		TableArchiveInfo tableArchiveInfo = null;
		Connection connection = null;
		
		try {
			connection = getConnection();
			ImportProfile importProfile = getImportProfile();
			ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();
			
			// get target table definition
			TableDefinition targetTableDefinition = importProfile.getTableDefinition("CATEGORY");
			Map<String, ColumnDefinition> targetColumnDefinitionMap = targetTableDefinition.getColumnDefinitionMap();
			
			// rules are imported into the category table, so use its columns for the statement
			preparedStatement = connection.prepareStatement(getSQLPreparedStatementForTableDefinition(targetTableDefinition,
					CategoryTableImporter.CATEGORY_COLUMN_NAMES));
			
			// process every table in the zip file that has a matching name
			TableDefinition srcTableDefinition = null;
			// A table may be split over several archives; all are written through the same
			// prepared statement.
			for (TableArchiveInfo nextTableArchiveInfo : zipStrategy.getTableArchiveList(tableName)) {
				tableArchiveInfo = nextTableArchiveInfo;
				
				long numRecords = tableArchiveInfo.getRecordCount();
				
				// Empty archives are skipped without opening a stream.
				if (numRecords <= 0L) {
					// can't do anything with a table that has no records
					continue; // goto next table archive
				}
				
				zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
				ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();
				
				// Only the archive with index 0 carries the table definition; later archives reuse
				// the one read here, so reaching a later archive before index 0 has been read
				// throws below.
				if (0 == tableArchiveInfo.getIndex()) {
					srcTableDefinition = getTableDefinition(objectInputStream, false);
				}
				
				if (null == srcTableDefinition) {
					throw new DbException("Error, source table definition is not present in the input stream.");
				}
				
				// move to the first record
				objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);
				
				int numBatchStatements = 0;
				
				// process every record in the table
				for (int j = 0; j < numRecords; j++) {
					logRecord(j);
					
					// for each column, get the value and set the prepared statement parameter by position
					String parentId = null;
					String projectId = null;
					String ruleName = null;
					
					// Every source column is read even when it is later skipped, because the
					// stream is sequential and skipping a read would misalign all following
					// values.
					for (ColumnDefinition srcColumnDefinition : srcTableDefinition.getColumnDefinitions()) {
						String columnName = srcColumnDefinition.getColumnName().toUpperCase(Locale.US);
						Object data = readColumnDataFromObjectInput(srcColumnDefinition, objectInputStream);
						
						// category_id and parent_id are aliases for one another
						if (columnName.equalsIgnoreCase(CATEGORY_ID_COLUMN_NAME)) {
							columnName = "PARENT_ID";
						}
						
						// The project lookup runs once per record, since RULE records carry no
						// project_id.
						if (columnName.equalsIgnoreCase("PARENT_ID")) {
							parentId = data.toString();
							// need to get project_id because it's not in this table
							projectId = getProjectIdForCategory(connection, parentId);
						} else if (columnName.equalsIgnoreCase("NAME")) {
							// need the name to see if this node already exists
							ruleName = data.toString();
						}
						
						// use column position as index
						int columnIndex = CategoryTableImporter.CATEGORY_COLUMN_NAMES.indexOf(columnName) + 1;
						
						if (columnIndex <= 0) {
							continue; // goto next column
						}
						
						// if we made it here we're a valid column so set the value
						logData(columnName, data);
						ColumnDefinition targetColumnDefinition = targetColumnDefinitionMap.get(columnName);
						setPreparedStatementParameter(preparedStatement, columnIndex, targetColumnDefinition, data);
					}
					
					// The check sees rows already in the database under the same parent. Suffixes
					// accumulate: if "Foo" exists the name becomes "Foo_1", and if that also
					// exists it becomes "Foo_1_2".
					if (categoryAlreadyExists(connection, parentId, ruleName)) {
						// generate unique category name
						int uniqueNameCounter = 1;

						do {
							ruleName = ruleName + "_" + uniqueNameCounter;
							++uniqueNameCounter;
						} while (categoryAlreadyExists(connection, parentId, ruleName));
						
						//  update NAME column value in prepared statement
						ColumnDefinition targetColumnDefinition = targetColumnDefinitionMap.get("NAME");
						setPreparedStatementParameter(preparedStatement, CategoryTableImporter.CATEGORY_COLUMN_NAMES.indexOf("NAME") + 1,
								targetColumnDefinition, ruleName);
					}
					
					// rules are never false negative so set those to 0 (false)
					ColumnDefinition targetColumnDefinition = targetColumnDefinitionMap.get("FALSE_NEGATIVE");
					setPreparedStatementParameter(preparedStatement, CategoryTableImporter.CATEGORY_COLUMN_NAMES.indexOf("FALSE_NEGATIVE") + 1,
							targetColumnDefinition, 0);
					
					// has base truth values is set to false
					targetColumnDefinition = targetColumnDefinitionMap.get("HAS_BASE_TRUTH_VALUES");
					setPreparedStatementParameter(preparedStatement, CategoryTableImporter.CATEGORY_COLUMN_NAMES.indexOf("HAS_BASE_TRUTH_VALUES") + 1,
							targetColumnDefinition, false);
					
					// has invalid child
					targetColumnDefinition = targetColumnDefinitionMap.get("HAS_INVALID_CHILD");
					setPreparedStatementParameter(preparedStatement, CategoryTableImporter.CATEGORY_COLUMN_NAMES.indexOf("HAS_INVALID_CHILD") + 1,
							targetColumnDefinition, false);
					
					// set validation info for the new category table
					targetColumnDefinition = targetColumnDefinitionMap.get("VALID");
					setPreparedStatementParameter(preparedStatement, CategoryTableImporter.CATEGORY_COLUMN_NAMES.indexOf("VALID") + 1,
							targetColumnDefinition, true);
					
					targetColumnDefinition = targetColumnDefinitionMap.get("VALIDATION_MESSAGE");
					setPreparedStatementParameter(preparedStatement, CategoryTableImporter.CATEGORY_COLUMN_NAMES.indexOf("VALIDATION_MESSAGE") + 1,
							targetColumnDefinition, "");
					
					targetColumnDefinition = targetColumnDefinitionMap.get("VALIDATION_NEEDED");
					setPreparedStatementParameter(preparedStatement, CategoryTableImporter.CATEGORY_COLUMN_NAMES.indexOf("VALIDATION_NEEDED") + 1,
							targetColumnDefinition, false);
					
					targetColumnDefinition = targetColumnDefinitionMap.get("VARIABLE_NAME");
					setPreparedStatementParameter(preparedStatement, CategoryTableImporter.CATEGORY_COLUMN_NAMES.indexOf("VARIABLE_NAME") + 1,
							targetColumnDefinition, "");
					
					// set project_id (determined above) and dataset_id
					targetColumnDefinition = targetColumnDefinitionMap.get("PROJECT_ID");
					setPreparedStatementParameter(preparedStatement, CategoryTableImporter.CATEGORY_COLUMN_NAMES.indexOf("PROJECT_ID") + 1,
							targetColumnDefinition, projectId);
					
					// Each record takes the next dataset id for its project, e.g. 5, 6, 7 for a
					// project that already had 5 CATEGORY rows.
					targetColumnDefinition = targetColumnDefinitionMap.get("DATASET_ID");
					setPreparedStatementParameter(preparedStatement, CategoryTableImporter.CATEGORY_COLUMN_NAMES.indexOf("DATASET_ID") + 1,
							targetColumnDefinition, getNextDatasetId(connection, projectId));
					
					// Rows are added to the batch only when the base class allows batching; a full
					// batch of getNumStatementsPerBatch statements runs at once and its count is
					// added to numInsertedRows.
					if (isOKToBatchPreparedStatement()) {
						preparedStatement.addBatch();
						++numBatchStatements;
						
						if (numBatchStatements == this.getNumStatementsPerBatch()) {
							numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
							numBatchStatements = 0;
						}
					}
				}
				
				// Flushes the partial batch left at the end of each archive, because the counter
				// restarts for the next archive.
				if (0 < numBatchStatements) {
					// handle any remaining statements
					numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
				}
				
				// close the table archive before proceeding to the next one
				CloseUtil.close(tableArchiveInfo);
			}
			
			// One commit covers the inserts from all archives.
			commit(connection);
		} catch (SQLException sqlException) {
			// SQL failures are reported against CATEGORY, the table actually written.
			throw newSQLDbExceptionForTable(sqlException, "CATEGORY");
		} finally {
			SQLUtil.closeStatement(preparedStatement);
			CloseUtil.close(tableArchiveInfo);
			SQLUtil.closeConnection(connection);
		}
		
		// The summary is keyed by CATEGORY, so rules add to the target table's count.
		importSummary.putTableRecordCount("CATEGORY", numInsertedRows);
		return numInsertedRows;
	}
	
	/**
	 * Returns project_id from the first row of CATEGORY whose id equals categoryId.
	 */
	private String getProjectIdForCategory(Connection connection, String categoryId) throws SQLException {
		String projectId = null;
		PreparedStatement preparedStatement = null;
		
		try {
			LOGGER.debug("Retrieving project_id from CATEGORY with category_id " + categoryId);
			preparedStatement = connection.prepareStatement("SELECT project_id FROM CATEGORY WHERE id = ?");
			preparedStatement.setString(1, categoryId);
			ResultSet resultSet = preparedStatement.executeQuery();
			resultSet.next();
			projectId = resultSet.getString(1);
		} finally {
			SQLUtil.closeStatement(preparedStatement);
		}
		
		return projectId;
	}
	
	/**
	 * True when at least one CATEGORY row has this parent_id and name; count(*) always yields one
	 * row, so the single next() call reads it.
	 */
	private boolean categoryAlreadyExists(Connection connection, String parentId, String categoryName) throws SQLException {
		boolean categoryAlreadyExists = false;
		PreparedStatement preparedStatement = null;
		
		try {
			LOGGER.debug("Retrieving record from CATEGORY with parent_id " + parentId + " AND name " + categoryName);
			preparedStatement = connection.prepareStatement("SELECT count(*) FROM CATEGORY WHERE parent_id = ? AND name = ?");
			preparedStatement.setString(1, parentId);
			preparedStatement.setString(2, categoryName);
			ResultSet resultSet = preparedStatement.executeQuery();
			resultSet.next();
			int numCategories = resultSet.getInt(1);
			
			if (numCategories > 0) {
				categoryAlreadyExists = true;
			}
		} finally {
			SQLUtil.closeStatement(preparedStatement);
		}
		
		return categoryAlreadyExists;
	}
	
	/**
	 * The first call for a project uses the current CATEGORY row count for that project as the id.
	 * Later calls add one to the cached value, e.g. count 5 gives 5, then 6, 7. Rows this importer
	 * inserts are therefore counted through the cache, not re-queried.
	 */
	private int getNextDatasetId(Connection connection, String projectId) throws SQLException {
		Integer nextDatasetId = projectIdToDatasetIdMap.get(projectId);
		
		if (null == nextDatasetId) {
			PreparedStatement preparedStatement = null;
			
			try {
				LOGGER.debug("Retrieving record count from CATEGORY with project_id " + projectId);
				preparedStatement = connection.prepareStatement("SELECT count(*) FROM CATEGORY WHERE project_id = ?");
				preparedStatement.setString(1, projectId);
				ResultSet resultSet = preparedStatement.executeQuery();
				resultSet.next();
				nextDatasetId = resultSet.getInt(1);
			} finally {
				SQLUtil.closeStatement(preparedStatement);
			}
		} else {
			++nextDatasetId;
		}
		
		projectIdToDatasetIdMap.put(projectId, nextDatasetId);
		
		return nextDatasetId;
	}

}
