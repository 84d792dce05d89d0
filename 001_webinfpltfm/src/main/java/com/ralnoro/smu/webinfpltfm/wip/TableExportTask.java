/*
 * Holds the state for exporting one database table into ZIP archives: the table profile and
 * definition, a database configuration for opening connections, per-column writers, the output
 * directory, and a Properties map of per-file record counts. A worker reads this state, asks it to
 * create each ZIP file and entry, and advances the file index when a file fills. Every derived
 * name comes from the upper-cased table name and the current file index, so the profile, directory
 * and properties must be set before any naming, archive or count method is used.
 */
package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.DbVendor;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.TableProfile;
import com.ralnoro.smu.webinfpltfm.WriteColumnDataInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.compress.archivers.zip.Zip64Mode;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

public class TableExportTask implements TableExportedListenerInterface {

	/**
	 * Upper-cases with Locale.US so names do not change with the default locale; for profile name
	 * "orders" every derived name starts with "ORDERS". A null profile leaves the name null.
	 */
	public void setTableProfile(TableProfile tableProfile) {
		_tableProfile = tableProfile;
		this._tableName =
				null == tableProfile ? null : tableProfile.getName().toUpperCase(Locale.US);
	}
	
	public TableProfile getTableProfile() {
		return _tableProfile;
	}
	
	public void setTableExportedListener(TableExportedListenerInterface listener) {
		_tableExportedListener = listener;
	}
	
	public DbConfig getDbConfig() {
		return _dbConfig;
	}
	
	public void setDbConfig(DbConfig dbConfig) {
		_dbConfig = dbConfig;
	}
	
	/**
	 * Called when a records archive fills, so later entry names, ZIP names and count keys all use
	 * the new index.
	 */
	public void incrementTableRecordsFileIndex() {
		_fileIndex += 1;
	}
	
	public int getFileIndex() {
		return _fileIndex;
	}
	
	/**
	 * Throws IllegalStateException until setDbConfig has been called; otherwise the config opens
	 * the connection, with forRead passed through.
	 */
	public Connection newConnection(boolean forRead)
		throws DbException {
		if (null == _dbConfig)
			throw new IllegalStateException("A database configuration must first be specified.");
		
		return _dbConfig.getConnection(forRead);
	}
	
	public WriteColumnDataInterface[] getWriteColumnData() {
		return _writeColumnData;
	}
	
	public WriteColumnDataInterface getWriteColumnDataForColumn(int column) {
		return _writeColumnData[column];
	}
	
	public void setWriteColumnDataForColumn(int column, WriteColumnDataInterface wcdi) {
		_writeColumnData[column] = wcdi;
	}
	
	/**
	 * Copies the given array so later changes to the caller's array do not reach this task; null
	 * yields an empty array, and per-column lookups then throw for any index.
	 */
	public void setWriteColumnData(WriteColumnDataInterface[] writeColumnData) {
		if (null == writeColumnData)
			_writeColumnData = new WriteColumnDataInterface[0];
		else {
			int length = writeColumnData.length;
			_writeColumnData = new WriteColumnDataInterface[length];
			System.arraycopy(writeColumnData, 0, _writeColumnData, 0, length);
		}
	}
	
	public TableDefinition getTableDefinition() {
		return _tableDefinition;
	}
	
	public void setTableDefinition(TableDefinition tableDefinition) {
		_tableDefinition = tableDefinition;
	}
	
	public ZipArchiveOutputStream getZipArchiveOutputStream() {
		return _zipArchiveOutputStream;
	}
	
	public void setZipArchiveOutputStream(ZipArchiveOutputStream zipArchiveOutputStream) {
		_zipArchiveOutputStream = zipArchiveOutputStream;
	}

	public File getDirectory() {
		return _directory;
	}
	
	/**
	 * Checks run in order (null, not a directory, not writable), and each failure throws
	 * IllegalArgumentException and keeps the previous directory.
	 */
	public void setDirectory(File directory) {
		if (null == directory)
			throw new IllegalArgumentException("A directory must be specified where the database table export files will be created.");
		if (!directory.isDirectory())
			throw new IllegalArgumentException("A directory must be specified.");
		if (!directory.canWrite())
			throw new IllegalArgumentException("A writable directory must be specified.");

		_directory = directory;
	}
	public Properties getProperties() {
		return _properties;
	}
	
	public void setProperties(Properties properties) {
		_properties = properties;
	}
	
	/**
	 * Stores the count under the key for the current file index, e.g. "ORDERS-2" mapped to
	 * "15000", replacing any earlier value for that key.
	 */
	public void setTableArchiveEntryRecordCount(long rowCount) {
		String indexName = getTableRecordIndexName();
		_properties.setProperty(indexName, Long.toString(rowCount));
	}

	/**
	 * Looks the given key up as is; counts are stored under table name plus "-" plus file index,
	 * so only such a composed key finds one. A missing key gives 0, and a non-numeric value throws
	 * NumberFormatException.
	 */
	public long getTableArchiveEntryRecordCount(String tableName) {
		long rowCount = 0L;
		String rowCountStr = _properties.getProperty(tableName);
		if (null != rowCountStr)
			rowCount = Long.valueOf(rowCountStr);
		
		return rowCount;
	}

	public String getTableName() {
		return _tableName;
	}

