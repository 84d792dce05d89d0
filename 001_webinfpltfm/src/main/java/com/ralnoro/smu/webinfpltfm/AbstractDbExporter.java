package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.smu.webinfpltfm.i18n.RB;
import com.ralnoro.text.Message;
import com.ralnoro.util.UsageVersion;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * <p>
 * This is an abstract superclass of classes that export data from a database
 * to a file.
 * </p>
 *
 */
public abstract class AbstractDbExporter implements DbExporterInterface {
	public static final String FILENAME_MAX_IDENTITY_ID = "max_identity_id.properties";

	/** Logger for this class */
	private static final Logger LOGGER = Logger.getLogger(AbstractDbExporter.class);

	/** Stores information for the database to export */
	private ExportProfile _exportProfile;

	/** Utility which reads and writes BLOB and CLOB bytes from/to an OutputStream */
	private final ByteArrayUtil _byteArrayUtil = new ByteArrayUtil();

    /** Reads and writes {@code ObjectSerializable} objects. */
	private ObjectReaderWriterInterface _objectReaderWriter;

	/** Specifies how column data is written */
	private WriteColumnDataInterface _defaultWriteColumnData;

	/** Indicates whether NUL (ASCII code zero) characters should be replaced when text values are exported from this database */
	private boolean _isReplacingNulCharactersInText = true;

	/**
	 * Instantiates this object.
	 */
	protected AbstractDbExporter() {
		super();
		// Uses the 2.0.0 reader/writer until setExportProfile replaces it with one for the
		// profile's table version.
		_objectReaderWriter = ObjectReaderWriterFactory.newObjectReaderWriter(DbFileVersions.VERSION_2_0_0);
	}

	/**
	 * Returns a connection to the database.
	 *
	 * @return The database connection to use when reading data from a database.
	 * @throws DbException
	 *             Indicates an error occurred obtaining a connection to a
	 *             database.
	 */
	public Connection getConnection() throws DbException {
		return _exportProfile.getDbConfig().getConnection();
	}

	public abstract UsageVersion getDatabaseSchemaVersion() throws DbException;

	/**
	 * Sets the profile identifying information about the database to export.
	 *
	 * @param exportProfile
	 *            The profile used to export data.
	 */
	public void setExportProfile(ExportProfile exportProfile) {
		_exportProfile = exportProfile;
		if (null != exportProfile) {
			// The profile's DbConfig must not be null here; it is read without a null check.
			final DbVendor dbVendor = exportProfile.getDbConfig().getDatabaseVendor();

			// NUL replacement is decided once, when the profile is set, from the vendor and a
			// system property.
			setIsReplacingNulCharactersInText(dbVendor);

			final UsageVersion usageVersion = exportProfile.getDatabaseTableVersion();
			// Without a table version, the earlier reader/writer and column writer stay in place,
			// and the column writer may still be null.
			if (null != usageVersion) {
				_objectReaderWriter = ObjectReaderWriterFactory.newObjectReaderWriter(usageVersion);
				_defaultWriteColumnData = new DefaultWriteColumnData(dbVendor, _objectReaderWriter);
			}
		}
	}

	/**
	 * Returns the profile identifying information about the database to export.
	 *
	 * @return The export profile.
	 */
	public ExportProfile getExportProfile() {
		return _exportProfile;
	}

	/**
	 * Returns the utility which reads and writes BLOB and CLOB bytes from/to an
	 * OutputStream.
	 *
	 * @return The utility for reading and writing byte arrays
	 */
	protected ByteArrayUtil getByteArrayUtil() {
		return _byteArrayUtil;
	}

