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
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Imports CATEGORY rows from the archive. It derives HAS_BASE_TRUTH_VALUES from the counts and
 * writes fixed values into the validation columns.
 */
public class CategoryTableImporter extends DefaultTableImporter {

	public static final String CATEGORY_TABLE_NAME = "CATEGORY";
	/** The name of the ID column */
	public static final String ID_COLUMN_NAME = "ID";
	/** The name of the number of TRUE POSITIVES column */
	public static final String TRUE_POSITIVE_COLUMN_NAME = "TRUE_POSITIVE";
	/** The name of the number of FALSE POSITIVES column */
	public static final String FALSE_POSITIVE_COLUMN_NAME = "FALSE_POSITIVE";
	/** The name of the number of FALSE NEGATIVES column */
	public static final String FALSE_NEGATIVE_COLUMN_NAME = "FALSE_NEGATIVE";
	/** The name of the HAS BASE TRUTH VALUES column */
	public static final String HAS_BASE_TRUTH_VALUES_COLUMN_NAME = "HAS_BASE_TRUTH_VALUES";
	/** The name of the HAS INVALID CHILD column */
	public static final String HAS_INVALID_CHILD_COLUMN_NAME = "HAS_INVALID_CHILD";
	/** The name of the NAME column */
	public static final String NAME_COLUMN_NAME = "NAME";
	/** The name of the NUMBER OF DOCUMENTS column */
	public static final String NUM_DOCUMENTS_COLUMN_NAME = "NUM_DOCUMENTS";
	/** The name of the VALID flag column */
	public static final String VALID_COLUMN_NAME = "VALID";
	/** The name of the VALIDATION NEEDED flag column */
	public static final String VALIDATION_NEEDED_COLUMN_NAME = "VALIDATION_NEEDED";
	/** The name of the VALIDATION MESSAGE column */
	public static final String VALIDATION_MESSAGE_COLUMN_NAME = "VALIDATION_MESSAGE";
	/** The name of the VALUE column */
	public static final String VALUE_COLUMN_NAME = "VALUE";
	/** The name of the VARIABLE NAME column */
	public static final String VARIABLE_NAME_COLUMN_NAME = "VARIABLE_NAME";
	/** The name of the PARENT_ID column */
	public static final String PARENT_ID_COLUMN_NAME = "PARENT_ID";
	/** The name of the DATASET_ID column */
	public static final String DATASET_ID_COLUMN_NAME = "DATASET_ID";
	/** The name of the PROJECT_ID column */
	public static final String PROJECT_ID_COLUMN_NAME = "PROJECT_ID";

	/**
	 * List order sets the 1-based parameter index, so ID is parameter 1 and PROJECT_ID is
	 * parameter 16. This order must match the column order in the SQL that
	 * getSQLPreparedStatementForTableDefinition builds.
	 */
	public static final List<String> CATEGORY_COLUMN_NAMES;
	static {
		CATEGORY_COLUMN_NAMES = new ArrayList<String>();
		CATEGORY_COLUMN_NAMES.add(ID_COLUMN_NAME);
		CATEGORY_COLUMN_NAMES.add(DATASET_ID_COLUMN_NAME);
		CATEGORY_COLUMN_NAMES.add(FALSE_NEGATIVE_COLUMN_NAME);
		CATEGORY_COLUMN_NAMES.add(FALSE_POSITIVE_COLUMN_NAME);
		CATEGORY_COLUMN_NAMES.add(HAS_BASE_TRUTH_VALUES_COLUMN_NAME);
		CATEGORY_COLUMN_NAMES.add(HAS_INVALID_CHILD_COLUMN_NAME);
		CATEGORY_COLUMN_NAMES.add(NAME_COLUMN_NAME);
		CATEGORY_COLUMN_NAMES.add(NUM_DOCUMENTS_COLUMN_NAME);
		CATEGORY_COLUMN_NAMES.add(TRUE_POSITIVE_COLUMN_NAME);
		CATEGORY_COLUMN_NAMES.add(VALID_COLUMN_NAME);
		CATEGORY_COLUMN_NAMES.add(VALIDATION_MESSAGE_COLUMN_NAME);
		CATEGORY_COLUMN_NAMES.add(VALIDATION_NEEDED_COLUMN_NAME);
		CATEGORY_COLUMN_NAMES.add(VALUE_COLUMN_NAME);
		CATEGORY_COLUMN_NAMES.add(VARIABLE_NAME_COLUMN_NAME);
		CATEGORY_COLUMN_NAMES.add(PARENT_ID_COLUMN_NAME);
		CATEGORY_COLUMN_NAMES.add(PROJECT_ID_COLUMN_NAME);
	}

