package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.TableArchiveInfo;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This class contains the logic common to all ZIP file implementations.
 * 
 * @param <F>
 *            the data type used for the ZIP file object.
 * @param <E>
 *            the data type used for the ZIP entry object.
 */
public abstract class AbstractZIPStrategy<F, E> implements ZIPStrategyInterface {
	private static final Logger LOGGER = Logger.getLogger(AbstractZIPStrategy.class);
	/**
	 * Keyed by File.getName only, so files with the same name in different directories share one
	 * entry, and the later one replaces the earlier.
	 */
	private final Map<String, F> _zipFileMap = new HashMap<String, F>();
	// The ZIP FILE MAP is used to provide random access to multiple ZIP files.
	private File _file;
	private Properties _properties;
	// The INDEX FOR FIRST TABLE RECORD ARCHIVE variable stores the effective starting value for ZIP file index
	// values.
	private final int _indexForFirstTableRecordArchive;

	/**
	 * Subclasses supply the index from which their table archive numbering starts.
	 */
	public AbstractZIPStrategy(final int indexForFirstTableRecordArchive) {
		_indexForFirstTableRecordArchive = indexForFirstTableRecordArchive;
	}

	/**
	 * Creates an object input stream for the specified table record ZIP archive. If the table was not archived in the
	 * ZIP file (i.e. it had no records), then null is returned.
	 * 
	 * @param tableArchiveInfo
	 *            the information describing the table archive.
	 * @returns an object input stream or null if the table does not exist in the ZIP file.
	 * @throws DbException
	 */
	@Override
	public ObjectInputStream newObjectInputStreamForTable(final TableArchiveInfo tableArchiveInfo) throws DbException {
		// Returns null when the table name is null or the archive has no entry for the table. The
		// closeable is attached to tableArchiveInfo before the entry lookup, so the caller can
		// close the ZIP file even when null is returned.
		ObjectInputStream objectInputStream = null;
		final String tableName = tableArchiveInfo.getTableName();
		if (null != tableName) {
			final int archiveIndex = tableArchiveInfo.getIndex();
			final String entryName = getTableEntryName(tableName, archiveIndex);
			final String tableFileName = getTableZipName(tableName, archiveIndex);
			final F zipFile = newZipFileForTable(tableFileName);
			final Closeable closeable = newCloseable(tableFileName, zipFile);
			tableArchiveInfo.setZIPFileCloseable(closeable);
			final E zipEntry = getZipEntryTable(zipFile, tableName, entryName, archiveIndex);
			if (null != zipEntry) {
				try {
					// The ObjectInputStream constructor reads the stream header at once, so a
					// truncated or non-serialized entry fails here as a DbException.
					objectInputStream = new ObjectInputStream(newInputStreamForEntry(zipFile, zipEntry));
					tableArchiveInfo.setObjectInputStream(objectInputStream);
				} catch (IOException e) {
					throw new DbException("Unable to create an object input stream to " + entryName, e);
				}
			}
		}
		return objectInputStream;
	}

	/**
	 * Creates an object input stream for the infrastructure platform database information archive. If the archive does
	 * not exist in the ZIP file, then null is returned.
	 * 
	 * @return an object input stream or null if the archive does not exist in the ZIP file.
	 * @throws DbException
	 */
	@Override
	public ObjectInputStream newObjectInputStreamForSerializedDatabaseProperties() throws DbException {
		ObjectInputStream objectInputStream = null;
		// Looks up database.ser and opens it from the ZIP file registered for the current file.
		// Returns null when the entry is absent.
		final E zipEntry = getZipEntryDatabaseInfo();
		if (null != zipEntry) {
			try {
				objectInputStream = new ObjectInputStream(newInputStreamForEntry(getZipFile(), zipEntry));
			} catch (IOException e) {
				throw new DbException(
						"Unable to create an object input stream to the serialized database information archive entry.",
						e);
			}
		}
		return objectInputStream;
	}

	/**
	 * Adds a ZIP file for the specified key to the ZIP file map.
	 * 
	 * @param fileName
	 *            the key used to add the ZIP file.
	 * @param zipFile
	 *            the ZIP file.
	 * @return the previous value associated with key, or null if there was no mapping for key.
	 */
	public F addZIPFile(final String fileName, final F zipFile) {
		return _zipFileMap.put(fileName, zipFile);
	}