	/**
	 * <p>
	 * Writes the value for a column from the current resultSet record to an
	 * {@code ObjectOutput}.
	 * </p>
	 * <p>
	 * Subclasses should override this method for database-specific characterstics.
	 * </p>
	 *
	 * @param columnDefinition
	 *            The column to write.
	 * @param resultSet
	 *            The current database table row.
	 * @param objectOutput
	 *            Distributes output to the export file.
	 * @throws DbException
	 *             Indicates an error occurred reading or writing the data.
	 * @deprecated Use {@link AbstractDbExporter#writeColumnData(ColumnDefinition, ResultSet, ObjectOutputStream)} instead.
	 */
	@Deprecated
	protected void writeColumnData(final ColumnDefinition columnDefinition, final ResultSet resultSet, final ObjectOutput objectOutput) throws DbException {
		// Casts to find out which overload applies. Any ObjectOutputStream goes to the newer
		// overload, so the per-type code below runs only for other ObjectOutput implementations.
		ObjectOutputStream objectOutputStream = null;
		try {
			objectOutputStream = (ObjectOutputStream) objectOutput;
		}
		catch (ClassCastException e) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("AbstractDbExporter#writeColumnData(ColumnDefinition, ResultSet, ObjectOutput is deprecated. Use AbstractDbExporter#writeColumnData(ColumnDefinition, ResultSet, ObjectOutputStream) instead.");
			}
		}
		if (null == objectOutputStream) {
			final String columnName = columnDefinition.getColumnName();
			final int dataType = columnDefinition.getDataType();
			final boolean isReplacingNulCharactersInText = isReplacingNulCharactersInText();
			try {
				if (Types.BLOB == dataType) {
					final Blob blob = resultSet.getBlob(columnName);
					getByteArrayUtil().writeBLOBBytes(columnName, blob, objectOutput);
				}
				else if (Types.CLOB == dataType) {
					final Clob clob = resultSet.getClob(columnName);
					getByteArrayUtil().writeCLOBBytes(columnName, clob, objectOutput);
				}
				else if (Types.LONGVARCHAR == dataType) {
					// LONGVARCHAR values are read as strings so NUL replacement can be applied
					// before they are written.
					Object obj = resultSet.getString(columnName);

					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug(getColumnDataMessage(columnName, obj));
					}

					if (isReplacingNulCharactersInText && null != obj) {
						obj = AbstractWriteColumnData.replaceNullCharacters((String) obj);
					}
					try {
						objectOutput.writeObject(obj);
					}
					catch (final IOException ex) {
						throw new DbException("Unable to write data for column " + columnName, ex);
					}
				}
				else if (Types.TIMESTAMP == dataType) {
					final Object obj = resultSet.getTimestamp(columnName);
					if (LOGGER.isDebugEnabled()) {
						final String classname = (null == obj) ? null : obj.getClass().getName();
						LOGGER.debug(getColumnDataMessage(columnName, obj) + '(' + classname + ')');
					}
					try {
						objectOutput.writeObject(obj);
					}
					catch (final IOException ex) {
						throw new DbException("Unable to write data for column " + columnName, ex);
					}
				}
				else if (Types.DATE == dataType) {
					final Object obj = resultSet.getDate(columnName);
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug(getColumnDataMessage(columnName, obj));
					}
					try {
						objectOutput.writeObject(obj);
					}
					catch (final IOException ex) {
						throw new DbException(getUnableToWriteColumnDataMsg(columnName), ex);
					}
				}
				else if (Types.TIME == dataType) {
					final Object obj = resultSet.getTime(columnName);
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug(getColumnDataMessage(columnName, obj));
					}
					try {
						objectOutput.writeObject(obj);
					}
					catch (final IOException ex) {
						throw new DbException(getUnableToWriteColumnDataMsg(columnName), ex);
					}
				}
				else if (Types.VARCHAR == dataType) {
					Object obj = resultSet.getObject(columnName);
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug(getColumnDataMessage(columnName, obj));
					}
					// The VARCHAR value comes from getObject and is cast to String here. A driver
					// that returns another type would throw ClassCastException.
					if (isReplacingNulCharactersInText && null != obj) {
						obj = AbstractWriteColumnData.replaceNullCharacters((String) obj);
					}
					try {
						objectOutput.writeObject(obj);
					}
					catch (final IOException ex) {
						throw new DbException("IOException encountered writing data for " + columnDefinition.getTableName() + " column " + columnName, ex);
					}
				}
				else {
					final Object obj = resultSet.getObject(columnName);
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug(getColumnDataMessage(columnName, obj));
					}
					try {
						objectOutput.writeObject(obj);
					}
					catch (final IOException ex) {
						throw new DbException("IOException encountered writing data for " + columnDefinition.getTableName() + " column " + columnName, ex);
					}
				}
			}
			catch (final SQLException e) {
				throw new DbException("SQLException encountered processing data for " + columnDefinition.getTableName() + " column " + columnName, e);
			}
		}
		else {
			writeColumnData(columnDefinition, resultSet, objectOutputStream);
		}
	}

	/**
	 * <p>
	 * Writes the value for a column from the current resultSet record to an
	 * {@code ObjectOutputStream}.
	 * </p>
	 * <p>
	 * Subclasses should override this method for database-specific characterstics.
	 * </p>
	 *
	 * @param columnDefinition
	 *            The column to write.
	 * @param resultSet
	 *            The current database table row.
	 * @param objectOutputStream
	 *            Distributes output to the export file.
	 * @throws DbException
	 *             Indicates an error occurred reading or writing the data.
	 */
	public void writeColumnData(final ColumnDefinition columnDefinition, final ResultSet resultSet, final ObjectOutputStream objectOutputStream) throws DbException {
		// _defaultWriteColumnData is set only when setExportProfile received a profile with a
		// table version; before that this call throws NullPointerException.
		_defaultWriteColumnData.writeColumnData(columnDefinition, resultSet, objectOutputStream);
	}

	/**
	 * Returns the name of the database to export from
	 *
	 * @return The name of the database.
	 * @see DbConfig#getDatabaseName()
	 */
	public String getDatabaseName() {
		return _exportProfile.getDbConfig().getDatabaseName();
	}

	/**
	 * Releases the resources held by the database configuration of the export profile.
	 */
	public void destroy() {
		if (null != _exportProfile) {
			final DbConfig dbConfig = _exportProfile.getDbConfig();
			if (null != dbConfig) {
				dbConfig.destroy();
			}
		}
	}

	/**
	 * Exports all neccessary data from the database to the specified file. Should a SQLException or IOException occur writing data to a database or file respectively an exception is thrown.
	 *
	 * @param exportFile
	 *            The export ZIP file to create.
	 * @throws DbException
	 *             Indicates a database exception occurred exporting the database data.
	 */
	public void exportDatabaseToFile(final File exportFile) throws DbException {
		// The file is created up front so a bad path fails before any database work starts.
		if (!exportFile.exists()) {
			try {
				exportFile.createNewFile();
			}
			catch (final IOException e) {
				throw new DbException("Error creating database export file.", e);
			}
		}
		// A path that already exists as a directory is rejected; createNewFile leaves it
		// unchanged.
		if (exportFile.isDirectory()) {
			throw new DbException("A database export ZIP file must be specified instead of directory '" + exportFile.getAbsolutePath() + "'.");
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Exporting records from the '" + getDatabaseName() + "' database to the " + exportFile.getAbsolutePath() + " file.");
		}
		exportDatabaseToZip(exportFile);
	}

	/**
	 * Exports the enabled tables of the database to the specified ZIP file using a read-only connection.
	 */
	private void exportDatabaseToZip(final File zipFile) throws DbException {
		final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
		final boolean isInfoLogEnabled = LOGGER.isInfoEnabled();

		Boolean isAutoCommit = null;
		Connection connection = null;
		ResultSet tableResultSet = null;
		Statement statement = null;
		final List<File> tableFiles = new ArrayList<File>(100);

		try {
			connection = getConnection();
			// Marks the connection read-only before any query so the export cannot change the
			// source database.
			connection.setReadOnly(true);
			// Remembers auto-commit only when it was on (TRUE), otherwise null, so the finally
			// block restores it only in that case and never switches it on for a connection that
			// had it off.
			isAutoCommit = connection.getAutoCommit() ? Boolean.TRUE : null;

			statement = connection.createStatement();

			final DbConfig dbConfig = _exportProfile.getDbConfig();
			dbConfig.setFetchSize(statement);

			// Export directory must exist already for the createSummaryFile() method
			final File exportDirectory = zipFile.isDirectory() ? zipFile : zipFile.getParentFile();

			final UsageVersion dbFileUsageVersion = _exportProfile.getDatabaseTableVersion();

			if (isInfoLogEnabled) {
				// dbFileUsageVersion must not be null; it is used here and in database.properties
				// without a check.
				LOGGER.info("Export utility version: " + dbFileUsageVersion.toString());
			}

			final UsageVersion dbSchemaUsageVersion = getDatabaseSchemaVersion();

			final File summaryFile = createSummaryFile(exportDirectory, "database.ser", dbFileUsageVersion, dbSchemaUsageVersion);

			final File maxIdentityIDFile = new File(exportDirectory, AbstractDbExporter.FILENAME_MAX_IDENTITY_ID);

			// Auto-commit is turned off for the table reads that follow; the finally block turns
			// it back on when it was on at the start.
			if (connection.getAutoCommit()) {
				connection.setAutoCommit(false);
			}

			final DatabaseMetaData databaseMetaData = connection.getMetaData();

			final DbVendor dbVendor = DbVendor.getDbVendorForURL(connection.getMetaData().getURL());
			final DbMetaData dbMetaData = DbMetaData.newDbMetaData(databaseMetaData, dbVendor);

			final String databaseProductName = dbMetaData.getProductName();
			final String databaseProductVersion = dbMetaData.getProductVersion();
			final int databaseMajorVersion = dbMetaData.getMajorVersion();
			final int databaseMinorVersion = dbMetaData.getMinorVersion();
			final String jdbcDriverName = databaseMetaData.getDriverName();
			final String jdbcDriverVersion = databaseMetaData.getDriverVersion();
			final int jdbcMajorVersion = databaseMetaData.getJDBCMajorVersion();
			final int jdbcMinorVersion = databaseMetaData.getJDBCMinorVersion();

			final Properties dbProperties = new Properties();

			dbProperties.put("database.protocol", dbVendor.getProtocol());
			dbProperties.put("database.name", getDatabaseName());
			dbProperties.put("database.fileUsageVersion", dbFileUsageVersion.toString());
			// A missing schema version is stored as an empty string because Properties does not
			// accept null values.
			dbProperties.put("database.schemaUsageVersion", (null == dbSchemaUsageVersion) ? "" : dbSchemaUsageVersion.toString());
			dbProperties.put("db.productName", databaseProductName);
			dbProperties.put("db.productVersion", databaseProductVersion);
			dbProperties.put("db.majorVersion", String.valueOf(databaseMajorVersion));
			dbProperties.put("db.minorVersion", String.valueOf(databaseMinorVersion));

			if (isDebugLogEnabled) {
				LOGGER.debug("Database[ProductName=" + databaseProductName + "][ProductVersion=" + databaseProductVersion + "][MajorVersion=" + databaseMajorVersion + "][MinorVersion=" + databaseMinorVersion + ']');
				LOGGER.debug("Driver[Name=" + jdbcDriverName + "][Version=" + jdbcDriverVersion + ']');
				LOGGER.debug("JDBC[MajorVersion=" + jdbcMajorVersion + "][MinorVersion=" + jdbcMinorVersion + ']');
			}

			final ExportProfile exportProfile = getExportProfile();
			final ColumnDefinitionFactoryInterface columnDefinitionFactory = ColumnDefinitionFactory.newColumnDefinitionFactory(dbMetaData);

			final int tableCount = exportProfile.getTables().size();
			final Map<String, Long> tableRecordCountMap = new HashMap<String, Long>(tableCount);
			final Map<String, Long> identityMap = new HashMap<String, Long>(tableCount);

			// Get only TABLE type metadata information from DatabaseMetaData
			final String catalog = exportProfile.getDatabaseCatalog();
			final String schemaPattern = exportProfile.getDatabaseSchema();
			final String types[] = { "TABLE" };

			tableResultSet = databaseMetaData.getTables(catalog, schemaPattern, null, types);

			while (tableResultSet.next()) {
				final String catalogName = tableResultSet.getString("TABLE_CAT");
				final String tableType = tableResultSet.getString("TABLE_TYPE");
				final String schemaName = tableResultSet.getString("TABLE_SCHEM");
				final String rawTableName = tableResultSet.getString("TABLE_NAME");

				// Table profiles are looked up by the upper-cased name in the US locale, so the
				// lookup does not change with the default locale. The raw name is still stored as
				// the actual name and used in the SQL.
				final String actualTableName = rawTableName.toUpperCase(Locale.US);
				final TableProfile tableProfile = exportProfile.getTableProfile(actualTableName);

				if (null != tableProfile) {
					if (tableProfile.isExportEnabled()) {
						if (LOGGER.isTraceEnabled()) {
							LOGGER.trace("[TABLE_CAT=" + catalogName + "][TABLE_SCHEM=" + schemaName + "][TABLE_NAME=" + rawTableName + "][TABLE_TYPE=" + tableType + ']');
						}
						// Two tables whose names are equal once upper-cased (for example in
						// different schemas, when no catalog or schema narrows the search) would
						// write to the same temporary file and ZIP entry, so the export stops
						// instead.
						if (tableRecordCountMap.containsKey(actualTableName)) {
							final String msg = "More than one table was found for \"" + actualTableName + "\". Specify the desired database catalog or schema to uniquely identify the table and re-run this exporter.";
							LOGGER.error(msg);
							throw new DbException(msg);
						}

						// Must be set before writeTableToFile, which reads the actual name back
						// from the profile for its metadata and SQL queries.
						tableProfile.setActualName(rawTableName);

						// Write table information to its own temporary file
						final File tableFile = new File(exportDirectory, actualTableName + ".ser");
						// Backup cleanup in case the JVM exits before the finally block below
						// deletes the file.
						tableFile.deleteOnExit();

						TableDefinition tableDefinition = null;
						try {
							tableDefinition = writeTableToFile(databaseMetaData, statement, columnDefinitionFactory, tableProfile, tableFile, identityMap);
							if (null != tableDefinition) {
								final int recordCount = tableDefinition.getRecordCount();
								tableRecordCountMap.put(actualTableName, (long) recordCount);
								dbProperties.put("table.recordCount." + actualTableName, String.valueOf(recordCount));
								tableFiles.add(tableFile);
							}
						}
						catch (final NotSerializableException nse) {
							throw new DbException("Unable to write database table " + rawTableName + " due to a data serialization issue.", nse);
						}
					}
				}
			}

			final File infoFile = new File(exportDirectory, "database.properties");
			createPropertiesFile(dbProperties, infoFile);

			createZip(summaryFile, infoFile, tableFiles, getIdentityProperties(identityMap), maxIdentityIDFile, zipFile);

			ImportSummary.logRecordCountSummary(tableRecordCountMap);
		}
		catch (final SQLException sqle) {
			throw new DbException("Unable to read data meta data which describes the tables.", sqle);
		}
		finally {

			// Restores auto-commit only when it was on at the start; isAutoCommit is null in every
			// other case.
			if (Boolean.TRUE.equals(isAutoCommit)) {
				try {
					connection.setAutoCommit(isAutoCommit);
				}
				catch (final SQLException e) {
					LOGGER.error("Unable to set auto commit.", e);
				}
			}

			SQLUtil.closeResultSet(tableResultSet);
			SQLUtil.closeStatement(statement);

			// Clean up the temporary table files without waiting for the JVM to exit.
			for (final File tableFile : tableFiles) {
				tableFile.delete();
			}
		}
	}

	/**
	 * Builds the maximum identity properties, one entry per upper-cased table name. Entries with a
	 * null value are skipped because Properties does not accept null values.
	 */
	private Properties getIdentityProperties(final Map<String, Long> identityMap) {
		final Properties identityProperties = new Properties();

		for (final Map.Entry<String, Long> mapEntry : identityMap.entrySet()) {
			if (null != mapEntry.getValue()) {
				identityProperties.put(mapEntry.getKey(), String.valueOf(mapEntry.getValue()));
			}
		}

		return identityProperties;
	}

	/**
	 * Creates a file that contains export summary information.
	 *
	 * @param directory
	 *            The directory to contain the file
	 * @param fileName
	 *            The name of the file to create
	 * @param dbFileUsageVersion
	 *            The version of the file writer that wrote this file
	 * @param dbSchemaUsageVersion
	 *            The database schema version
	 * @return The summary file
	 * @throws DbException
	 *             If an IOException occurs during writing the file
	 */
	private File createSummaryFile(final File directory, final String fileName, final UsageVersion dbFileUsageVersion, final UsageVersion dbSchemaUsageVersion) throws DbException {
		// The summary file is written in the same directory as the ZIP and later added as the
		// "database.ser" entry.
		final File summaryFile = new File(directory, fileName);
		// Delete the file when the JVM exits.
		summaryFile.deleteOnExit();

		ObjectOutputStream output = null;

		try {
			output = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(summaryFile)));
			// Write the serialization stream header immediately
			output.flush();
			// Write the first Serial value as a UsageVersion. this variable must always be read as a UsageVersion
			output.writeObject(dbFileUsageVersion);
			// The schema version may be null; it is written as it is, and readers must accept a
			// null second object.
			output.writeObject(dbSchemaUsageVersion);
			output.flush();
			// reset clears the stream's back-reference table so later reads do not depend on
			// objects written before it.
			output.reset();
		}
		catch (final IOException e) {
			throw new DbException("Unable to write database export summary file.", e);
		}
		finally {
			CloseUtil.closeObjectOutput(output);
		}
		return summaryFile;
	}

	/**
	 * Creates a ZIP file from the specified files.
	 *
	 * @param summaryFile
	 *            The file to add as an entry to the ZIP file
	 * @param infoFile
	 *            The file to add as an entry to the ZIP file
	 * @param tableFiles
	 *            The files to write to table subdirectory in ZIP file
	 * @param maxIdentityIDProperties
	 *            The maximum identity values per table
	 * @param maxIdentityIDFile
	 *            The file the maximum identity values are stored in
	 * @param zipFile
	 *            The ZIP archive file to create
	 * @return The ZIP archive file
	 * @throws DbException
	 *             If error encountered attempting to create ZIP file
	 */
	private File createZip(final File summaryFile, final File infoFile, final List<File> tableFiles, final Properties maxIdentityIDProperties, final File maxIdentityIDFile, final File zipFile) throws DbException {
		ZipOutputStream out = null;
		FileOutputStream fos = null;
		try {
			// An existing ZIP file is overwritten, because FileOutputStream truncates it.
			if (!zipFile.exists()) {
				zipFile.createNewFile();
			}
			out = new ZipOutputStream(new FileOutputStream(zipFile));
			final ZipEntry summaryZipEntry = new ZipEntry(summaryFile.getName().replace(File.separatorChar, '/'));

			writeFileToZipOutputStream(out, summaryZipEntry, summaryFile);

			final ZipEntry infoZipEntry = new ZipEntry(infoFile.getName().replace(File.separatorChar, '/'));
			writeFileToZipOutputStream(out, infoZipEntry, infoFile);

			// The identity properties are first stored to their own file in the export directory
			// and then copied into the ZIP as an entry.
			fos = new FileOutputStream(maxIdentityIDFile);
			maxIdentityIDProperties.store(fos, null);

			final ZipEntry maxIdentityIDZipEntry = new ZipEntry(maxIdentityIDFile.getName().replace(File.separatorChar, '/'));
			writeFileToZipOutputStream(out, maxIdentityIDZipEntry, maxIdentityIDFile);

			for (final File fileToZip : tableFiles) {
				final String absoluteFilePath = "tables/" + fileToZip.getName();
				final ZipEntry tableZipEntry = new ZipEntry(absoluteFilePath.replace(File.separatorChar, '/'));
				writeFileToZipOutputStream(out, tableZipEntry, fileToZip);
			}
		}
		catch (final IOException e) {
			throw new DbException("Error encountered attempting to create the database export ZIP file.", e);
		}
		finally {
			// fos is closed before out so the identity file is complete on disk; closing out
			// finishes the ZIP's central directory.
			CloseUtil.close(fos);
			CloseUtil.close(out);
		}
		return zipFile;
	}

	/**
	 * Copies the whole file into the current ZIP entry in blocks of up to 1024 bytes. The entry is
	 * left open and is closed by the next putNextEntry or by closing the stream.
	 */
	private void writeFileToZipOutputStream(final ZipOutputStream out, final ZipEntry zipEntry, final File fileToZip) throws IOException {
		out.putNextEntry(zipEntry);

		final int size = 1_024;
		final byte[] readBuffer = new byte[1024];

		InputStream fis = null;
		try {
			fis = new FileInputStream(fileToZip);

			int numberOfBytes = fis.read(readBuffer);

			// read returns -1 only at end of file; a shorter read writes only the bytes it got.
			while (numberOfBytes != -1) {
				out.write(readBuffer, 0, numberOfBytes);
				numberOfBytes = fis.read(readBuffer);
			}
		}
		finally {
			CloseUtil.close(fis);
		}
	}

	/**
	 * Writes the tables of data to disk as soon as they are obtained from the database.
	 *
	 * @param databaseMetaData
	 *            The metadata information about the database table to write
	 * @param statement
	 *            The statement to use to query the database
	 * @param columnDefinitionFactory
	 *            Creates ColumnDefinition objects
	 * @param tableProfile
	 *            The information about the database table to write
	 * @param tableFile
	 *            The file to write the table to
	 * @param identityMap
	 *            Receives the maximum identity value per table
	 * @return The TableDefinition
	 * @throws DbException
	 *             If the error occurred reading or writing the data.
	 * @throws NotSerializableException
	 *             If the data was not serializable.
	 */
	private TableDefinition writeTableToFile(final DatabaseMetaData databaseMetaData, final Statement statement, final ColumnDefinitionFactoryInterface columnDefinitionFactory, final TableProfile tableProfile, final File tableFile, final Map<String, Long> identityMap) throws DbException, NotSerializableException {
		final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
		final boolean isInfoLogEnabled = LOGGER.isInfoEnabled();
		final boolean isTraceLogEnabled = LOGGER.isTraceEnabled();

		TableDefinition tableDefinition = null;
		ObjectOutputStream objectOutput = null;
		ResultSet columnResultSet = null;
		ResultSet tableRecordCountResultSet = null;

		String columnName = null;
		// Starts at 1 and is incremented after each row, so after the loop it is the number of
		// rows plus 1. With 250 rows the log shows recordCount=251. During a failure it is the
		// 1-based number of the failing row.
		int tableRecordCount = 1;
		Object obj = null;
		final String tableName = tableProfile.getActualName();
		try {
			final long startTimeMsec = System.currentTimeMillis();

			objectOutput = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tableFile)));
			// Write the serialization stream header immediately
			objectOutput.flush();

			// Read the column definition information for this table
			columnResultSet = databaseMetaData.getColumns(_exportProfile.getDatabaseCatalog(), _exportProfile.getDatabaseSchema(), tableName, null);
			while (columnResultSet.next()) {
				// The definition is created lazily on the first column. If getColumns returns no
				// rows it stays null, and the next line then throws NullPointerException.
				if (null == tableDefinition) {
					tableDefinition = new TableDefinition(tableName, columnResultSet.getMetaData().getColumnCount());
				}

				final ColumnDefinition columnDefinition = columnDefinitionFactory.newColumnDefinition(tableName, columnResultSet);
				tableDefinition.addColumnDefinition(columnDefinition);
				if (isTraceLogEnabled) {
					LOGGER.trace("   " + columnDefinition.toString());
				}
			}
			SQLUtil.closeResultSet(columnResultSet);
			columnResultSet = null;

			// idColumnDef is null when the profile names no ID column or that column is not in the
			// table; no maximum identity is recorded then.
			final ColumnDefinition idColumnDef = tableDefinition.getColumnDefinition(tableProfile.getColumnNameID());

			try {
				tableRecordCountResultSet = statement.executeQuery("SELECT COUNT(*) FROM " + tableName);
			}
			catch (final SQLException sqle) {
				throw new DbException("Unable to query record count for table " + tableName, sqle);
			}

			if (null != tableRecordCountResultSet) {
				// An empty count result is treated as zero records.
				final int recordCount = tableRecordCountResultSet.next() ? tableRecordCountResultSet.getInt(1) : 0;
				tableDefinition.setRecordCount(recordCount);
				SQLUtil.closeResultSet(tableRecordCountResultSet);
				tableRecordCountResultSet = null;
				if (null != idColumnDef) {
					long identityID = 0L;
					// MAX is queried only for non-empty tables, so empty tables record 0 instead
					// of a SQL NULL.
					if (0 < recordCount) {
						tableRecordCountResultSet = statement.executeQuery("SELECT MAX(" + idColumnDef.getColumnName() + ") from " + tableName);
						if (tableRecordCountResultSet.next()) {
							identityID = tableRecordCountResultSet.getLong(1);
						}
					}
					if (isDebugLogEnabled) {
						LOGGER.debug("Maximum sequence value for " + tableName + '.' + tableProfile.getColumnNameID() + " identity column: " + identityID);
					}
					// Keyed by the upper-cased name so keys match the table names used elsewhere
					// in the export.
					identityMap.put(tableName.toUpperCase(Locale.US), identityID);
				}
				SQLUtil.closeResultSet(tableRecordCountResultSet);
				tableRecordCountResultSet = null;

				/*
				 * write table definition information
				 */
				_objectReaderWriter.writeObject(tableDefinition, objectOutput);
				objectOutput.flush();
				// reset after the definition keeps the row data from holding back-references to
				// it, and lets the stream release the written objects.
				objectOutput.reset();

				if (isInfoLogEnabled) {
					LOGGER.info(Message.format(RB.getResources(), "Table.recordCount.fmt.txt", tableName, recordCount));
				}

				tableRecordCount = 1;
				if (recordCount > 0) {
					final String selectSQL = "SELECT * FROM " + tableName;
					if (isDebugLogEnabled) {
						LOGGER.debug(selectSQL);
					}

					/** Flush the output stream and reset each n write operation */
					final int flusOutputEachWrites = 100;
					int numWrites = 0;

					// This row result set is never closed here. It is closed when the statement
					// runs its next query or is closed in exportDatabaseToZip.
					final ResultSet resultSet = statement.executeQuery(selectSQL);
					while (resultSet.next()) {
						if (isDebugLogEnabled) {
							LOGGER.debug("   Record: " + tableRecordCount);
						}
						columnName = null;
						for (final ColumnDefinition columnDefinition : tableDefinition.getColumnDefinitions()) {
							columnName = columnDefinition.getColumnName();
							// Passing an ObjectOutputStream selects the overload that delegates to
							// the default column writer, not the deprecated ObjectOutput variant.
							writeColumnData(columnDefinition, resultSet, objectOutput);
						}
						++numWrites;
						if (numWrites == flusOutputEachWrites) {
							objectOutput.flush();
							objectOutput.reset();
							numWrites = 0;
						}
						// Increment record count
						++tableRecordCount;
					}
				}
				objectOutput.flush();
				objectOutput.reset();
			}

			if (LOGGER.isInfoEnabled()) {
				final long exportElapsedTimeMsec = System.currentTimeMillis() - startTimeMsec;
				final long divisorMinutes = 60L;
				// Whole minutes, at least 1, so the division below never divides by zero. For
				// example, 150000 ms gives 2 minutes, and 1000 rows give 500 per minute.
				final long minutes = Math.max(1L, exportElapsedTimeMsec / TimeUnit.SECONDS.toMillis(divisorMinutes));
				final long recordsPerMinute = tableRecordCount / minutes;

				LOGGER.info("Database export [tableName=" + tableName + "][recordCount=" + tableRecordCount + "][elapsedTime(" + DateUtil.getElapsedTimeFormat() + ")=" + DateUtil.formatElapsedTime(exportElapsedTimeMsec) + "][recordsPerMinute=" + recordsPerMinute + ']');
			}
		}
		catch (final NotSerializableException e) {
			// obj is never assigned in this method, so the message always shows null for the
			// value.
			LOGGER.error("Unable to export database table " + tableName + " because column " + columnName + "'s value " + obj + " for record " + tableRecordCount + " is not serializable.", e);
			throw e;
		}
		catch (final IOException e) {
			throw new DbException("Error persisting the database table " + tableName + " to " + tableFile.getAbsolutePath(), e);
		}
		catch (final SQLException e) {
			throw new DbException("Error reading database table " + tableName, e);
		}
		finally {
			CloseUtil.closeObjectOutput(objectOutput);
			SQLUtil.closeResultSet(columnResultSet);
			SQLUtil.closeResultSet(tableRecordCountResultSet);
		}
		return tableDefinition;
	}

	private String getColumnDataMessage(final String columnName, final Object obj) {
		return "      " + columnName + '=' + obj;
	}

	private String getUnableToWriteColumnDataMsg(final String columnName) {
		return "Unable to write data for column " + columnName;
	}

	private static void createPropertiesFile(final Properties dbProperties, final File propertiesFile) throws DbException {
		if ((null != dbProperties) && (null != propertiesFile)) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(propertiesFile);
				dbProperties.store(fos, null);
			}
			catch (final IOException e) {
				final String msg = "IOException encountered attempting to create properties file " + propertiesFile.getPath();
				LOGGER.error(msg, e);
				throw new DbException(msg, e);
			}
			finally {
				CloseUtil.close(fos);
			}
		}
	}

	/**
	 * Indicates whether NUL (ASCII code zero) characters should be replaced when text values are exported from this database
	 *
	 * @return {@code true} when NUL (ASCII code zero) characters should be replaced when text values are exported from this database; {@code false} otherwise
	 */
	private boolean isReplacingNulCharactersInText() {
		return _isReplacingNulCharactersInText;
	}

	/**
	 * Sets whether NUL (ASCII code zero) characters should be replaced when text values are exported from a database
	 */
	private void setIsReplacingNulCharactersInText(final DbVendor dbVendor) {
		// The system property can only turn replacement off. It is then and-ed with the vendor
		// check, so replacement is on only when the vendor allows character zero in text and the
		// property is missing or "true".
		final String propertyValue = System.getProperty("SMU.webinfpltfm.dbms.is_replacing_nul_character");

		if (null != propertyValue) {
			_isReplacingNulCharactersInText = Boolean.parseBoolean(propertyValue);
		}
		_isReplacingNulCharactersInText = _isReplacingNulCharactersInText && (null != dbVendor) && dbVendor.allowsCharacterZeroInText();
	}
}
