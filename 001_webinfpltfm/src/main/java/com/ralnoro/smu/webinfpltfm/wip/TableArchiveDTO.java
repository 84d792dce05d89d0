/*
 * Holds the per-table state for writing a table's serialized data into a ZIP archive. The
 * upper-cased table name is the base for entry names: index 0 gives just the name, a higher index
 * appends "-index", and the suffix (".ser" by default) is added after that. Entries go under
 * "tables/". Per-entry record counts are stored in the Properties, keyed by the entry name without
 * the suffix. setTableName, setProperties and setZipArchiveOutputStream must be called before the
 * entry, count and archive methods that use them.
 */
package com.ralnoro.smu.webinfpltfm.wip;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

public class TableArchiveDTO
{
	private String _tableName;
	private File _directory;
	private String _fileNameSuffix = ".ser";
	private ZipArchiveOutputStream _zipArchiveOutputStream;
	private Properties _properties;

	public ZipArchiveOutputStream getZipArchiveOutputStream()
	{
		return _zipArchiveOutputStream;
	}

	public void setZipArchiveOutputStream(ZipArchiveOutputStream archiveOutputStream)
	{
		_zipArchiveOutputStream = archiveOutputStream;
	}

	public File getDirectory()
	{
		return _directory;
	}

	public void setDirectory(File directory)
	{
		// A missing path or a plain file is rejected; a null argument throws NullPointerException
		// instead.
		if (!directory.isDirectory())
		{
			throw new IllegalArgumentException("A directory must be specified.");
		}

		_directory = directory;
	}

	public void setFileNameSuffix(String fileNameSuffix)
	{
		_fileNameSuffix = fileNameSuffix;
	}

	public Properties getProperties()
	{
		return _properties;
	}

	public void setProperties(Properties properties)
	{
		_properties = properties;
	}

	public void setTableArchiveEntryRecordCount(int fileIndex, long recordCount)
	{
		String propertyName = getArchiveEntryName(fileIndex);
		_properties.setProperty(propertyName, Long.toString(recordCount));
	}

	/**
	 * Absent keys give 0, and a non-numeric stored value makes Long.valueOf throw
	 * NumberFormatException. The caller must pass the suffix-less name, e.g. "ORDERS-2", to match
	 * what closeArchiveEntry stored.
	 */
	public long getTableArchiveEntryRecordCount(String tableArchiveEntryName)
	{
		long recordCount = 0L;
		String value = _properties.getProperty(tableArchiveEntryName);
		if (null != value)
		{
			recordCount = Long.valueOf(value);
		}

		return recordCount;
	}

	public String getTableName()
	{
		return _tableName;
	}

	public void setTableName(String tableName)
	{
		// Upper-cased with Locale.US so that entry names and property keys are the same whatever
		// case the caller used.
		_tableName = tableName.toUpperCase(Locale.US);
	}

	public String getArchiveEntryFileName(int fileIndex)
	{
		String archiveName = getArchiveEntryName(fileIndex);
		return archiveName + _fileNameSuffix;
	}

	/**
	 * For table "orders" and index 2 this gives "tables/ORDERS-2.ser"; index 0 gives
	 * "tables/ORDERS.ser".
	 */
	public ZipArchiveEntry newZipEntry(int fileIndex)
	{
		String archiveEntryName = getArchiveEntryFileName(fileIndex);
		String filePath = "tables/" + archiveEntryName;
		ZipArchiveEntry zipEntry = new ZipArchiveEntry(getFilePath(filePath));

		return zipEntry;
	}

	public void putArchiveEntry(ZipArchiveEntry zipArchiveEntry) throws IOException
	{
		_zipArchiveOutputStream.putArchiveEntry(zipArchiveEntry);
	}

	/**
	 * The entry is closed before its count is recorded, so a failed close leaves no count for that
	 * index.
	 */
	public void closeArchiveEntry(int tableArchiveIndex, long numRecords) throws IOException
	{
		_zipArchiveOutputStream.closeArchiveEntry();
		setTableArchiveEntryRecordCount(tableArchiveIndex, numRecords);
	}

	private String getArchiveEntryName(int fileIndex)
	{
		final int stringLength = 64;
		StringBuilder stringBuilder = new StringBuilder(stringLength);
		stringBuilder.append(_tableName);
		if (0 < fileIndex)
		{
			stringBuilder.append('-').append(fileIndex);
		}

		return stringBuilder.toString();
	}

	static String getFilePath(String fileName)
	{
		// ZIP entry names use '/', so the platform separator is converted; on systems whose
		// separator is already '/' the name is unchanged.
		return fileName.replace(File.separatorChar, '/');
	}
}