	/**
	 * Removes the ZIP file for the specified key from the ZIP file map.
	 * 
	 * @param fileName
	 *            the key identifying the ZIP file.
	 * @return the previous ZIP file associated with key, or null if there was no mapping for key.
	 */
	public F removeZIPFile(final String fileName) {
		return _zipFileMap.remove(fileName);
	}

	/**
	 * Returns the ZIP file for the specified key.
	 * 
	 * @param fileName
	 *            the key used to identify the mapped ZIP file.
	 * @return the ZIP file, or null if there is no entry for that key.
	 */
	public F getZIPFile(final String fileName) {
		return _zipFileMap.get(fileName);
	}

	/**
	 * Returns the ZIP file for the current FILE value.
	 * 
	 * @return the ZIP file, or null if there is no entry for that key.
	 */
	public F getZipFile() {
		// Returns null until setFile has been called, or after the entry has been removed from the
		// map.
		F zipFile = null;
		if (null != _file) {
			final String filePath = _file.getName(); // The file name is used as key.
			zipFile = _zipFileMap.get(filePath);
		}
		return zipFile;
	}

	/**
	 * Returns a new ZIP file object using the current FILE value.
	 * 
	 * @return a new ZIP file object.
	 */
	public F newZipFile() {
		// Errors are logged rather than thrown, so the caller sees only a null result. Unlike
		// setFile, this does not add the new object to the map.
		F zipFile = null;
		if (null != _file) {
			try {
				zipFile = newZipFile(_file);
			} catch (DbException exception) {
				LOGGER.error("Unable to create ZIP file " + _file.getAbsolutePath(), exception);
			}
		}
		return zipFile;
	}

	/**
	 * Returns the value of file.
	 * 
	 * @return the value of file.
	 */
	@Override
	public final File getFile() {
		return _file;
	}

	/**
	 * Sets the value of file.
	 * 
	 * @param file
	 *            a new value for file.
	 */
	@Override
	public void setFile(final File file) throws DbException {
		// The file is stored before the ZIP object is created. The map entry replaces any earlier
		// one with the same file name.
		_file = file;
		final F zipFile = newZipFile(file);
		_zipFileMap.put(file.getName(), zipFile);
	}

	/**
	 * Returns the value of properties.
	 * 
	 * @return the value of properties.
	 */
	@Override
	public final Properties getProperties() {
		return _properties;
	}

	/**
	 * Sets the value of properties.
	 * 
	 * @param properties
	 *            a new value for properties.
	 */
	@Override
	public final void setProperties(final Properties properties) {
		_properties = properties;
	}

	/**
	 * Returns a map containing the number of records exported for each archived table.
	 * 
	 * @param tableName
	 *            a table name.
	 * @return a Map containing the number of records exported for each archived table.
	 */
	@Override
	public Map<Integer, Long> getArchiveRecordCountMap(final String tableName) {
		// Maps archive index to record count. Property TABLE gives index 0, and TABLE-1, TABLE-2
		// and so on give the later archives up to the first missing number. If TABLE is absent,
		// table.recordCount.TABLE alone gives index 0. Example: ORDERS=100, ORDERS-1=50,
		// ORDERS-3=7 yields {0=100, 1=50}.
		final Map<Integer, Long> map = new HashMap<Integer, Long>(5);
		// Without properties the map is empty. Once properties are set, tableName must not be
		// null.
		if (null != _properties) {
			final String tableNameUpCase = tableName.toUpperCase(Locale.US); // Since properties names are case
																				// sensitive, all database names will
																				// be force to upper case.
			String propertyName = tableNameUpCase;
			String value = _properties.getProperty(propertyName);
			if (null == value) {
				// Fall back to the prefixed record count property
				propertyName = "table.recordCount." + tableNameUpCase;
				value = _properties.getProperty(propertyName);
				if (null != value) {
					// This branch is outside the try, so a non-numeric value propagates as
					// NumberFormatException.
					map.put(0, Long.valueOf(value));
				}
			} else {
				// Read the record count of each numbered archive
				try {
					map.put(0, Long.valueOf(value));
					final String propertyNameArchive = tableNameUpCase + '-';
					int archiveIndex = 1;
					for (;;) {
						propertyName = propertyNameArchive + archiveIndex;
						value = _properties.getProperty(propertyName);
						if (null == value) {
							break;
						}
						map.put(archiveIndex, Long.valueOf(value));
						archiveIndex++;
					}
				} catch (NumberFormatException e) {
					// A non-numeric value ends the scan. Counts already read are kept, and later
					// archives are dropped.
					LOGGER.error("A long value was expected for property '" + propertyName + "'.", e);
				}
			}

		}
		return map;
	}