	public CategoryTableImporter() {
		super();
	}


	@Override
	public long processTable(final String tableName, ImportSummary importSummary) throws DbException {
		verifyImporterSupportsTable(CATEGORY_TABLE_NAME, tableName);
        long numInsertedRows = 0L;
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        TableArchiveInfo tableArchiveInfo = null;
		try {
			connection = getConnection();
			// Get a batch input strategy instance from the importer. This strategy will
			// provide access to ZIP input streams from which the table data are read.
			final ImportProfile importProfile = getImportProfile();
			final ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();
			final TableDefinition targetTableDefinition = importProfile.getTableDefinition(CATEGORY_TABLE_NAME);
			final Map<String, ColumnDefinition> targetColumnDefinitionMap = targetTableDefinition.getColumnDefinitionMap();
			// Get a query to import data into the database.
			preparedStatement = connection.prepareStatement(
			        getSQLPreparedStatementForTableDefinition(targetTableDefinition, CATEGORY_COLUMN_NAMES)
			);
			final Iterator<TableArchiveInfo> archiveIterator = zipStrategy.getTableArchiveList(tableName).iterator();
			TableDefinition srcTableDefinition = null;
			while (archiveIterator.hasNext()) {
				tableArchiveInfo = archiveIterator.next();
				long numRecords = tableArchiveInfo.getRecordCount();
				// Archives with no records are skipped and never opened.
				if (numRecords > 0L) {
					// Open the next ZIP input stream mapped to tableArchiveInfo
					zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
					ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();
					// Only the first archive (index 0) carries the table definition. Later
					// archives reuse the definition read from it.
					if (tableArchiveInfo.getIndex() == 0) {
						srcTableDefinition = getTableDefinition(objectInputStream, false);
					}
					// if there isnt a table definition in the input stream then the import has failed.
					if (null == srcTableDefinition) {
						throw new DbException("Error, source table definition is not present in the input stream.");
					}
					// Replaces the stream after the definition has been read; the records are read
					// from the stream this call returns.
					objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);
					// import the records from the next ZIP input stream mapped to tableArchiveInfo
					int numBatchedStatements = 0;
					for (int j = 0; j < numRecords; j++) {
						logRecord(j);
						// Read the data of each column for record j
						Integer numTruePositive = 0;
						Integer numFalsePositive = 0;
						Integer numFalseNegative = 0;
						for (ColumnDefinition srcColumnDefinition : srcTableDefinition.getColumnDefinitions()) {
							// Upper-cased with Locale.US so that source names match the constants
							// whatever their case or the default locale.
							String columnName = srcColumnDefinition.getColumnName().toUpperCase(Locale.US);
							// Every source column must be read, even one with no target column, so
							// the stream stays aligned with the next record.
							Object data = readColumnDataFromObjectInput(srcColumnDefinition, objectInputStream);
							if (columnName.equals(TRUE_POSITIVE_COLUMN_NAME)) {
								numTruePositive = (Integer)data;
							} else if (columnName.equals(FALSE_POSITIVE_COLUMN_NAME)) {
								numFalsePositive = (Integer)data;
							} else if (columnName.equals(FALSE_NEGATIVE_COLUMN_NAME)) {
								numFalseNegative = (Integer)data;
							}
							int columnIndex = CATEGORY_COLUMN_NAMES.indexOf(columnName) + 1;
							// indexOf returns -1, so a column missing from CATEGORY_COLUMN_NAMES
							// gives index 0 and is read but not inserted.
							if (columnIndex > 0) {
								logData(columnName, data);
								ColumnDefinition targetColumnDefinition = targetColumnDefinitionMap.get(columnName);
								setPreparedStatementParameter(preparedStatement, columnIndex, targetColumnDefinition, data);
							}
						}
						// HAS_BASE_TRUTH_VALUES only TRUE if it has true positive or false positive or false negative
						// counts greater than zero.
						boolean hasBaseTruthValues = false;
						// For example, counts of 0, 2 and 0 give true, while all three at 0 give
						// false.
						if (numTruePositive.intValue() > 0 || numFalsePositive.intValue() > 0 || numFalseNegative.intValue() > 0) {
							hasBaseTruthValues = true;
						}
						// These fixed values are set after the source columns, so they replace any
						// source values for the same columns.
						ColumnDefinition targetColumnDefinition = targetColumnDefinitionMap.get(HAS_BASE_TRUTH_VALUES_COLUMN_NAME);
						setPreparedStatementParameter(preparedStatement, CATEGORY_COLUMN_NAMES.indexOf(HAS_BASE_TRUTH_VALUES_COLUMN_NAME) + 1,
								targetColumnDefinition, hasBaseTruthValues);
						targetColumnDefinition = targetColumnDefinitionMap.get(HAS_INVALID_CHILD_COLUMN_NAME);
						setPreparedStatementParameter(preparedStatement, CATEGORY_COLUMN_NAMES.indexOf(HAS_INVALID_CHILD_COLUMN_NAME) + 1,
								targetColumnDefinition, false);
						targetColumnDefinition = targetColumnDefinitionMap.get(VALIDATION_NEEDED_COLUMN_NAME);
						setPreparedStatementParameter(preparedStatement, CATEGORY_COLUMN_NAMES.indexOf(VALIDATION_NEEDED_COLUMN_NAME) + 1,
								targetColumnDefinition, false);
						targetColumnDefinition = targetColumnDefinitionMap.get(VALID_COLUMN_NAME);
						setPreparedStatementParameter(preparedStatement, CATEGORY_COLUMN_NAMES.indexOf(VALID_COLUMN_NAME) + 1,
								targetColumnDefinition, true);
						targetColumnDefinition = targetColumnDefinitionMap.get(VALIDATION_MESSAGE_COLUMN_NAME);
						setPreparedStatementParameter(preparedStatement, CATEGORY_COLUMN_NAMES.indexOf(VALIDATION_MESSAGE_COLUMN_NAME) + 1,
								targetColumnDefinition, "");
						targetColumnDefinition = targetColumnDefinitionMap.get(VALUE_COLUMN_NAME);
						setPreparedStatementParameter(preparedStatement, CATEGORY_COLUMN_NAMES.indexOf(VALUE_COLUMN_NAME) + 1,
								targetColumnDefinition, "");
						// Import the next CATEGORY table record.
						if (isOKToBatchPreparedStatement()) {
							preparedStatement.addBatch();
							++numBatchedStatements;
							// For example, with 100 statements per batch and 250 records, batches
							// of 100 and 100 run inside the loop, and the last 50 run in the flush
							// after it.
							if (numBatchedStatements == getNumStatementsPerBatch()) {
								numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
								numBatchedStatements = 0;
							}
						}
					}
					if (numBatchedStatements > 0) {
						numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
					}
	     			// Closed once the archive is done so streams do not pile up across archives.
	     			// The finally block closes the last one again.
	     			CloseUtil.close(tableArchiveInfo);
				}
			}
			// All archives are committed in one step at the end, so a failure partway through
			// commits none of them.
			commit(connection);
		} catch (SQLException e) {
			throw newSQLDbExceptionForTable(e, tableName);
		} finally {
			SQLUtil.closeStatement(preparedStatement);
			CloseUtil.close(tableArchiveInfo);
			SQLUtil.closeConnection(connection);
		}
		// The count is recorded only when every insert succeeds; if an exception is thrown, this
		// line is skipped.
		importSummary.putTableRecordCount(tableName, numInsertedRows);
		return numInsertedRows;
	}

}
