/*
 * Copies the rows of the SAS_WF_PROCESS table from archived export data into the target database.
 * The archive with index 0 supplies the table definition, and processTable uses it to open one
 * connection, turn identity insert on, prepare the insert and look up the data adapters. Every
 * archive with records is then streamed record by record, binding each source column that is not
 * deleted from SAS_WF_PROCESS, after adapter conversion, in source order. Rows are sent in
 * batches, and the finally block closes the archive and statement, resets identity insert and
 * closes the connection.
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
import com.ralnoro.smu.webinfpltfm.wip.AbstractTableImporter;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.smu.webinfpltfm.wip.ZIPStrategyInterface;
import com.ralnoro.util.UsageVersion;

import java.io.Closeable;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Table importer for table SAS_WF_PROCESS
 */
public class TableImporterSASWFProcess
		extends AbstractTableImporter {

	/**
	 * Returns the number of rows inserted by the batches and records it in importSummary under the
	 * target table name.
	 */
	@Override
    public long processTable(String tableName, ImportSummary importSummary)
    		throws DbException {
    	verifyImporterSupportsTable("SAS_WF_PROCESS", tableName);

    	long numInsertedRows = 0L;
		// Keeps the requested name for errors and the summary until the index-0 definition
		// supplies the target name.
		String targetTableName = tableName;
		List<Closeable> readers = new ArrayList<Closeable>(5);
		PreparedStatement preparedStatement = null;
		// True only when identity insert was turned on, which tells the finally block to turn it
		// off again.
		boolean isAutoIncrementIdentity = false;
		TableArchiveInfo tableArchiveInfo = null;
		Connection connection = null;

		try {
			ImportProfile importProfile = getImportProfile();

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

	    	List<DataAdapterInterface> dataAdapters = Collections.emptyList();

			for (TableArchiveInfo nextTableArchiveInfo: tableArchiveList) {
				tableArchiveInfo = nextTableArchiveInfo;
				archiveRecordCount = tableArchiveInfo.getRecordCount();

				// Archives with no records are skipped without opening a stream.
				if (0L < archiveRecordCount) {
					zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
					ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();

			    	// Only the archive with index 0 reads the definition, so the deleted-column
			    	// messages are logged once per import of this table.
			    	if (0 == tableArchiveInfo.getIndex()) {
						srcTableDefinition = getTableDefinition(objectInputStream, false);
						logDeletedColumns(srcTableDefinition);
						srcTableName = srcTableDefinition.getTableName();
						targetTableDefinition = importProfile.getTableDefinition(srcTableName);
						targetTableName = targetTableDefinition.getTableName();
						// The identity setting is requested after getConnection, on the
						// connection that is used for the inserts.
						connection = getConnection();
						isAutoIncrementIdentity = setIdentityInsertOn(connection, targetTableName, true);

						// The placeholders in this insert must match the source columns that are
						// not deleted, in source order, because parameterIndex advances only for
						// bound columns.
						preparedStatement = connection.prepareStatement(getSQLPreparedStatementInsert(srcTableDefinition, targetTableDefinition));

						toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();

				    	dataAdapters = getDataAdapters(srcTableDefinition, targetTableDefinition);
			    	}

			    	objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);

			    	numBatchStatements = 0;
					// Every column of a record is read from the stream in source order, so the
					// stream stays aligned on the next record.
					for (int archiveRecordIndex = 0; archiveRecordIndex < archiveRecordCount; archiveRecordIndex++) {
						logRecord(++row);

						int columnIndex = 0;
						// For example, with source columns A, B and C where B is deleted, A binds
						// to parameter 1 and C to parameter 2, while columnIndex still counts 0, 1
						// and 2 for the adapter lookup.
						int parameterIndex = 1;
						for (ColumnDefinition columnDefinition: srcTableDefinition.getColumnDefinitions()) {
							String columnName = columnDefinition.getColumnName();

							// Read column data from input stream regardless of whether it will be used or not
							Object data = readColumnDataFromObjectInput(columnDefinition, objectInputStream);

							logData(columnName, data);

							// Columns deleted from SAS_WF_PROCESS are not bound to the prepared statement
							if (!isColumnDeletedFromTable("SAS_WF_PROCESS", columnName)) {
								ColumnDefinition toColumnDefinition = toColumnDefinitionsMap.get(columnName.toUpperCase(Locale.US));

								// If there is a data adapter for the column, then convert the data
								DataAdapterInterface dataAdapter = dataAdapters.get(columnIndex);
								if (null != dataAdapter) {
									data = dataAdapter.getData(columnDefinition, toColumnDefinition, data);
								}

								parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex, toColumnDefinition, data);
							}

							++columnIndex;
						}

				    	// With batchSize 100 and 250 records, two batches run here and the last 50
				    	// are flushed after the loop.
				    	if (isOKToBatchPreparedStatement()) {
				    		preparedStatement.addBatch();

				    		if (++numBatchStatements == batchSize) {
				    			numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
				    			numBatchStatements = 0;
				    		}
				    	}
				    }

					// Flushes the rows still queued from this archive.
					if (0 < numBatchStatements) {
						numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
					}

					closeCloseables(readers);
				}
			 	CloseUtil.close(tableArchiveInfo);
			}
		} catch (SQLException sqlException) {
			throw newSQLDbExceptionForTable(sqlException, targetTableName);
		} finally {
			CloseUtil.close(tableArchiveInfo);
			SQLUtil.closeStatement(preparedStatement);

			// Identity insert is reset on the same connection before it is closed.
			if (isAutoIncrementIdentity) {
				setIdentityInsertOn(connection, targetTableName, false);
			}

			SQLUtil.closeConnection(connection);
		}

		importSummary.putTableRecordCount(targetTableName, numInsertedRows);

		return numInsertedRows;
    }

	/**
	 * At debug level, names each source column that the import loop will not bind, using the same
	 * check on "SAS_WF_PROCESS" as that loop, so the messages match the columns that are dropped.
	 */
	private void logDeletedColumns(TableDefinition tableDefinition) {
		Logger logger = Logger.getLogger(TableImporterSASWFProcess.class);
		if (logger.isDebugEnabled()) {
			ImportProfile importProfile = getImportProfile();
			UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();
			UsageVersion targetSchemaVersion = importProfile.getTargetSchemaVersion();

			String columnName = null;
			for (ColumnDefinition columnDefinition : tableDefinition.getColumnDefinitions()) {
				columnName = columnDefinition.getColumnName();

				if (isColumnDeletedFromTable("SAS_WF_PROCESS", columnName)) {
					logger.debug("The data for column '" + columnName + "' from source database schema version " + sourceSchemaVersion.toString()
						+ " will be discarded since this column is not supported in target database schema version " + targetSchemaVersion.toString());
				}
			}
		}
	}
 }