	abstract protected F newZipFile(final File file) throws DbException;

	/**
	 * Creates an input stream for the specified zip file entry.
	 * 
	 * @param zipFile
	 *            a zip file object.
	 * @param zipEntry
	 *            a zip entry object.
	 * @return an input stream for the specified zip file entry.
	 * @throws IOException
	 */
	abstract protected InputStream newInputStreamForEntry(final F zipFile, final E zipEntry) throws IOException;

	abstract protected E getZipEntry(final String entryName);

	abstract protected E getZipEntryTable(final F zipFile, final String tableName, final String entryName,
			final int archiveIndex) throws DbException;

	private E getZipEntryDatabaseInfo() {
		return getZipEntry("database.ser");
	}

	/**
	 * @return a list of table archive objects
	 */
	@Override
	public List<TableArchiveInfo> getTableArchiveList(final String tableName) {
		// Creates one entry per archive index found in the properties. The order follows HashMap
		// iteration, which is not guaranteed to follow the index.
		final Map<Integer, Long> index2RecordCountMap = getArchiveRecordCountMap(tableName);
		final List<TableArchiveInfo> list = new ArrayList<TableArchiveInfo>(index2RecordCountMap.size());
		Iterator<Map.Entry<Integer, Long>> iterator = index2RecordCountMap.entrySet().iterator();
		while (iterator.hasNext()) {
			final Map.Entry<Integer, Long> entry = iterator.next();
			final TableArchiveInfo tableArchiveInfo = new TableArchiveInfo();
			tableArchiveInfo.setTableName(tableName);
			tableArchiveInfo.setIndex(entry.getKey().intValue());
			tableArchiveInfo.setRecordCount(entry.getValue().longValue());
			list.add(tableArchiveInfo);
		}
		return list;
	}

	@Override
	public TableArchiveInfo getTableArchiveInfo(final String tableName, final int archiveIndex) {
		final TableArchiveInfo tableArchiveInfo = new TableArchiveInfo();
		tableArchiveInfo.setTableName(tableName);
		tableArchiveInfo.setIndex(archiveIndex);
		final Map<Integer, Long> index2RecordCountMap = getArchiveRecordCountMap(tableName);
		// The record count stays unset when no count is recorded for this index.
		Long recordCount = index2RecordCountMap.get(archiveIndex);
		if (null != recordCount) {
			tableArchiveInfo.setRecordCount(recordCount);
		}
		return tableArchiveInfo;
	}

	/**
	 * Returns the archive index to use for the first table archive.
	 * 
	 * @return the archive index for the first table archive.
	 */
	@Override
	public int getIndexForFirstTableRecordArchive() {
		return _indexForFirstTableRecordArchive;
	}

	@Override
	public void destroy() {
		// Closes every registered ZIP file, then empties the map, so a second call does nothing.
		F zipFile = null;
		final Collection<F> values = _zipFileMap.values();
		final Iterator<F> iterator = values.iterator();
		while (iterator.hasNext()) {
			zipFile = iterator.next();
			closeZIPFile(zipFile);
		}
		_zipFileMap.clear();
	}

	public abstract void closeZIPFile(final F zipFile);

	public abstract F newZipFileForTable(final String tableFileName) throws DbException;

	public abstract String getTableZipName(final String tableName, final int archiveIndex);

	public abstract Closeable newCloseable(final String tableFileName, final F zipFile);

	public abstract String getTableEntryName(final String tableName, final int archiveIndex);
}
