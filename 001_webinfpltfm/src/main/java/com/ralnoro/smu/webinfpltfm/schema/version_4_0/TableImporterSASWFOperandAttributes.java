/*
 * Copies the rows of the SAS_WF_OPERAND_ATTRIBUTES table from archived export data into the target
 * database, rewriting the values of dataType attributes along the way. Archives are read in order,
 * and the archive with index 0 supplies the table definition: processTable uses it to open one
 * connection, turn identity insert on, prepare a three-column insert and look up the data
 * adapters, which later archives then reuse. From each record only OPERAND_ID, NAME_NM and
 * VALUE_TXT are kept. When the name is "dataType", an unsupported value becomes "Short Text", and
 * so do "Date" and "Number" when the source schema is older than 4.0.0. After all archives, a
 * second pass on the same connection inserts a "Short Text" dataType attribute for every operand
 * that has none; identity insert is turned off and the connection closed in the finally block.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_4_0;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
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

import java.io.Closeable;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Table importer for table SAS_WF_OPERAND_ATTRIBUTES
 */
public class TableImporterSASWFOperandAttributes
		extends AbstractTableImporter {

	private static final Logger LOGGER = Logger.getLogger(TableImporterSASWFOperandAttributes.class);

	/**
	 * VALUE_TXT values a dataType attribute may keep; the lookup is an exact, case-sensitive
	 * match, so "short text" or a null value is replaced by "Short Text" below.
	 */
	private static final Set<String> SUPPORTED_OPERAND_DATATYPES = new HashSet<String>(Arrays.asList(new String[] {"Currency", "Date", "Email", "Number", "Short Text", "Long Text", "URL", "XML Object"}));

	/**
	 * Returns the number of rows inserted by the batches built from the archives; the same count
	 * is recorded in importSummary under the target table name.
	 */
	@Override
    public long processTable(String tableName, ImportSummary importSummary)
    		throws DbException {
    	verifyImporterSupportsTable("SAS_WF_OPERAND_ATTRIBUTES", tableName);

    	long numInsertedRows = 0L;

    	final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();

    	// Starts as the requested name so the error path and the summary still have a table name
    	// when no definition is read; replaced by the target name once index 0 is read.
    	String targetTableName = tableName;
		List<Closeable> readers = new ArrayList<Closeable>(5);
		PreparedStatement preparedStatement = null;
		// Records whether identity insert was switched on, so the finally block switches it off
		// only in that case.
		boolean isAutoIncrementIdentity = false;
		TableArchiveInfo tableArchiveInfo = null;
		Connection connection = null;

		try {

			ImportProfile importProfile = getImportProfile();

			UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();
			UsageVersion targetSchemaVersion = importProfile.getTargetSchemaVersion();

			// For example, a source schema of 3.x gives true and enables the extra Date/Number
			// rewrite below; 4.0.0 or later gives false.
			boolean isSourceSchemaVersionPre4 = ((sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_4_0_0) < 0) ? true: false);

	    	ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();
	    	List<TableArchiveInfo> tableArchiveList = zipStrategy.getTableArchiveList(tableName);

			String srcTableName = null;
	    	TableDefinition srcTableDefinition = null;
	    	TableDefinition targetTableDefinition = null;
	    	Map<String, ColumnDefinition> toColumnDefinitionsMap = null;

	    	long row = 0L;
	    	long archiveRecordCount = 0L;
	    	int batchSize = getNumStatementsPerBatch();
	    	int numBatchStatements = 0;

	    	ColumnDefinition operandIDColumnDefinition = null;
	    	ColumnDefinition nameColumnDefinition = null;
	    	ColumnDefinition valueColumnDefinition = null;
	    	List<DataAdapterInterface> dataAdapters = Collections.emptyList();

			for (TableArchiveInfo nextTableArchiveInfo: tableArchiveList) {
				tableArchiveInfo = nextTableArchiveInfo;
				archiveRecordCount = tableArchiveInfo.getRecordCount();

				// Archives with no records are skipped without opening a stream for them.
				if (0L < archiveRecordCount) {
					zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
					ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();

			    	// The archive with index 0 carries the table definition, and later archives
			    	// depend on the connection, statement, column definitions and adapters set up
			    	// here.
			    	if (0 == tableArchiveInfo.getIndex()) {
						srcTableDefinition = getTableDefinition(objectInputStream, false);
						srcTableName = srcTableDefinition.getTableName();
						targetTableDefinition = importProfile.getTableDefinition(srcTableName);
						targetTableName = targetTableDefinition.getTableName();
						// The identity setting is requested once the connection variable is
						// assigned, on the same connection used for the inserts.
						connection = getConnection();
						isAutoIncrementIdentity = setIdentityInsertOn(connection, targetTableName, true);

						// The insert binds OPERAND_ID, NAME_NM and VALUE_TXT in that order, which
						// is the order the three parameters are set for each record.
						preparedStatement = connection.prepareStatement(getInsertPreparedStatement(srcTableDefinition, targetTableDefinition));

						toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();

				    	operandIDColumnDefinition = toColumnDefinitionsMap.get("OPERAND_ID");
				    	nameColumnDefinition = toColumnDefinitionsMap.get("NAME_NM");
				    	valueColumnDefinition = toColumnDefinitionsMap.get("VALUE_TXT");

				    	// The adapter list is positional: entry n belongs to the nth source
				    	// column, which is why columnIndex counts every source column.
				    	dataAdapters = getDataAdapters(srcTableDefinition, targetTableDefinition);
			    	}

			    	objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);

			    	// The batch counter restarts for each archive because any remainder is flushed
			    	// before the archive is closed.
			    	numBatchStatements = 0;
					// Columns are read from the stream in source-definition order, so every column
					// of a record must be consumed before the next record, or later reads fall out
					// of step.
					for (int archiveRecordIndex = 0; archiveRecordIndex < archiveRecordCount; archiveRecordIndex++) {
						logRecord(++row);

						String name = null;
						Long operandID = null;
						String dataTypeValue = null;
						int columnIndex = 0;

						for (ColumnDefinition columnDefinition : srcTableDefinition.getColumnDefinitions()) {
							// Stays 0 for a column deleted from the target table, and that value
							// is what toLong receives in that case.
							int targetDataType = 0;

							// Read column data from input stream regardless of whether it will be used or not
							Object data = readColumnDataFromObjectInput(columnDefinition, objectInputStream);

							String columnName = columnDefinition.getColumnName();

							// Only columns still present in the target table are adapted
							if (!isColumnDeletedFromTable(targetTableName, columnName)) {
								ColumnDefinition toColumnDefinition = toColumnDefinitionsMap.get(columnName.toUpperCase(Locale.US));

								// If there is a data adapter for the column, then convert the data
								DataAdapterInterface dataAdapter = dataAdapters.get(columnIndex);
								if (null != dataAdapter) {
									data = dataAdapter.getData(columnDefinition, toColumnDefinition, data);
								}

								targetDataType = toColumnDefinition.getDataType();
							}

							logData(columnName, data);

							// Names are matched ignoring case, and the values kept are those after
							// any adapter conversion.
							if ("NAME_NM".equalsIgnoreCase(columnName)) {
								name = (String) data;
							} else if ("OPERAND_ID".equalsIgnoreCase(columnName)) {
								operandID = toLong(columnDefinition, row, data, targetDataType);
							} else if ("VALUE_TXT".equalsIgnoreCase(columnName)) {
								dataTypeValue = (String) data;
							} else if (isDebugLogEnabled) {
								LOGGER.debug("Data for SAS_WF_OPERAND_ATTRIBUTES database column " + columnName + " was not processed.");
							}

							++columnIndex;
						}

						// Only rows whose name is exactly "dataType" are rewritten; for example,
						// "Boolean" from any source becomes "Short Text", while "Date" from a 3.x
						// source passes the first check and is changed by the second.
						if ("dataType".equals(name)) {
							if (!SUPPORTED_OPERAND_DATATYPES.contains(dataTypeValue)) {
								if (isDebugLogEnabled) {
									LOGGER.debug(new StringBuilder()
											.append("The source database schema version ")
											.append(sourceSchemaVersion.toString())
											.append(" dataType for operand '")
											.append(operandID)
											.append("' has been changed to '")
											.append("Short Text")
											.append("' since the migrated dataType '")
											.append(dataTypeValue)
											.append("' is not supported in target database schema version ")
											.append(targetSchemaVersion.toString())
											.toString());
								}

								dataTypeValue = "Short Text";
							}

							// This second rule runs after the supported-type check, so its input
							// is always one of the supported values.
							if (isSourceSchemaVersionPre4) {
								if (("Date".equals(dataTypeValue)) || ("Number".equals(dataTypeValue))) {
									if (isDebugLogEnabled) {
										LOGGER.debug(new StringBuilder()
												.append("The dataType for operand '")
												.append(operandID)
												.append("' has been changed to '")
												.append("Short Text")
												.append("' from the migrated dataType '")
												.append(dataTypeValue)
												.append("'.")
												.toString());
									}

									dataTypeValue = "Short Text";
								}
							}
						}

						// Parameters follow the column order of the insert built by
						// getInsertPreparedStatement.
						int parameterIndex = 1;
						parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex, operandIDColumnDefinition, operandID);
						parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex, nameColumnDefinition, name);
						parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex, valueColumnDefinition, dataTypeValue);

				    	// Rows go out in groups of batchSize: with batchSize 100 and 250 records,
				    	// two batches run here and the last 50 run after the loop.
				    	if (isOKToBatchPreparedStatement()) {
				    		preparedStatement.addBatch();

				    		if (++numBatchStatements == batchSize) {
				    			numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
				    			numBatchStatements = 0;
				    		}
				    	}
				    }

					// Flushes the partial batch left at the end of this archive.
					if (0 < numBatchStatements) {
						numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
					}

					closeCloseables(readers);
				}
			 	// Each archive is closed once its records are read; the finally block closes the
			 	// last one again on the error path.
			 	CloseUtil.close(tableArchiveInfo);
			}

			// Add a dataType attribute for operands that have none
			if (null != connection) {
				ensureOperandAssociationToDataTypeAttribute(connection, srcTableDefinition, targetTableDefinition);
			}
		} catch (SQLException sqlException) {
			throw newSQLDbExceptionForTable(sqlException, targetTableName);
		} finally {
			// Identity insert is reset before the connection is closed, on the same connection
			// where it was set.
			CloseUtil.close(tableArchiveInfo);
			SQLUtil.closeStatement(preparedStatement);

			if (isAutoIncrementIdentity) {
				setIdentityInsertOn(connection, targetTableName, false);
			}

			SQLUtil.closeConnection(connection);
		}

		importSummary.putTableRecordCount(targetTableName, numInsertedRows);

		return numInsertedRows;
	}

	/**
	 * This method ensures every operand has an association with a dataType attribute
	 * 
	 * @return the number of rows inserted into SAS_WF_OPERAND_ATTRIBUTES
	 */
	private long ensureOperandAssociationToDataTypeAttribute(Connection connection,
    		TableDefinition srcTableDefinitionSASWFOperandAttributes,
    		TableDefinition targetTableDefinitionSASWFOperandAttributes) throws DbException
    {
		// Inserts one row at a time, not in batches, for each operand id returned by the query.
		long numInsertedRows = 0L;

    	final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();

    	Statement statement = null;
    	PreparedStatement preparedStatement = null;
    	ResultSet resultSet = null;
    	String targetTableName = null;

    	try {
			// The operand table definition supplies REAL_ID and the table name for the join in the
			// query.
			TableDefinition targetTableDefinitionSASWFOperand = getImportProfile().getTableDefinition("SAS_WF_OPERAND");
			targetTableName = targetTableDefinitionSASWFOperand.getTableName();

			ColumnDefinition operandIDColumnDefinition = targetTableDefinitionSASWFOperandAttributes.getColumnDefinition("OPERAND_ID");
			ColumnDefinition nameColumnDefinition = targetTableDefinitionSASWFOperandAttributes.getColumnDefinition("NAME_NM");
			ColumnDefinition valueColumnDefinition = targetTableDefinitionSASWFOperandAttributes.getColumnDefinition("VALUE_TXT");

    		// The query statement and the insert statement share the caller's connection, so the
    		// inserts run while the result set is still open.
    		statement = connection.createStatement();
			preparedStatement = connection.prepareStatement(getInsertPreparedStatement(srcTableDefinitionSASWFOperandAttributes, targetTableDefinitionSASWFOperandAttributes));
    		resultSet = statement.executeQuery(getSQLQueryOperandIDsWithoutDataTypeOperandAttribute(targetTableDefinitionSASWFOperand, targetTableDefinitionSASWFOperandAttributes));

			while (resultSet.next()) {
				// Each id is inserted with the name "dataType" and the value "Short Text".
				long operandID = resultSet.getLong("REAL_ID");

				int parameterIndex = 1;
				parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex, operandIDColumnDefinition, operandID);
				parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex, nameColumnDefinition, "dataType");
				parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex, valueColumnDefinition, "Short Text");

				numInsertedRows += executeUpdate(preparedStatement, targetTableDefinitionSASWFOperand);

				if (isDebugLogEnabled) {
					LOGGER.debug("A dataType Short Text attribute has been created for operand ID " + operandID);
				}
			}    		
    	} catch (SQLException sqlException) {
			throw newSQLDbExceptionForTable(sqlException, targetTableName);
    	} finally {
    		SQLUtil.closeStatement(statement);
    		SQLUtil.closeStatement(preparedStatement);
    	}

		return numInsertedRows;
    }

	/**
	 * Returns the SQL query that returns all operand IDs that currently have no <code>dataType</code> attribute
	 * 
	 * @param tableDefinitionSASWFOperand
	 * @param tableDefinitionSASWFOperandAttributes
	 * 
	 * @return the SQL query that returns all operand IDs that currently have no <code>dataType</code> attribute
	 */
	private String getSQLQueryOperandIDsWithoutDataTypeOperandAttribute(TableDefinition tableDefinitionSASWFOperand,
    		TableDefinition tableDefinitionSASWFOperandAttributes)
    {
    	// Logical column names are mapped to their target names before they are placed in the SQL.
    	String columnRealID = getTargetColumnName("REAL_ID", tableDefinitionSASWFOperand);
		String columnOperandID = getTargetColumnName("OPERAND_ID", tableDefinitionSASWFOperandAttributes);
		String columnNameNM = getTargetColumnName("NAME_NM", tableDefinitionSASWFOperandAttributes);

    	StringBuilder sb = new StringBuilder(128);
    	// Builds SELECT DISTINCT REAL_ID FROM <operand table>, <attributes table> WHERE REAL_ID =
    	// OPERAND_ID AND OPERAND_ID NOT IN (SELECT OPERAND_ID FROM <attributes table> WHERE
    	// NAME_NM = 'dataType'); the join returns only operands that already have at least one
    	// attribute row, and DISTINCT reduces several such rows to one id.
    	sb.append("SELECT DISTINCT ");
    	sb.append(columnRealID);
    	sb.append(" FROM ");
    	sb.append(tableDefinitionSASWFOperand.getTableName());
    	sb.append(", ");
    	sb.append(tableDefinitionSASWFOperandAttributes.getTableName());
    	sb.append(" WHERE ");
    	sb.append(columnRealID);
    	sb.append(" = ");
    	sb.append(columnOperandID);
    	sb.append(" AND ");
    	sb.append(columnOperandID);
    	sb.append(" NOT IN (SELECT ");
    	sb.append(columnOperandID);
    	sb.append(" FROM ");
    	sb.append(tableDefinitionSASWFOperandAttributes.getTableName());
    	sb.append(" WHERE ");
    	sb.append(columnNameNM);
    	sb.append(" = 'dataType')");

		return sb.toString();
    }

	/**
	 * Builds "INSERT INTO <table> (OPERAND_ID, NAME_NM, VALUE_TXT) VALUES (?, ?, ?)" using the
	 * target column names. The first column is written without a leading comma and each later one
	 * adds ", name" and ", ?". The source definition is used only for logging.
	 */
	private String getInsertPreparedStatement(TableDefinition srcTableDefinition, TableDefinition targetTableDefinition)
    {
    	final String commaSpace = ", ";
    	final String commaSpaceToken = ", ?";

		String[] columnNames = new String[] {getTargetColumnName("OPERAND_ID", targetTableDefinition),
    			getTargetColumnName("NAME_NM", targetTableDefinition),
    			getTargetColumnName("VALUE_TXT", targetTableDefinition)
    	};

    	int numColumns = columnNames.length;

    	StringBuilder sqlPreparedStatementBuffer = new StringBuilder(numColumns * 25);
    	sqlPreparedStatementBuffer.append("INSERT INTO ");
    	sqlPreparedStatementBuffer.append(targetTableDefinition.getTableName());
    	sqlPreparedStatementBuffer.append(" (");

    	StringBuilder valuesBuffer = new StringBuilder(numColumns * 3);

    	int i = 0;
    	if (0 < numColumns) {
    		sqlPreparedStatementBuffer.append(columnNames[i++]);
    		valuesBuffer.append('?');
    	}

    	while (i < numColumns) {
			sqlPreparedStatementBuffer.append(commaSpace);
			sqlPreparedStatementBuffer.append(columnNames[i++]);
			valuesBuffer.append(commaSpaceToken);
    	}

		sqlPreparedStatementBuffer.append(") VALUES (");
		sqlPreparedStatementBuffer.append(valuesBuffer.toString());
		sqlPreparedStatementBuffer.append(')');

		String sql = sqlPreparedStatementBuffer.toString();

    	logSQLPreparedStatement(srcTableDefinition, targetTableDefinition, sql);

		return sql;
    }
}