	/**
	 * Empty here; the worker calls it with the read connection before turning off auto-commit and
	 * querying, so an override can prepare the session.
	 */
	public void preProcess(Connection con) throws DbException {
	}
	
	/**
	 * For table ORDERS at file index 2 this yields "ORDERS-2.ser".
	 */
	public String getArchiveEntryFileNameForTableRecords() {
		return _tableName + '-' + _fileIndex + ".ser";
	}
	
	/**
	 * The definition always uses index 0, e.g. "ORDERS-0.ser", which records files never use
	 * because their index starts at 1.
	 */
	public String getArchiveEntryFileNameForTableDefinition() {
		return _tableName + "-0.ser";
	}
	
	public ZipArchiveEntry newZipEntryForTableDefinition() {
		final String archiveEntryName = getArchiveEntryFileNameForTableDefinition();
		final ZipArchiveEntry zipEntry = new ZipArchiveEntry(getFilePath(archiveEntryName));
		
		return zipEntry;
	}
	
	public ZipArchiveEntry newZipEntry(int fileIndex) {
		final String archiveEntryName = getArchiveEntryFileNameForTableRecords();
		final ZipArchiveEntry zipEntry = new ZipArchiveEntry(getFilePath(archiveEntryName));
		
		return zipEntry;
	}
	
	public ZipArchiveEntry newZipEntryTableDefinition() {
		return new ZipArchiveEntry(getFilePath(getArchiveEntryFileNameForTableDefinition()));
	}
	
	public ZipArchiveEntry newZipEntryTableRecords() {
		return new ZipArchiveEntry(getFilePath(getArchiveEntryFileNameForTableRecords()));
	}
	
	public void putArchiveEntry(ZipArchiveEntry zae)
		throws IOException {
		_zipArchiveOutputStream.putArchiveEntry(zae);
	}
	
	/**
	 * Closes the current entry and finishes the archive, then drops the stream reference so a
	 * second call, such as the worker's final cleanup after a rollover, does nothing.
	 */
	public void closeArchiveEntry()
		throws IOException {
		if (null != _zipArchiveOutputStream) {
			_zipArchiveOutputStream.closeArchiveEntry();
			_zipArchiveOutputStream.finish();
			_zipArchiveOutputStream = null;
		}
	}
	
	/**
	 * Any existing file with that name in the export directory is replaced. Zip64Mode.Always
	 * writes Zip64 fields for every entry, so entries are not held to the classic 4 GB ZIP limits.
	 * An IOException is wrapped in DbException naming the absolute path.
	 */
	public ZipArchiveOutputStream createZIPOutputStream(String zipFileName)
		throws DbException {
		ZipArchiveOutputStream zipOutputStream = null;
		
		File zipOutputFile = new File(_directory, zipFileName);
		try {
			if (zipOutputFile.exists()) {
				zipOutputFile.delete();
			}
			
			zipOutputFile.createNewFile();
			OutputStream output = new FileOutputStream(zipOutputFile);
			zipOutputStream = new ZipArchiveOutputStream(output);
			zipOutputStream.setUseZip64(Zip64Mode.Always);
		} catch (IOException ioe) {
			throw new DbException("Unable to create ZIP file " + zipOutputFile.getAbsolutePath(), ioe);
		}
		
		return zipOutputStream;
	}
	
	public ZipArchiveOutputStream createZIPOutputStreamForTableDefinition() 
		throws DbException {
		return createZIPOutputStream("TABLE_" + _tableName + "-0.zip");
	}
	
	/**
	 * For ORDERS at index 3 this creates "TABLE_ORDERS-3.zip", while the definition archive is
	 * "TABLE_ORDERS-0.zip".
	 */
	public ZipArchiveOutputStream createZIPOutputStreamForTableRecords() 
		throws DbException {
		return createZIPOutputStream("TABLE_" + _tableName + '-' + _fileIndex + ".zip");
	}
	
	/**
	 * Forwards to the listener set by setTableExportedListener; the worker calls this at the end
	 * of every run, failed ones included, so the listener must be set first.
	 */
	@Override
	public void tableExported(TableExportResult exportResult) {
		_tableExportedListener.tableExported(exportResult);
	}
	
	public boolean hasTableDependencies() {
		return !_tableProfile.getUses().isEmpty();
	}

	public boolean isSubmitted() {
		return _isSubmitted;
	}
	
	public void setIsSubmitted(boolean value) {
		_isSubmitted = value;
	}

	private String getTableRecordIndexName() {
		StringBuilder sb = new StringBuilder(64).
								append(_tableName).
								append('-').
								append(_fileIndex);
		return sb.toString();
	}
	
	public DbVendor getDatabaseVendor() {
		return _dbConfig.getDatabaseVendor();
	}
	
	/**
	 * ZIP entry names use '/' separators, so the platform separator is swapped; where it is
	 * already '/' the name is unchanged.
	 */
	static String getFilePath(String name) {
		return name.replace(File.separatorChar, '/');
	}
	
	private String _tableName;
	private File _directory;
	private ZipArchiveOutputStream _zipArchiveOutputStream;
	private int _fileIndex = 1;
	private Properties _properties;
	private TableDefinition _tableDefinition;
	private DbConfig _dbConfig;
	private WriteColumnDataInterface[] _writeColumnData;
	private boolean _isSubmitted;
	private TableExportedListenerInterface _tableExportedListener;
	private TableProfile _tableProfile;
}
