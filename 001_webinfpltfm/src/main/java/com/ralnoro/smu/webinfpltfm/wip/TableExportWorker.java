/*
 * Exports every row of one table into one or more ZIP archives of Java-serialized column values,
 * and runs as a Callable so an executor can export tables in parallel. It asks its TableExportTask
 * for the archive, entry, connection and per-column writers, streams a SELECT * result through
 * them, and starts a new archive when the current entry grows past about 80% of 4 GB. A
 * TableExportResult collects per-file record counts, timings and any failure, and is handed to the
 * task's listener whether or not the export succeeds.
 */
package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.WriteColumnDataInterface;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Callable;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.utils.CountingOutputStream;
import org.apache.log4j.Logger;

public class TableExportWorker
	implements Callable<TableExportResult> {

	public TableExportWorker(TableExportTask tableExportTask) {
		_tableExportTask = tableExportTask;
	}
	
	@Override
	public TableExportResult call() throws DbException {
		final boolean isInfoLogEnabled = LOGGER.isInfoEnabled();
		final boolean isTraceLogEnabled = LOGGER.isTraceEnabled();
		final String tableName = _tableExportTask.getTableDefinition().
														getTableName();
		final TableDefinition tableDefinition = _tableExportTask.getTableDefinition();
		// When the definition reports zero or fewer records, nothing is queried and no archive is
		// created; the result still gets its timings and is passed to the listener.
		final int numRecords = tableDefinition.getRecordCount();
		TableExportResult tableExportResult = new TableExportResult();
		tableExportResult.setTableName(_tableExportTask.getTableName());
		tableExportResult.setStartTimeMsec(System.currentTimeMillis());
		
		if (isInfoLogEnabled)
			LOGGER.info("Exporting database table " + tableName);
		try {
			// One-based number of the next row, compared with numRecords after a rollover to
			// decide whether another archive is needed.
			long row = 1L;
			// The size is checked only after more than this many records in the current file;
			// recordCount resets per file, so each file holds at least 10001 rows before it can
			// roll over.
			int perChecksCount = 10000;
			if (numRecords > 0) {
				Statement stmt = null;
				ResultSet rs = null;
				long recordCount = 0L;
				CountingOutputStream os = null;
				ObjectOutputStream oos = null;
				ZipArchiveOutputStream zaos = null;
				Connection con = null;
				
				try {
					final long SIZE_4GB = 0xFFFFFFFFL;
					// 0xFFFFFFFF / 5 * 4 = 858993459 * 4 = 3435973836 bytes.
					final long LIMIT_4GB = SIZE_4GB / 5 * 4;	// use 80% of the 4GB max size
					final int MAX_WRITE_COUNT = 100;
					int writeCount = 0;
					
					zaos = _tableExportTask.createZIPOutputStreamForTableRecords();
					_tableExportTask.setZipArchiveOutputStream(zaos);
					ZipArchiveEntry zae = _tableExportTask.newZipEntryTableRecords();						
					zaos.putArchiveEntry(zae);
					
					// The counting stream sits between the object stream and the entry, so its
					// count measures the serialized bytes that reach the current entry.
					os = new CountingOutputStream(zaos);
					oos = new ObjectOutputStream(new BufferedOutputStream(os));
					// Pushes the object stream header, which the constructor wrote into the
					// buffer, out to the entry.
					oos.flush();
					
					String selectSQL = "SELECT * FROM " + tableName;
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug(selectSQL);
					}
					
					con = _tableExportTask.newConnection(true);
					_tableExportTask.preProcess(con);
					con.setAutoCommit(false);
					stmt = con.createStatement();
					DbConfig dbConfig = _tableExportTask.getDbConfig();
					dbConfig.setFetchSize(stmt);
					
					rs = stmt.executeQuery(selectSQL);
	
					while (rs.next()) {
						if (isTraceLogEnabled)
							LOGGER.trace("   Record: " + row);

						int column = 0;
						// Writers are matched by position: the n-th column definition uses the
						// writer at index n, so the writer array must be at least as long as the
						// definition list.
						for (ColumnDefinition cd : tableDefinition.getColumnDefinitions()) {
							writeColumnData(column++, cd, rs, oos);
						}
						// Flushing every 100 rows moves buffered bytes into the counting stream,
						// so the size check sees a near-current total.
						if (++writeCount == MAX_WRITE_COUNT) {
							oos.flush();
							writeCount = 0;
						}
						row += 1;
						recordCount += 1;
						if (perChecksCount < recordCount) {
		                    // The size counts bytes passed to the entry, which may not include bytes
		                    // still in the stream buffer.
		                    long size = os.getBytesWritten();
		                    if (LIMIT_4GB < size) {
		                    	oos.flush();
		                    	// The count is recorded under the index of the file just filled,
		                    	// before the index advances.
		                    	tableExportResult.putRecordCount(_tableExportTask.getFileIndex(), recordCount);
		                    	_tableExportTask.closeArchiveEntry();
		                    	_tableExportTask.setTableArchiveEntryRecordCount(recordCount);
		                    	oos = null;
								os = null;
		                    	zaos = null;
		                    	recordCount = 0;
		                    	
		                    	// A new archive opens only if the definition says rows remain;
		                    	// with 50000 records, a rollover after row 30000 leaves row at
		                    	// 30001, so file 2 is opened.
		                    	if (numRecords >= row) {
			                    	_tableExportTask.incrementTableRecordsFileIndex();
									zaos = _tableExportTask.createZIPOutputStreamForTableRecords();
									zae = _tableExportTask.newZipEntryTableRecords();
									zaos.putArchiveEntry(zae);
									
									_tableExportTask.setZipArchiveOutputStream(zaos);
									os = new CountingOutputStream(zaos);
									oos = new ObjectOutputStream(new BufferedOutputStream(os));
									oos.flush();
		                    	}
		                    }
						}
					}					
				} catch (DbException dbe) {
					tableExportResult.setException(dbe);
					throw new DbException("DBException encountered while processing table " + tableName, dbe);
				} catch (SQLException sqle) {
					tableExportResult.setException(sqle);
					throw new DbException("SQLException encountered while processing table " + tableName, sqle);
				} catch (IOException ioe) {
					tableExportResult.setException(ioe);
					throw new DbException("IOException encountered while processing table " + tableName, ioe);
				} finally {
					// The connection closes first; then pending bytes are flushed, the last entry
					// and archive are finished, and the final file's count is stored.
					SQLUtil.closeConnection(con);
					try {
						if (null != oos)
							oos.flush();
						_tableExportTask.closeArchiveEntry();
						_tableExportTask.setTableArchiveEntryRecordCount(recordCount);
						tableExportResult.putRecordCount(_tableExportTask.getFileIndex(), recordCount);
						oos = null;
					} catch (IOException ie) {
						LOGGER.error("Exception encountered closing archive entry.", ie);
						// If a failure was already recorded, it stays the one that propagates and
						// this close error is only logged.
						if (null == tableExportResult.getException()) {
							tableExportResult.setException(ie);
							throw new DbException("IOException encountered closing archive entry for table " + tableName, ie);
						}
						oos = null;
					} finally {
						oos = null;
					}
				}
			}
		} finally {
			tableExportResult.setEndTimeMsec(System.currentTimeMillis());
			Exception te = tableExportResult.getException();
			if (null != te)
				LOGGER.error("Export failed for database table " + tableExportResult.toString(), te);
			else
				if (isInfoLogEnabled)
					LOGGER.info("Exported database table " + tableExportResult.toString());
					
			// Runs on success and failure alike, after the end time is set.
			_tableExportTask.tableExported(tableExportResult);
		}
		
		return tableExportResult;
	}
	
	/**
	 * Delegates to the writer registered for this column position, which reads the value from the
	 * current row and serializes it.
	 */
	public void writeColumnData(int column, ColumnDefinition cd, ResultSet rs, ObjectOutputStream oos)
		throws DbException {
		WriteColumnDataInterface wcd = _tableExportTask.getWriteColumnDataForColumn(column);
		wcd.writeColumnData(cd, rs, oos);
	}
	
	private static final Logger LOGGER = Logger.getLogger(TableExportWorker.class);
	
	private final TableExportTask _tableExportTask;
}
