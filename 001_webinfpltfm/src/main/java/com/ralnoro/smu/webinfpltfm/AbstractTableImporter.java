package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.smu.webinfpltfm.adapters.DataAdapterFactory;
import com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface;
import com.ralnoro.smu.webinfpltfm.i18n.RB;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;
import com.ralnoro.text.Message;
import com.ralnoro.util.UsageVersion;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

/**
 * This abstract class encapsulates the common behavior provided by operations required in order for objects that implement the
 * {@link TableImporterInterface} to function.
 * <p>
 * A subclass must implement the {@link #processTableRecords(Connection, ZipFile, ZipEntry, ImportSummary)} method.
 * </p>
 */
public abstract class AbstractTableImporter implements TableImporterInterface
{

    /** The logger for this class. */
    private static final Logger LOGGER = Logger.getLogger(AbstractTableImporter.class);

    /** The default maximum number of updates for a commit. */
    private static final int DEFAULT_MAX_NUM_UPDATES_FOR_COMMIT = 100;

    /** SQL statements to execute prior to executing any SQL INSERT statement for each table. */
    private final Map<String, List<String>> _tableName2PreInsertSQL = new HashMap<String, List<String>>(5);

    /** SQL statements to execute after executing any SQL INSERT statement for each table. */
    private final Map<String, List<String>> _tableName2PostInsertSQL = new HashMap<String, List<String>>(5);

    /** Column specifications for each table. */
    private final Map<String, Map<String, ColumnSpecificationInterface>> _tableName2ColumnSpecification = new HashMap<String, Map<String, ColumnSpecificationInterface>>(5);

    /** The data adapter factory. */
    private DataAdapterFactory _dataAdapterFactory;

    /** The data adapters. */
    private Map<String, DataAdapterInterface> _dataAdapters;

    /** The import profile. */
    private ImportProfile _importProfile;

    /** Indicates if it is using byte array util. */
    private boolean _isUsingByteArrayUtil;

    /** The byte array util. */
    private final ByteArrayUtil _byteArrayUtil = new ByteArrayUtil();

    /** Column names that have been deleted. */
    private final Set<String> _deletedColumnNames = new HashSet<String>(5);

    /**
     * The maximum number of updates (inserts) between commits or 0 for auto commit.
     */
    private int _maxNumUpdatesPerCommit;

    /**
     * The number of updates (inserts) until the next commit.
     */
    private int _numUpdatesUntilCommit;

    /**
     * Indicates if the database is Teradata.
     */
    private boolean _isTeradata;

    /**
     * Set whether this is auto commit in ObjectInputStream mode.
     * <br>
     * <b>Note:</b> This method is not implemented and has no effect.
     * 
     * @param isAutoCommit If <code>true</code>, then each record is committed, otherwise is not.
     */
    @Deprecated
    public void setIsAutoCommit(final boolean isAutoCommit)
    {
    }

    /**
     * Set the maximum number of updates (inserts) between commits or 0 for auto commit.
     * <p>
     * For Teradata, a value of 100 is used.
     * </p>
     * <p>
     * The default value is 0.
     * </p>
     * 
     * @param maxNumUpdatesPerCommit The maximum number of updates per commit.
     */
    public void setMaxNumUpdatesPerCommit(final int maxNumUpdatesPerCommit)
    {
        // Zero and negative values both mean commit after every update. For example, -5 is stored
        // as 0.
        _maxNumUpdatesPerCommit = (0 < maxNumUpdatesPerCommit ? maxNumUpdatesPerCommit : 0);
    }

    /**
     * Get the maximum number of row inserts between commits.
     * 
     * @return The record count or 0 if auto-commit should be used.
     */
    public long getMaxNumUpdatesPerCommit()
    {
        return _maxNumUpdatesPerCommit;
    }

    /**
     * For DB vendors that require it, insert statements need to be bracked by specific statements that turn identity insert on
     * and off.
     * 
     * @param tableDefinition The table to turn on inserts for
     * @param isOn Indicates if the Identity option is to be turned on or off.
     * @return true of identity insert has been set on or off.
     * @throws DbException An error occurred.
     */
    protected boolean setIdentityInsertOn(final TableDefinition tableDefinition, final boolean isOn) throws DbException
    {
        // The result is true only when an ON or OFF statement was actually executed. Without an
        // import profile, or for a non-identity table, nothing runs and false is returned.
        boolean wasSQLExecuted = false;
        if (null != _importProfile)
        {
            final String tableName = tableDefinition.getTableName();
            if (_importProfile.isIdentityTable(tableName))
            {
                Statement statement = null;
                try
                {
                    String sql = null;
                    final DbConfig dbConfig = _importProfile.getDbConfig();
                    final DbVendor dbVendor = dbConfig.getDatabaseVendor();
                    if (DbVendor.MSSQL == dbVendor)
                    {
                        // On SQL Server, this one table gets no identity SQL when the source
                        // schema is older than 6.0.0. The method then returns false, so
                        // processTable also skips the matching OFF call.
                        if (_importProfile.getSourceSchemaVersion().compareTo(WIPDbSchemaVersions.VERSION_6_0_0) < 0
                                && "SAS_JES_TASK_SASCODE".equalsIgnoreCase(tableDefinition.getTableName()))
                        {
                            if (LOGGER.isDebugEnabled())
                            {
                                LOGGER.debug("Ignoring Identity for SAS_JES_TASK_SASCODE");
                            }
                        }
                        else
                        {
                            sql = getAutoIncrementIdentitySQL(dbVendor, tableName, isOn);
                        }
                    }
                    // sql stays null for every vendor except SQL Server, so other vendors never
                    // execute anything here and the method returns false.
                    if (null != sql)
                    {
                        if (LOGGER.isDebugEnabled())
                        {
                            LOGGER.debug(sql);
                        }
                        // The statement runs on the import profile's connection, not on the
                        // connection passed to processTable.
                        statement = dbConfig.getConnection().createStatement();
                        statement.execute(sql);
                        wasSQLExecuted = true;
                    }
                }
                catch (final SQLException e)
                {
                    throw new DbException(e);
                }
                finally
                {
                    SQLUtil.closeStatement(statement);
                }
            }
        }
        return wasSQLExecuted;
    }

    /**
     * For DB vendors that require it, insert statements need to be bracked by specific statements that turn identity insert on
     * and off.
     * 
     * @param dbVendor The database vendor
     * @param tableName the table to SET
     * @param isOn is identity insert on or off
     * @return the sql to set identity insert on or off
     */
    private String getAutoIncrementIdentitySQL(final DbVendor dbVendor, final String tableName, final boolean isOn)
    {
        String sql = null;
        if (DbVendor.MSSQL == dbVendor)
        {
            final String state = isOn ? "ON" : "OFF";
            // The table name goes straight into the statement text.
            sql = "set IDENTITY_INSERT " + tableName + ' ' + state;
        }
        return sql;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.ralnoro.smu.webinfpltfm.TableImporterInterface#resetIdentityID(Connection, TableDefinition)
     */
    @Override
    public void resetIdentityID(final Connection connection, final TableDefinition targetTableDefinition) throws DbException
    {
        String sqlStr = null;
        final String tableName = targetTableDefinition.getTableName();
        // The import profile must already be set. Tables without a profile or without an identity
        // column are left untouched.
        final TableProfile tableProfile = getImportProfile().getTableProfile(tableName);
        if (null != tableProfile && tableProfile.hasIdentityColumn())
        {
            final ColumnDefinition columnDefinition = targetTableDefinition
                    .getColumnDefinition(getTargetColumnName(tableProfile.getColumnNameID(), targetTableDefinition));
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("resetIdentityID for table = " + tableName);
            }
            // Nothing to reset without a target identity column definition
            if (null == columnDefinition)
            {
                // The ID column may be deleted from the target schema or missing from it. Then
                // there is no column to query, so nothing is reset.
                return;
            }
            final DbVendor dbVendor = _importProfile.getDbConfig().getDatabaseVendor();

            // Get the current maximum id
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT MAX(");
            sb.append(columnDefinition.getColumnName());
            sb.append(") FROM ");
            sb.append(tableName);
            sqlStr = sb.toString();

            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("Find maxID sql= " + sqlStr + " for table = " + tableName);
            }
            Statement statement = null;
            // -1 marks "no row returned". An empty table gives MAX() = NULL, which getLong reports
            // as 0. In that case the reset still proceeds with maxID 0.
            long maxID = -1;
            try
            {
                statement = connection.createStatement();
                if (statement.execute(sqlStr))
                {
                    final ResultSet resultSet = statement.getResultSet();
                    if (resultSet.next())
                    {
                        maxID = resultSet.getLong(1);
                    }
                    SQLUtil.closeResultSet(resultSet);
                }
                if (-1 == maxID)
                {
                    return;
                }
                else
                {
                    if (LOGGER.isDebugEnabled())
                    {
                        LOGGER.debug("maxID=" + maxID + " for table = " + tableName);
                    }

                    long currentSeq = -1;
                    // Reading nextval advances the Oracle sequence, so currentSeq is the value
                    // after this call, not the last value used. The steps below are built from it.
                    if (dbVendor.equals(DbVendor.ORACLE))
                    {
                        sb.setLength(0);
                        sb.append("SELECT ");
                        sb.append(tableProfile.getSequenceNameForDbVendor(dbVendor));
                        sb.append(".nextval from dual");
                        sqlStr = sb.toString();

                        if (statement.execute(sqlStr))
                        {
                            final ResultSet resultSet = statement.getResultSet();
                            if (resultSet.next())
                            {
                                currentSeq = resultSet.getLong(1);
                            }
                            SQLUtil.closeResultSet(resultSet);
                        }
                        if (LOGGER.isDebugEnabled())
                        {
                            LOGGER.debug("currentSeq=" + currentSeq + " for table = " + tableName);
                        }
                    }

                    final List<String> sqlList = new ArrayList<String>();
                    sb = new StringBuilder();
                    switch (dbVendor)
                    {
                        case DB2:
                            sb.append("ALTER TABLE ");
                            sb.append(targetTableDefinition.getTableName());
                            sb.append(" ALTER COLUMN ");
                            sb.append(columnDefinition.getColumnName());
                            sb.append(" RESTART WITH ");
                            // DB2 restarts at the next free value. For example, maxID 200 makes
                            // the next generated ID 201.
                            sb.append(String.valueOf(maxID + 1));
                            sqlList.add(sb.toString());
                            break;
                        case MSSQL:
                            sb.append("dbcc checkident (");
                            sb.append(targetTableDefinition.getTableName());
                            sb.append(", reseed, ");
                            // The reseed value is maxID itself. For a table that holds rows, SQL
                            // Server issues reseed value plus increment next, so 200 leads to 201.
                            sb.append(String.valueOf(maxID));
                            sb.append(')');
                            sqlList.add(sb.toString());
                            break;
                        case MYSQL:
                            sb.append("ALTER TABLE ");
                            sb.append(targetTableDefinition.getTableName());
                            sb.append(" auto_increment=");
                            // The auto_increment value is set to maxID, for example 200.
                            sb.append(maxID);
                            sqlList.add(sb.toString());
                            break;
                        case ORACLE:
                            // Oracle has no reset-to-value for sequences, and INCREMENT BY 0 is
                            // not allowed, so the sequence is walked back to 1 in a negative step
                            // and then pushed forward by maxID. For currentSeq=51 and maxID=200:
                            // INCREMENT BY -50, nextval gives 1, INCREMENT BY 200, nextval gives
                            // 201, then INCREMENT BY 1. When currentSeq is 1 the walk-back is
                            // skipped and the single step still lands on maxID+1.
                            if (currentSeq > 1)
                            {
                                sb.append("ALTER SEQUENCE ");
                                sb.append(tableProfile.getSequenceNameForDbVendor(dbVendor));
                                sb.append(" INCREMENT BY -");
                                sb.append(String.valueOf(currentSeq - 1));
                                sqlList.add(sb.toString());
                                sb.setLength(0);
                                sb.append("SELECT ");
                                sb.append(tableProfile.getSequenceNameForDbVendor(dbVendor));
                                sb.append(".nextval from dual");
                                sqlList.add(sb.toString());
                                sb.setLength(0);
                            }
                            sb.append("ALTER SEQUENCE ");
                            sb.append(tableProfile.getSequenceNameForDbVendor(dbVendor));
                            sb.append(" INCREMENT BY ");
                            sb.append(String.valueOf(maxID));
                            sqlList.add(sb.toString());
                            sb.setLength(0);

                            sb.append("SELECT ");
                            sb.append(tableProfile.getSequenceNameForDbVendor(dbVendor));
                            sb.append(".nextval from dual");
                            sqlList.add(sb.toString());
                            sb.setLength(0);

                            sb.append("ALTER SEQUENCE ");
                            sb.append(tableProfile.getSequenceNameForDbVendor(dbVendor));
                            sb.append(" INCREMENT BY 1");
                            sqlList.add(sb.toString());
                            break;
                        case POSTGRES:
                            final String sequenceName = tableProfile.getSequenceNameForDbVendor(dbVendor);
                            // Without a configured sequence name, the PostgreSQL serial naming
                            // <table>_<column>_seq is built from the profile's actual table name
                            // and ID column.
                            if (null == sequenceName)
                            {
                                sb.append("SELECT setval('");
                                sb.append(tableProfile.getActualName());
                                sb.append('_');
                                sb.append(tableProfile.getColumnNameID());
                                sb.append("_seq', ");
                                // setval marks the value as already used, so the next nextval
                                // returns maxID+1. For example, 200 leads to 201.
                                sb.append(String.valueOf(maxID));
                                sb.append(')');
                            }
                            else
                            {
                                sb.append("SELECT setval('");
                                sb.append(sequenceName);
                                sb.append("', ");
                                sb.append(String.valueOf(maxID));
                                sb.append(')');
                            }
                            sqlList.add(sb.toString());
                            break;
                        default:
                            // ignore
                            break;
                    }
                    if (!sqlList.isEmpty())
                    {
                        // The statements run in list order on one Statement. Order matters for
                        // Oracle: each INCREMENT BY must take effect before the nextval that
                        // follows it.
                        for (final String sql : sqlList)
                        {
                            if (LOGGER.isDebugEnabled())
                            {
                                LOGGER.debug("Execute SQL to reset auto incrementing identity ID: " + sql);
                            }

                            statement.execute(sql);
                        }
                    }
                }
            }
            catch (final SQLException e)
            {
                // The SQLException is logged and rethrown with the target table name attached.
                throw newSQLDbExceptionForTable(e, targetTableDefinition.getTableName());
            }
            finally
            {
                SQLUtil.closeStatement(statement);
            }
        }
    }

    /**
     * Process the table by calling {@link #processTableRecords(Connection, ZipFile, ZipEntry, ImportSummary)} with identity
     * insert turned on, then reset the identity ID and commit if any records were inserted.
     * 
     * @see com.ralnoro.smu.webinfpltfm.TableImporterInterface#processTable(java.sql.Connection, java.util.zip.ZipFile,
     *      java.util.zip.ZipEntry, com.ralnoro.smu.webinfpltfm.ImportSummary)
     */
    @Override
    public long processTable(final Connection connection, final ZipFile zipFile, final ZipEntry zipEntry, final ImportSummary importSummary) throws DbException
    {
        long numInsertedRows = 0;
        ObjectInputStream objectInput = null;
        try
        {
            objectInput = newObjectInputStream(zipFile, zipEntry);
            final TableDefinition tableDefinition = getTableDefinition(objectInput, true); // Do not recycle since
            // processTableRecords will read it
            CloseUtil.closeObjectInput(objectInput);
            // Nulling the reference keeps the outer finally from closing the stream a second time.
            // processTableRecords opens its own stream on the same entry.
            objectInput = null;

            boolean isAutoIncrementIdentity = false;
            final ImportProfile importProfile = getImportProfile();
            final String srcTableName = tableDefinition.getTableName();
            final TableDefinition targetTableDefinition = importProfile.getTableDefinition(srcTableName);

            try
            {
                final long startTimeMsec = System.currentTimeMillis();
                // Identity insert must be on before any record is inserted. The returned flag
                // decides whether the finally block turns it off again.
                isAutoIncrementIdentity = setIdentityInsertOn(targetTableDefinition, true);

                numInsertedRows = processTableRecords(connection, zipFile, zipEntry, importSummary);
                // Reset the identity Id (if needed)
                if (0 < numInsertedRows)
                {
                    resetIdentityID(connection, targetTableDefinition);
                    commit();
                }
                if (LOGGER.isInfoEnabled())
                {
                    final long elapsedTimeMsec = System.currentTimeMillis() - startTimeMsec;
                    final long seconds = 60;
                    // Elapsed milliseconds are turned into whole minutes with integer division.
                    // Math.max keeps short runs from dividing by zero. For example, 5000 rows in
                    // 90000 ms give 90000/60000 = 1, so 5000 per minute. A 30-second run also
                    // divides by 1 and reports the raw row count.
                    final long recordsPerMinute = numInsertedRows / Math.max(1, elapsedTimeMsec / TimeUnit.SECONDS.toMillis(seconds));
                    LOGGER.info("Database table" + " [name=" + srcTableName + "]" + "[recordCount=" + numInsertedRows + "]" + "[elapsedTime("
                            + DateUtil.getElapsedTimeFormat() + ")=" + DateUtil.formatElapsedTime(elapsedTimeMsec) + "]" + "[recordsPerMinute="
                            + recordsPerMinute + "]");
                }
            }
            finally
            {
                // Identity insert is turned off only if it was turned on, even when
                // processTableRecords throws. SQL Server allows IDENTITY_INSERT ON for only one
                // table per session, so leaving it on would block the next identity table.
                if (isAutoIncrementIdentity)
                {
                    setIdentityInsertOn(targetTableDefinition, false);
                }
            }

        }
        finally
        {
            CloseUtil.closeObjectInput(objectInput);
        }
        return numInsertedRows;
    }

    /**
     * Process the database table records.
     * 
     * @param connection The database connection.
     * @param zipFile The ZIP file from which the table records are read.
     * @param zipEntry The zip entry in zipFile for the database table.
     * @param importSummary The import summary.
     * @return The number of database records that were processed.
     * @throws DbException An error occurred.
     */
    @Override
    public abstract long processTableRecords(final Connection connection, final ZipFile zipFile, final ZipEntry zipEntry, final ImportSummary importSummary)
            throws DbException;

    /**
     * Set the SQL statements to execute prior to any attempt to insert data into the specified database table.
     * <p>
     * This API is not intended to replace the {@link #processTable(java.sql.Connection, java.util.zip.ZipFile, java.util.zip.ZipEntry, ImportSummary)}
     * API for performing any SQL Data Definition or Data Manipulation Language commands. For these operations, you should
     * override the {@link #processTable(java.sql.Connection, java.util.zip.ZipFile, java.util.zip.ZipEntry, ImportSummary)} API.
     * </p>
     * 
     * @param tableName The name of the database table.
     * @param preInsertSQL The SQL statements to execute prior to any attempt to insert data into the specified database table.
     * @see #getPreInsertSQL(String)
     */
    public void setPreInsertSQL(final String tableName, final List<String> preInsertSQL)
    {
        if (null != tableName)
        {
            List<String> list = preInsertSQL;
            if (null == preInsertSQL)
            {
                list = Collections.emptyList();
            }
            // Keys are upper-cased with Locale.US so lookups ignore case and do not depend on the
            // default locale. A null table name is ignored. A null list is stored as an empty
            // list.
            _tableName2PreInsertSQL.put(tableName.toUpperCase(Locale.US), list);
        }
    }

    /**
     * Set the SQL statements to execute after the data has been inserted into the specified database table.
     * <p>
     * This API is not intended to replace the {@link #processTable(java.sql.Connection, java.util.zip.ZipFile, java.util.zip.ZipEntry, ImportSummary)}
     * API for performing any SQL Data Definition or Data Manipulation Language commands. For these operations, you should
     * override the {@link #processTable(java.sql.Connection, java.util.zip.ZipFile, java.util.zip.ZipEntry, ImportSummary)} API.
     * </p>
     * 
     * @param tableName The name of the database table.
     * @param postInsertSQL The post-insert SQL statements.
     * @see #getPostInsertSQL(String)
     */
    public void setPostInsertSQL(final String tableName, final List<String> postInsertSQL)
    {
        if (null != tableName)
        {
            // The same rules as setPreInsertSQL apply: upper-cased key, null table name ignored,
            // null list stored as empty.
            final List<String> list = (null == postInsertSQL ? Collections.<String> emptyList() : postInsertSQL);
            _tableName2PostInsertSQL.put(tableName.toUpperCase(Locale.US), list);
        }
    }

    /**
     * Get the SQL statements to execute prior to any attempt to insert data into the specified database table.
     * 
     * @param tableName The name of the database table.
     * @return The pre-insert SQL statements. Never <code>null</code>.
     * @see #setPreInsertSQL(String, List)
     */
    public List<String> getPreInsertSQL(final String tableName)
    {
        // tableName must not be null. Unknown tables get an empty list, never null.
        List<String> list = _tableName2PreInsertSQL.get(tableName.toUpperCase(Locale.US));
        if (null == list)
        {
            list = Collections.emptyList();
        }
        return list;
    }

    /**
     * Get the SQL statements to execute after the data has been inserted into the specified database table.
     * 
     * @param tableName The name of the database table.
     * @return The post-insert SQL statements. Never <code>null</code>.
     * @see #setPostInsertSQL(String, List)
     */
    public List<String> getPostInsertSQL(final String tableName)
    {
        // tableName must not be null. Unknown tables get an empty list, never null.
        List<String> list = _tableName2PostInsertSQL.get(tableName.toUpperCase(Locale.US));
        if (null == list)
        {
            list = Collections.emptyList();
        }
        return list;
    }

    /**
     * Add a column specification for the specified column in the specified database table.
     * 
     * @param tableName The name of the database table.
     * @param columnName The column name.
     * @param columnSpecification The column specification.
     */
    public void addColumnSpecification(final String tableName, final String columnName, final ColumnSpecificationInterface columnSpecification)
    {
        if (null != tableName && null != columnName)
        {
            final String tableNameUpCase = tableName.toUpperCase(Locale.US);
            Map<String, ColumnSpecificationInterface> columnName2ColumnSpecificationMap = _tableName2ColumnSpecification.get(tableNameUpCase);
            if (null == columnName2ColumnSpecificationMap)
            {
                columnName2ColumnSpecificationMap = new HashMap<String, ColumnSpecificationInterface>(1);
                _tableName2ColumnSpecification.put(tableNameUpCase, columnName2ColumnSpecificationMap);
            }
            // Column keys are upper-cased like table keys. A second add for the same column
            // replaces the first.
            columnName2ColumnSpecificationMap.put(columnName.toUpperCase(Locale.US), columnSpecification);
        }
    }

    /**
     * Remove a column specification for the specified column in the specified database table.
     * 
     * @param tableName The name of the database table.
     * @param columnName The column name.
     * @param columnSpecification The column specification to remove.
     * @see #addColumnSpecification(String, String, ColumnSpecificationInterface)
     */
    public void removeColumnSpecification(final String tableName, final String columnName, final ColumnSpecificationInterface columnSpecification)
    {
        if (null != tableName && null != columnName)
        {
            final String tableNameUpCase = tableName.toUpperCase(Locale.US);
            final Map<String, ColumnSpecificationInterface> columnName2ColumnSpecificationMap = _tableName2ColumnSpecification.get(tableNameUpCase);
            if (null != columnName2ColumnSpecificationMap)
            {
                // The given specification is not compared. Any entry registered for the column is
                // removed.
                columnName2ColumnSpecificationMap.remove(columnName.toUpperCase(Locale.US));
            }
        }
    }

    /**
     * Get the column specification for the specified column in the specified database table.
     * 
     * @param tableName The name of the database table.
     * @param columnName The column name.
     * @return The column specification. Never <code>null</code>.
     */
    public ColumnSpecificationInterface getColumnSpecification(final String tableName, final String columnName)
    {
        ColumnSpecificationInterface columnSpecification = null;
        if (null != tableName && null != columnName)
        {
            final String tableNameUpCase = tableName.toUpperCase(Locale.US);
            final Map<String, ColumnSpecificationInterface> columnName2ColumnSpecificationMap = _tableName2ColumnSpecification.get(tableNameUpCase);
            if (null != columnName2ColumnSpecificationMap)
            {
                columnSpecification = columnName2ColumnSpecificationMap.get(columnName.toUpperCase(Locale.US));
            }
        }
        if (null == columnSpecification)
        {
            // The default is created per call and not stored, so a later add for this column is
            // not shadowed.
            columnSpecification = new ColumnSpecification();
        }
        return columnSpecification;
    }

    /**
     * Read the data of the specified column from an ObjectInput.
     * 
     * @param columnDefinition The column definition.
     * @param objectInput The ObjectInput providing the input data.
     * @return The column data.
     * @throws DbException An error occurred.
     * @deprecated Use {@link #readColumnDataFromObjectInput(ColumnDefinition, ObjectInputStream)} instead.
     */
    @Deprecated
    protected Object readColumnDataFromObjectInput(final ColumnDefinition columnDefinition, final ObjectInput objectInput) throws DbException
    {
        Object data = null;
        // An ObjectInput that is really an ObjectInputStream is routed to the newer overload. That
        // overload reads through the profile's reader instead of plain readObject.
        final ObjectInputStream objectInputStream = getObjectInputStream(objectInput);
        if (null == objectInputStream)
        {
            final int sqlDataType = columnDefinition.getDataType();
            // This is the same LOB rule as the ObjectInputStream overload below. It applies only
            // when the input is not an ObjectInputStream.
            if ((Types.BLOB == sqlDataType || Types.CLOB == sqlDataType) && _isUsingByteArrayUtil)
            {
                data = _byteArrayUtil.readBytes(objectInput);
            }
            else
            {
                try
                {
                    data = objectInput.readObject();
                }
                catch (final IOException e)
                {
                    throw newIODbException(e);
                }
                catch (final ClassNotFoundException e)
                {
                    throw newCNFDbException(e);
                }
            }
        }
        else
        {
            data = readColumnDataFromObjectInput(columnDefinition, objectInputStream);
        }
        return data;
    }

    /**
     * Read the data of the specified column from an ObjectInputStream.
     * 
     * @param columnDefinition The column definition.
     * @param objectInputStream The ObjectInputStream providing the input data.
     * @return The column data.
     * @throws DbException An error occurred.
     */
    protected Object readColumnDataFromObjectInput(final ColumnDefinition columnDefinition, final ObjectInputStream objectInputStream) throws DbException
    {
        Object data = null;
        final int sqlDataType = columnDefinition.getDataType();
        if ((Types.BLOB == sqlDataType || Types.CLOB == sqlDataType) && _isUsingByteArrayUtil)
        {
            data = _byteArrayUtil.readBytes(objectInputStream);
        }
        else
        {
            try
            {
                // The import profile must be set before any column data is read.
                final ObjectReaderWriterInterface reader = _importProfile.getObjectInputStreamReader();
                data = reader.readObject(objectInputStream);
            }
            catch (final IOException e)
            {
                throw newIODbException(e);
            }
            catch (final ClassNotFoundException e)
            {
                throw newCNFDbException(e);
            }
        }
        return data;
    }

    /**
     * Get the byte array util.
     * 
     * @return The byte array util.
     */
    protected ByteArrayUtil getByteArrayUtil()
    {
        return _byteArrayUtil;
    }

    /**
     * Get the table definition from an ObjectInput.
     * 
     * @param objectInput The ObjectInput providing the input data.
     * @return The table definition.
     * @throws DbException An error occurred.
     * @see #getTableDefinition(ObjectInputStream, boolean)
     */
    protected TableDefinition getTableDefinition(final ObjectInput objectInput) throws DbException
    {
        return getTableDefinition(objectInput, true);
    }

    /**
     * Get the table definition from an ObjectInput.
     * 
     * @param objectInput The ObjectInput providing the input data.
     * @param isLog If <code>true</code>, then the table definition is logged.
     * @return The table definition.
     * @throws DbException An error occurred.
     * @deprecated Use {@link #getTableDefinition(ObjectInputStream, boolean)} instead.
     */
    @Deprecated
    protected TableDefinition getTableDefinition(final ObjectInput objectInput, final boolean isLog) throws DbException
    {
        TableDefinition tableDefinition = null;
        // A null result means a plain ObjectInput, which is read with readObject. A real
        // ObjectInputStream goes through the profile's reader.
        final ObjectInputStream objectInputStream = getObjectInputStream(objectInput);
        if (null == objectInputStream)
        {
            try
            {
                tableDefinition = (TableDefinition) objectInput.readObject();
                if (isLog)
                {
                    logTableDefinition(tableDefinition);
                }
            }
            catch (final IOException e)
            {
                throw newIODbException(e);
            }
            catch (final ClassNotFoundException e)
            {
                throw newCNFDbException(e);
            }
        }
        else
        {
            tableDefinition = getTableDefinition(objectInputStream, isLog);
        }
        return tableDefinition;
    }

    /**
     * Get the table definition from an ObjectInputStream.
     * 
     * @param objectInputStream The ObjectInputStream providing the input data.
     * @param isLog If <code>true</code>, then the table definition is logged.
     * @return The table definition.
     * @throws DbException An error occurred.
     */
    protected TableDefinition getTableDefinition(final ObjectInputStream objectInputStream, final boolean isLog) throws DbException
    {
        TableDefinition tableDefinition = null;
        try
        {
            final ObjectReaderWriterInterface reader = _importProfile.getObjectInputStreamReader();
            tableDefinition = (TableDefinition) reader.readObject(objectInputStream);
            if (isLog)
            {
                logTableDefinition(tableDefinition);
            }
        }
        catch (final IOException e)
        {
            throw newIODbException(e);
        }
        catch (final ClassNotFoundException e)
        {
            throw newCNFDbException(e);
        }
        return tableDefinition;
    }

    /**
     * Close the specified ObjectInput.
     * 
     * @param objectInput The ObjectInput to close or <code>null</code>.
     * @deprecated Use {@link CloseUtil#closeObjectInput(ObjectInput)} instead.
     */
    @Deprecated
    protected void closeObjectInput(final ObjectInput objectInput)
    {
        CloseUtil.closeObjectInput(objectInput);
    }

    /**
     * Close all objects in the collection that support the Closeable interface and remove those objects from the closeables
     * collection.
     * 
     * @param closeables The objects to be closed.
     */
    protected void closeCloseables(final Collection<Closeable> closeables)
    {
        final Iterator<Closeable> iter = closeables.iterator();
        while (iter.hasNext())
        {
            CloseUtil.close(iter.next());
            // Every element is removed after it is closed, so the collection is empty on return.
            // The collection's iterator must support remove().
            iter.remove();
        }
    }

    /**
     * Close the specified result set.
     * 
     * @param resultSet The result set to close or null.
     * @deprecated Use {@link SQLUtil#closeResultSet(ResultSet)} instead.
     */
    @Deprecated
    protected void closeResultSet(final ResultSet resultSet)
    {
        SQLUtil.closeResultSet(resultSet);
    }

    /**
     * Close the specified statement.
     * 
     * @param statement The statement to close or null.
     * @deprecated Use {@link SQLUtil#closeStatement(Statement)} instead.
     */
    @Deprecated
    protected void closeStatement(final Statement statement)
    {
        SQLUtil.closeStatement(statement);
    }

    /**
     * Create an ObjectInput to read objects from the specified ZIP file entry.
     * 
     * @param zipFile The ZIP file to use.
     * @param zipEntry The ZIP entry to read.
     * @return The ObjectInput to read the specified ZIP entry.
     * @throws DbException An error occurred.
     * @deprecated Use the {@link #newObjectInputStream(ZipFile, ZipEntry)} method instead.
     */
    @Deprecated
    protected ObjectInput newObjectInput(final ZipFile zipFile, final ZipEntry zipEntry) throws DbException
    {
        return newObjectInputStream(zipFile, zipEntry);
    }

    /**
     * Create an ObjectInputStream to read objects from the specified ZIP file entry.
     * 
     * @param zipFile The ZIP file to use.
     * @param zipEntry The ZIP entry to read.
     * @return The ObjectInputStream to read the specified ZIP entry.
     * @throws DbException An error occurred.
     */
    protected ObjectInputStream newObjectInputStream(final ZipFile zipFile, final ZipEntry zipEntry) throws DbException
    {
        ObjectInputStream objectInput = null;
        try
        {
            // The ObjectInputStream constructor reads the stream header at once. A truncated or
            // non-serialized ZIP entry therefore fails here, and the entry and file names are
            // added to the message.
            objectInput = new ObjectInputStream(new BufferedInputStream(zipFile.getInputStream(zipEntry)));
        }
        catch (final IOException e)
        {
            throw new DbException("Error creating object input stream to read " + zipEntry.getName() + " from " + zipFile.getName(), e);
        }

        return objectInput;
    }

    /**
     * Execute a prepared SQL update statement with a row count result.
     * 
     * @param preparedStatement The prepared statement to execute.
     * @param tableDefinition The database table being updated.
     * @return The row count.
     * @throws DbException An error occurred.
     */
    protected int executeUpdate(final PreparedStatement preparedStatement, final TableDefinition tableDefinition) throws DbException
    {
        int numRows = 0;
        final String tableName = tableDefinition.getTableName();
        try
        {
            numRows = preparedStatement.executeUpdate();
            // Updates that affect no rows do not count toward the commit interval.
            if (0 < numRows)
            {
                logTableRecordInsertion(tableName, numRows);
                commitRecords();
            }
        }
        catch (final SQLException e)
        {
            throw newSQLDbExceptionForTable(e, tableName);
        }
        return numRows;
    }

    /**
     * Execute a prepared SQL update statement with a row count result.
     * 
     * @param preparedStatement The prepared statement to execute.
     * @param tableName The name of the table being updated.
     * @return The row count.
     * @throws DbException An error occurred.
     */
    @Deprecated
    protected int executeUpdate(final PreparedStatement preparedStatement, final String tableName) throws DbException
    {
        int numRows = 0;
        try
        {
            numRows = preparedStatement.executeUpdate();
            if (0 < numRows)
            {
                logTableRecordInsertion(tableName, numRows);
                commitRecords();
            }
        }
        catch (final SQLException e)
        {
            throw newSQLDbExceptionForTable(e, tableName);
        }
        return numRows;
    }

    /**
     * Execute a prepared SQL update as a batch command.
     * 
     * @param preparedStatement The prepared statement to execute as a batch command.
     * @param tableName The name of the table being updated.
     * @return The row count for the update.
     * @throws DbException An error occurred.
     * @see #executeUpdate(PreparedStatement, String)
     */
    protected int executeBatchUpdate(final PreparedStatement preparedStatement, final String tableName) throws DbException
    {
        int numRows = 0;
        try
        {
            final int[] updateCounts = preparedStatement.executeBatch();
            numRows = processUpdateCounts(updateCounts);
            // A batch that inserts rows counts as one update toward the commit interval, however
            // many rows it held.
            if (0 < numRows)
            {
                logTableRecordInsertion(tableName, numRows);
                commitRecords();
            }
        }
        catch (final BatchUpdateException e)
        {
            // The counts are read only so that failed entries get logged. The rollback then
            // discards everything since the last commit, which can include earlier batches still
            // waiting in a partial commit interval.
            processUpdateCounts(e.getUpdateCounts());
            rollback();
            throw newSQLDbExceptionForTable(e, tableName);
        }
        catch (final SQLException e)
        {
            throw newSQLDbExceptionForTable(e, tableName);
        }
        return numRows;
    }

    /**
     * Process the update counts.
     * 
     * @param updateCounts The update counts to process.
     * @return The row count for the update.
     */
    private int processUpdateCounts(final int[] updateCounts)
    {
        int numRows = 0;
        final int numItems = updateCounts.length;
        int i = 0;
        while (i < numItems)
        {
            // The post-increment makes i the 1-based position of the entry being checked. Counts
            // {1, -3, 1} return 2 and log "batch command 2 failed". SUCCESS_NO_INFO (-2) is
            // neither counted nor logged.
            final int updatedRows = updateCounts[i++];
            if (0 <= updatedRows)
            {
                numRows += updatedRows;
            }
            else if (Statement.EXECUTE_FAILED == updatedRows)
            {
                LOGGER.error("Execution of batch command " + i + " failed.");
            }
        }
        return numRows;
    }

    /**
     * Commit the inserted records.
     * 
     * @return <code>true</code> if commit was successful or <code>false</code> if no commit made.
     * @throws DbException An error occurred (for example, an invalid connection) or no commit was made.
     */
    protected boolean commitRecords() throws DbException
    {
        boolean hasCommitted = false;
        // A value of 0 commits on every call. Otherwise the counter is decremented first. It
        // starts at 0, so the first call commits at once. After that, commit() resets it to the
        // maximum. With a maximum of 100, every 100th later call commits. Each call counts one
        // executeUpdate or one batch, not one row.
        if (0 == _maxNumUpdatesPerCommit || --_numUpdatesUntilCommit <= 0)
        {
            hasCommitted = commit();
        }
        return hasCommitted;
    }

    /**
     * Commit the inserted records.
     * 
     * @return <code>true</code> if commit was successful or <code>false</code> if no commit made.
     * @throws DbException An error occurred (for example, an invalid connection) or no commit was made.
     */
    protected boolean commit() throws DbException
    {
        boolean hasCommitted = false;
        try
        {
            // The commit uses the import profile's connection. Statements run on a different
            // connection are not committed by this call.
            _importProfile.getDbConfig().getConnection().commit();
            hasCommitted = true;
            if (LOGGER.isTraceEnabled())
            {
                LOGGER.trace("Commit");
            }
            if (0 < _maxNumUpdatesPerCommit)
            {
                // The countdown restarts only in batched mode. In auto-commit mode (0) the counter
                // is never used.
                _numUpdatesUntilCommit = _maxNumUpdatesPerCommit;
            }
        }
        catch (final SQLException e)
        {
            throw newSQLDbException(e);
        }
        return hasCommitted;
    }

    /**
     * Rollback the inserted records.
     * 
     * @throws DbException An error occurred (for example, an invalid connection).
     */
    protected void rollback() throws DbException
    {
        try
        {
            // The rollback applies to the import profile's connection only.
            _importProfile.getDbConfig().getConnection().rollback();
        }
        catch (final SQLException e)
        {
            throw newSQLDbException(e);
        }
    }

    /**
     * Create a DbException for class not found.
     * 
     * @param e The exception to build a message from.
     * @return The DbException instance.
     */
    protected DbException newCNFDbException(final ClassNotFoundException e)
    {
        return new DbException("An unexpected object was read.", e);
    }

    /**
     * Create a DbException for IOException.
     * 
     * @param e The exception to build a message from.
     * @return The DbException instance.
     */
    protected DbException newIODbException(final IOException e)
    {
        return new DbException("An IOException was encountered.", e);
    }

    /**
     * Create a DbException for SQLException.
     * 
     * @param exception The exception to build a message from.
     * @return The DbException instance.
     */
    protected DbException newSQLDbException(final SQLException exception)
    {
        return newSQLDbExceptionForTable(exception, null);
    }

    /**
     * Create a DbException for SQLException.
     * 
     * @param exception The exception to build a message from.
     * @param tableName The name of the database table being processed or <code>null</code>.
     * @return The DbException instance.
     */
    protected DbException newSQLDbExceptionForTable(final SQLException exception, final String tableName)
    {
        final StringBuilder sb = new StringBuilder(128);
        sb.append("SQLException[Error code=");
        sb.append(exception.getErrorCode());
        sb.append("][SQLState=");
        sb.append(exception.getSQLState());
        sb.append(']');
        // Without a table name the message ends after the SQLState.
        if (null != tableName)
        {
            sb.append(" processing table ");
            sb.append(tableName);
        }
        final String msg = sb.toString();
        // Every SQL failure built here is logged at error level before it is returned, whether or
        // not the caller throws it.
        LOGGER.error(msg, exception);
        return new DbException(msg, exception);
    }

    /**
     * Create a DbException for a SQLException and its associated column definition.
     * 
     * @param exception The exception to build a message from.
     * @param columnDefinition The column definition to build a message from.
     * @param data The column data.
     * @return The DbException instance.
     * 
     */
    protected DbException newColumnSQLDbException(final SQLException exception, final ColumnDefinition columnDefinition, final Object data)
    {
        final StringBuilder sb = new StringBuilder(64);
        sb.append("SQLException[Error code=" + exception.getErrorCode() + "][SQLState=" + exception.getSQLState() + ']');
        if (null != columnDefinition)
        {
            sb.append("[table=");
            sb.append(columnDefinition.getTableName());
            sb.append("][column=");
            sb.append(columnDefinition.getColumnName());
            sb.append("][data=");
            sb.append(data);
            sb.append(']');
        }
        final String msg = sb.toString();
        LOGGER.error(msg, exception);
        return new DbException(msg, exception);
    }

    /**
     * Create a DbException for an Exception and its associated column definition.
     * 
     * @param exception The exception to build a message from.
     * @param columnDefinition The column definition to build a message from.
     * @param data The column data.
     * @return The DbException instance.
     * 
     */
    protected DbException newColumnDbException(final Exception exception, final ColumnDefinition columnDefinition, final Object data)
    {
        final StringBuilder sb = new StringBuilder(64);
        sb.append("Unable to set prepared statement parameter. ");
        if (null != columnDefinition)
        {
            sb.append("[table=");
            sb.append(columnDefinition.getTableName());
            sb.append("][column=");
            sb.append(columnDefinition.getColumnName());
            sb.append("][data=");
            sb.append(data);
            sb.append(']');
        }
        final String msg = sb.toString();
        LOGGER.error(msg, exception);
        return new DbException(msg, exception);
    }

    /**
     * Log the specified table definition info.
     * 
     * @param tableDefinition The definition of the current table.
     */
    protected void logTableDefinition(final TableDefinition tableDefinition)
    {
        final String tableName = tableDefinition.getTableName();

        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("TableImporter[class=" + getClass().getName() + "][table=" + tableName + ']');
        }
        if (LOGGER.isInfoEnabled())
        {
            // The message text comes from the resource bundle key with the table name and record
            // count as arguments.
            LOGGER.info(Message.format(RB.getResources(), "Table.recordCount.fmt.txt", tableName, tableDefinition.getRecordCount()));
        }
    }

    /**
     * Log the insertion of a record.
     * 
     * @param rowIndex The record count that has been inserted into the database.
     */
    protected void logRecordInsertion(final int rowIndex)
    {
        if (LOGGER.isTraceEnabled())
        {
            LOGGER.trace("         Inserted record " + rowIndex);
        }
    }

    /**
     * Log the insertion of a record into a table.
     * 
     * @param tableName The name of the table.
     * @param numRecords The number of records inserted.
     */
    protected void logTableRecordInsertion(final String tableName, final int numRecords)
    {
        if (LOGGER.isTraceEnabled())
        {
            if (1 == numRecords)
            {
                LOGGER.trace("         Inserted record into table " + tableName);
            }
            else
            {
                LOGGER.trace("         Inserted " + numRecords + " records into table " + tableName);
            }
        }
    }

    /**
     * Log the specified insertion record count.
     * 
     * @param insertedRecordCount The number of inserted records.
     */
    protected void logRecordInsertionCount(final int insertedRecordCount)
    {
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("   Inserted record count: " + insertedRecordCount);
        }
    }

    /**
     * Log the position of the current data record.
     * 
     * @param rowIndex The record count in the table being processed. The initial value is 1.
     */
    protected void logRecord(final int rowIndex)
    {
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("   Record: " + rowIndex);
        }
    }

    /**
     * Validate that this TableImporterInterface implementation is used only with its supported database table.
     * 
     * @param supportedTableName The database table name supported by the importer.
     * @param tableName The database table being imported.
     * @throws DbException The importer is not configured for the database table.
     */
    protected void verifyImporterSupportsTable(final String supportedTableName, final String tableName) throws DbException
    {
        // The table name is compared ignoring case.
        if (!supportedTableName.equalsIgnoreCase(tableName))
        {
            throw new DbException("The " + getClass().getName() + " can not be used to process data " + "from the '" + tableName + "' table.");
        }
    }

    /**
     * Log the name of the current data column and data.
     * 
     * @param columnName The name of the current data column or <code>null</code>.
     * @param data The column data or <code>null</code>.
     */
    protected void logData(final String columnName, final Object data)
    {
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("      " + columnName + '=' + data);
        }
    }

    /**
     * Get the import profile, which is used to determine how the operation is to be performed.
     * 
     * @return The import profile, which indicates how the operation is to be performed.
     */
    @Override
    public ImportProfile getImportProfile()
    {
        return _importProfile;
    }

    /**
     * Set the import profile, which is used to determine how the operation is to be performed.
     * 
     * @param importProfile The import profile, which indicates how the operation is to be performed.
     */
    @Override
    public void setImportProfile(final ImportProfile importProfile)
    {
        _importProfile = importProfile;
        // setImportProfile needs a non-null profile. It replaces the data adapters with the vendor
        // defaults, so any adapters set earlier are lost.
        final DbVendor dbVendor = _importProfile.getDbConfig().getDatabaseVendor();
        _dataAdapterFactory = new DataAdapterFactory(dbVendor);
        _dataAdapters = _dataAdapterFactory.getDefaultDataAdapters();

        final UsageVersion tableFileVersion = importProfile.getDatabaseTableVersion();
        // ByteArrayUtil is used for BLOB and CLOB columns only when the table file version is
        // exactly 2.0.0 or 3.0.0. All other versions read LOB columns as ordinary objects.
        _isUsingByteArrayUtil = (0 == DbFileVersions.VERSION_3_0_0.compareTo(tableFileVersion) || 0 == DbFileVersions.VERSION_2_0_0
                .compareTo(tableFileVersion));

        // Teradata commits after a fixed number of updates instead of after every update
        if (DbVendor.TERADATA == dbVendor)
        {
            // This overrides any earlier setMaxNumUpdatesPerCommit call for Teradata. A later call
            // can still change it. _isTeradata is only ever set to true here, so it stays true for
            // this instance.
            setMaxNumUpdatesPerCommit(DEFAULT_MAX_NUM_UPDATES_FOR_COMMIT);
            _isTeradata = true;
        }
    }

    /**
     * Get the data adapters that can be used to adapt one JDBC type to another.
     * 
     * @return The data adapters map.
     * @see #getDataAdapter(int, int)
     */
    public Map<String, DataAdapterInterface> getDataAdapters()
    {
        // A copy is returned, so changes by the caller do not reach the adapters in use.
        return new HashMap<String, DataAdapterInterface>(_dataAdapters);
    }

    /**
     * Set the data adapters that can be used to adapt one JDBC type to another.
     * <p>
     * Note: setDataAdapters() should be called after the setImportProfile() API is called since the setImportProfile() API
     * resets the data adapters to the default values accordingly to the target database vendor.
     * </p>
     * 
     * @param dataAdapters The data adapters map.
     * @see TableImporterInterface#setImportProfile(ImportProfile)
     * @see #getDataAdapter(int, int)
     */
    public void setDataAdapters(final Map<String, DataAdapterInterface> dataAdapters)
    {
        // The current adapter map is cleared and refilled in place. setImportProfile must have
        // been called first. A null argument fails after the clear and leaves the map empty.
        _dataAdapters.clear();
        _dataAdapters.putAll(dataAdapters);
    }

    /**
     * Get the data adapter that can be used to adapt the specified SQL type to another SQL type.
     * 
     * @param fromJavaSqlType The SQL type to adapt from.
     * @param toJavaSqlType The SQL type to adapt to.
     * @return An object that implements the DataAdapterInterface interface capable of converting from one data type to another
     *         or <code>null</code> if no conversion is possible.
     */
    public DataAdapterInterface getDataAdapter(final int fromJavaSqlType, final int toJavaSqlType)
    {
        // Lookup is keyed by the (from, to) SQL type pair. A pair without a registered adapter
        // yields null.
        return _dataAdapters.get(_dataAdapterFactory.getTypeToTypeMapKey(fromJavaSqlType, toJavaSqlType));
    }

    /**
     * Get the data adapters to use to adapt from the schema defined by the specified source table definition to the target
     * table definition.
     * 
     * @param fromTableDefinition The source database table definition.
     * @param toTableDefinition The target database table definition.
     * @return The data adapters.
     */
    public List<DataAdapterInterface> getDataAdapters(final TableDefinition fromTableDefinition, final TableDefinition toTableDefinition)
    {
        final List<ColumnDefinition> fromColumnDefinitions = fromTableDefinition.getColumnDefinitions();
        final Map<String, ColumnDefinition> toColumnDefinitionsMap = toTableDefinition.getColumnDefinitionMap();
        final int numColumns = fromColumnDefinitions.size();
        final String targetTableName = toTableDefinition.getTableName();
        final List<DataAdapterInterface> dataAdapters = new ArrayList<DataAdapterInterface>(numColumns);
        DataAdapterInterface dataAdapter = null;
        for (int i = 0; i < numColumns; i++)
        {
            // The returned list is parallel to the source columns. Deleted or unmatched columns
            // get a null entry so that indexes stay aligned.
            dataAdapter = null;
            final ColumnDefinition fromColumnDefinition = fromColumnDefinitions.get(i);
            final String columnName = fromColumnDefinition.getColumnName();
            if (!isColumnDeletedFromTable(targetTableName, columnName))
            {
                // Target columns are looked up by upper-cased source name, so the target column
                // map is expected to use upper-case keys.
                final ColumnDefinition toColumnDefinition = toColumnDefinitionsMap.get(columnName.toUpperCase(Locale.US));
                if (null != toColumnDefinition)
                {
                    dataAdapter = getDataAdapter(fromColumnDefinition.getDataType(), toColumnDefinition.getDataType());
                }
            }
            else if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("Database table " + fromTableDefinition.getTableName() + " column " + fromColumnDefinition.getColumnName()
                        + " is not defined in the target database schema.");
            }
            dataAdapters.add(dataAdapter);
        }
        return dataAdapters;
    }

    /**
     * Get the column specifications, with their data adapters set, for each column of the specified source table definition.
     * 
     * @param fromTableDefinition The source database table definition.
     * @param toTableDefinition The target database table definition.
     * @return The column specifications.
     */
    public List<ColumnSpecificationInterface> getColumnSpecifications(final TableDefinition fromTableDefinition,
            final TableDefinition toTableDefinition)
    {
        final String fromTableName = fromTableDefinition.getTableName();
        final String targetTableName = toTableDefinition.getTableName();
        final List<ColumnDefinition> fromColumnDefinitions = fromTableDefinition.getColumnDefinitions();
        final Map<String, ColumnDefinition> toColumnDefinitionsMap = toTableDefinition.getColumnDefinitionMap();
        final int numColumns = fromColumnDefinitions.size();
        final List<ColumnSpecificationInterface> columnSpecifications = new ArrayList<ColumnSpecificationInterface>(numColumns);
        for (int i = 0; i < numColumns; i++)
        {
            final ColumnDefinition fromColumnDefinition = fromColumnDefinitions.get(i);
            final String fromColumnName = fromColumnDefinition.getColumnName();
            // This may be a registered specification shared across calls. setDataAdapter below
            // changes that shared object. Unregistered columns get a fresh default each time.
            final ColumnSpecificationInterface columnSpecification = getColumnSpecification(fromTableName, fromColumnName);
            if (!isColumnDeletedFromTable(targetTableName, fromColumnName))
            {
                final ColumnDefinition toColumnDefinition = toColumnDefinitionsMap
                        .get(fromColumnDefinition.getColumnName().toUpperCase(Locale.US));
                final DataAdapterInterface dataAdapter = (null == toColumnDefinition ? null : getDataAdapter(
                        fromColumnDefinition.getDataType(), toColumnDefinition.getDataType()));
                columnSpecification.setDataAdapter(dataAdapter);

            }
            else if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("Database table " + fromTableName + " column " + fromColumnName
                        + " is not defined in the target database schema.");
            }
            // Deleted columns are still added, keeping whatever adapter their specification
            // already had, so the list stays parallel to the source columns.
            columnSpecifications.add(columnSpecification);
        }
        return columnSpecifications;
    }

    /**
     * Get the column definition for the specifed name; otherwise, <code>null</code>.
     * 
     * @param columnDefinitions The column definitions to search.
     * @param columnName The name of the column to match (case is ignored).
     * @return The column definition for the specified column; otherwise, <code>null</code>.
     */
    public ColumnDefinition getColumnDefinitionByName(final List<ColumnDefinition> columnDefinitions, final String columnName)
    {
        ColumnDefinition columnDefinition = null;
        if (null != columnName && null != columnDefinitions)
        {
            for (final ColumnDefinition nextColumnDefinition : columnDefinitions)
            {
                // The first case-insensitive match is returned. A null list or name gives null.
                if (columnName.equalsIgnoreCase(nextColumnDefinition.getColumnName()))
                {
                    columnDefinition = nextColumnDefinition;
                    break;
                }
            }
        }
        return columnDefinition;
    }

    /**
     * Get the column definitions that exist in both the specified source and target table definitions.
     * <p>
     * Note that if the target table column definition may be of a different data type compared to the source table column
     * definition. These column definitions are included.
     * </p>
     * 
     * @param srcTableDefinition The source table definition.
     * @param targetTableDefinition The target table definition.
     * @return The list of column definitions.
     */
    public List<ColumnDefinition> getColumnDefinitions(final TableDefinition srcTableDefinition, final TableDefinition targetTableDefinition)
    {
        final String srcTableName = srcTableDefinition.getTableName();
        final List<ColumnDefinition> srcColumnDefinitions = srcTableDefinition.getColumnDefinitions();
        final List<ColumnDefinition> list = new ArrayList<ColumnDefinition>(srcColumnDefinitions.size());

        final List<String> targetColumnNames = targetTableDefinition.getColumnNames();
        final Set<String> targetColumnNamesSet = new HashSet<String>(targetColumnNames.size());
        for (final String columnName : targetColumnNames)
        {
            targetColumnNamesSet.add(columnName.toUpperCase(Locale.US));
        }

        for (final ColumnDefinition columnDefinition : srcColumnDefinitions)
        {
            final String srcColumnName = columnDefinition.getColumnName();
            // Deletion is checked against the source table name here, while the other lookups use
            // the target table name.
            if (isColumnDeletedFromTable(srcTableName, srcColumnName))
            {
                continue;
            }
            // Matching against the target is case-insensitive. The source definition, with its own
            // spelling, is what gets kept.
            if (targetColumnNamesSet.contains(srcColumnName.toUpperCase(Locale.US)))
            {
                list.add(columnDefinition);
            }
            // source column is not in target table definition
            else if (LOGGER.isTraceEnabled())
            {
                LOGGER.trace("Database table '" + srcTableName + "' column '" + srcColumnName
                        + "' is not defined in the target database table.");
            }
        }
        return list;
    }

    /**
     * Get the target column names for each column of the specified table.
     * 
     * @param srcTableDefinition The table definition for the source table.
     * @param targetTableDefinition The table definition for the target table.
     * @return A list containing the target column names.
     * @throws DbException An error occurred.
     */
    public List<String> getTargetColumnNames(final TableDefinition srcTableDefinition, final TableDefinition targetTableDefinition)
            throws DbException
    {
        // The order follows the source column order with skipped columns removed. The insert
        // parameters are bound in this same order.
        final List<ColumnDefinition> srcColumnDefinitions = getColumnDefinitions(srcTableDefinition, targetTableDefinition);
        final int numColumns = srcColumnDefinitions.size();
        final List<String> colNames = new ArrayList<String>(numColumns);
        for (final ColumnDefinition columnDefinition : srcColumnDefinitions)
        {
            final String srcColumnName = columnDefinition.getColumnName();
            final String targetColumnName = getTargetColumnName(srcColumnName, targetTableDefinition);
            // A null target name is skipped only when the column is in the global deleted set. Any
            // other unmapped column is an error, so an unexpected schema mismatch stops the
            // import.
            if (null != targetColumnName)
            {
                colNames.add(targetColumnName);
            }
            else if (_deletedColumnNames.contains(srcColumnName.toUpperCase(Locale.US)))
            {
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("The '" + srcTableDefinition.getTableName() + "' database table column " + "'" + srcColumnName
                            + "' does not exist in the target database.");
                }
            }
            else
            {
                throw new DbException("Unable to determine the target database table column " + "for source database table '"
                        + srcTableDefinition.getTableName() + "' column '" + srcColumnName + "'.");
            }
        }
        return colNames;
    }

    /**
     * Get the target column name for the specified table column.
     * 
     * @param srcColumnName The column to get the target column name for.
     * @param targetTableDefinition The table definition for the target table.
     * @return The target column name or <code>null</code>.
     */
    public String getTargetColumnName(final String srcColumnName, final TableDefinition targetTableDefinition)
    {
        String targetColumnName = null;
        if (!isColumnDeletedFromTable(targetTableDefinition.getTableName(), srcColumnName))
        {
            final Map<String, ColumnDefinition> targetColumnDefinitionMap = targetTableDefinition.getColumnDefinitionMap();
            final ColumnDefinition targetColumnDefinition = targetColumnDefinitionMap.get(srcColumnName.toUpperCase(Locale.US));
            if (null != targetColumnDefinition)
            {
                targetColumnName = targetColumnDefinition.getColumnName();
            }
        }
        return targetColumnName;
    }

    /**
     * Specify columns that exist in source database table definitions but that are not defined in target database table
     * definitions.
     * 
     * @param deletedColumnNames The set of column names.
     */
    public final void setDeletedColumns(final Set<String> deletedColumnNames)
    {
        _deletedColumnNames.clear();
        if (null != deletedColumnNames)
        {
            for (final String columnName : deletedColumnNames)
            {
                // Names are stored upper-cased so lookups ignore case. A null set just clears the
                // names, and a null element throws.
                _deletedColumnNames.add(columnName.toUpperCase(Locale.US));
            }
        }
    }

    /**
     * Specify columns that exist in source database table definitions but that are not defined in target database table
     * definitions.
     * <p>
     * This method has no effect.
     * </p>
     * 
     * @param tableName The database table name.
     * @param deletedColumnNames The set of column names.
     * @deprecated This method has no effect.
     */
    @Deprecated
    @SuppressWarnings("unused")
    public final void setDeletedColumnsForTable(final String tableName, final Set<String> deletedColumnNames)
    {
    }

    /**
     * Log data for the columns of the specified table definition.
     * 
     * @param tableDefinition The definition of the specified database table.
     */
    protected void logDiscardedColumns(final TableDefinition tableDefinition)
    {
        if (LOGGER.isDebugEnabled())
        {
            final ImportProfile importProfile = getImportProfile();
            final UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();
            final UsageVersion targetSchemaVersion = importProfile.getTargetSchemaVersion();
            final String targetTableName = tableDefinition.getTableName();
            String columnName = null;
            for (final ColumnDefinition columnDefinition : tableDefinition.getColumnDefinitions())
            {
                columnName = columnDefinition.getColumnName();
                if (isColumnDeletedFromTable(targetTableName, columnName))
                {
                    continue;
                }
                LOGGER.debug("The data for column '" + columnName + "' from source database schema version "
                        + sourceSchemaVersion.toString() + " will be discarded since this column is not supported "
                        + "in target database schema version " + targetSchemaVersion.toString());

            }
        }
    }

    /**
     * Indicates if the specified column name has been deleted.
     * 
     * @param columnName The name of the column or <code>null</code>.
     * @return If <code>true</code>, then the column definition has been deleted.
     */
    public boolean isColumnDeleted(final String columnName)
    {
        boolean hasColumn = false;
        if (null != columnName)
        {
            hasColumn = _deletedColumnNames.contains(columnName.toUpperCase(Locale.US));
        }
        return hasColumn;
    }

    /**
     * Indicates if the specified column has been deleted from the target table.
     * 
     * @param tableName The database table name.
     * @param columnName The name of the column.
     * @return If <code>true</code>, then the column definition has been deleted from the target table.
     */
    public boolean isColumnDeletedFromTable(final String tableName, final String columnName)
    {
        boolean hasColumn = false;
        if (null != _importProfile)
        {
            final TableProfile tableProfile = _importProfile.getTableProfile(tableName);
            if (null != tableProfile)
            {
                final UsageVersion targetSchemaVersion = _importProfile.getTargetSchemaVersion();
                final Set<String> deletedColumns = tableProfile.getDeletedColumnsForSchemaVersion(targetSchemaVersion);
                // A null profile or a table without a profile means "not deleted". columnName must
                // not be null when a table profile exists.
                hasColumn = deletedColumns.contains(columnName.toUpperCase(Locale.US));
            }
        }
        return hasColumn;
    }

    /**
     * Get the column names that exist in the target database schema.
     * <p>
     * Note that the target table column definition may be of a different data type compared to the source table column
     * definition; such columns are still included.
     * </p>
     * 
     * @param srcColumnDefinitions The source column definitions.
     * @param targetColumnDefinitions The target column definitions.
     * @return The list of column names.
     */
    public List<String> getColumnNames(final List<ColumnDefinition> srcColumnDefinitions, final List<ColumnDefinition> targetColumnDefinitions)
    {
        // A null source list is treated as empty and gives an empty result.
        final int numColumns = (null == srcColumnDefinitions ? 0 : srcColumnDefinitions.size());
        final List<String> colNames = new ArrayList<String>(numColumns);
        if (0 < numColumns)
        {
            for (final ColumnDefinition columnDefinition : srcColumnDefinitions)
            {
                final String columnName = columnDefinition.getColumnName();
                // This checks the global deleted set from setDeletedColumns, not the per-table
                // deletions from the profile.
                if (isColumnDeleted(columnName))
                {
                    // column does not exist in target database
                    continue;
                }
                // This is a case-insensitive linear search. The target's own spelling of the
                // column name is returned.
                final String targetColumnName = getTargetColumnName(columnName, targetColumnDefinitions);
                if (null != targetColumnName)
                {
                    colNames.add(targetColumnName);
                }
                // source column is not in target table definition
            }
        }
        return colNames;
    }

    /**
     * Get the target column name for the specified table column.
     * 
     * @param srcColumnName The column to get the target column name for.
     * @param targetColumnDefinitions The column definitions for the target table.
     * @return The target column name or <code>null</code>.
     */
    public String getTargetColumnName(final String srcColumnName, final List<ColumnDefinition> targetColumnDefinitions)
    {
        String targetColumnName = null;
        if (null != srcColumnName && null != targetColumnDefinitions)
        {
            for (final ColumnDefinition columnDefinition : targetColumnDefinitions)
            {
                final String columnName = columnDefinition.getColumnName();
                // The first case-insensitive match wins.
                if (srcColumnName.equalsIgnoreCase(columnName))
                {
                    targetColumnName = columnName;
                    break;
                }
            }
        }
        return targetColumnName;
    }

    /**
     * Returns the Map object where the key is the actual column name and the value is an integer value starting at 1 used as
     * the parameter index in the associated PreparedStatement.
     * 
     * @param targetColumnNames The target table column names.
     * @return The map which can supply the parameter index for a column name.
     */
    public Map<String, Integer> getTargetColumnNameMap(final List<String> targetColumnNames)
    {
        final int numColumns = targetColumnNames.size();
        final Map<String, Integer> targetColumnNameMap = new HashMap<String, Integer>(numColumns);
        int i = 0;
        while (i < numColumns)
        {
            // The pre-increment stores 1-based parameter indexes under upper-cased names. ["id",
            // "Name"] gives {ID=1, NAME=2}. Names that differ only in case collapse to one key,
            // and the later index wins.
            targetColumnNameMap.put(targetColumnNames.get(i).toUpperCase(Locale.US), ++i);
        }
        return targetColumnNameMap;
    }

    /**
     * Provide the prepared statement SQL to insert new records into the specified target table.
     * <p>
     * Note that the specified target table definition may not be the same table definition of the source table data being
     * processed. Therefore, use the {@link #getTargetColumnNames(TableDefinition, TableDefinition)} API passing the specified
     * source and target table definitions to sync up the column definitions.
     * </p>
     * 
     * @param targetTableDefinition The table definition of the table to be inserted.
     * @param tableColumnNames The names of the columns to insert.
     * @return The SQL prepared statement to insert a record.
     */
    protected String getSQLPreparedStatementForTableDefinition(final TableDefinition targetTableDefinition,
            final List<String> tableColumnNames)
    {
        final int numColumns = tableColumnNames.size();
        // The capacities are only sizing hints. The builders grow as needed.
        final StringBuilder columnNames = new StringBuilder(15 * numColumns);
        // Initial capacity 256 chars
        final StringBuilder sqlPreparedStatementBuffer = new StringBuilder(256);

        final StringBuilder valuePlaceholders = new StringBuilder(3 * numColumns);
        // For example, ["A", "B", "C"] produces "INSERT INTO T (A, B, C) VALUES (?, ?, ?)". An
        // empty list produces "INSERT INTO T () VALUES ()".
        for (int i = 0; i < numColumns; i++)
        {
            if (i > 0)
            {
                valuePlaceholders.append(", ");
                columnNames.append(", ");
            }
            // One parameter placeholder per column
            valuePlaceholders.append('?');
            columnNames.append(tableColumnNames.get(i));
        }
        sqlPreparedStatementBuffer.append("INSERT INTO ");
        sqlPreparedStatementBuffer.append(targetTableDefinition.getTableName());
        sqlPreparedStatementBuffer.append(" (");
        sqlPreparedStatementBuffer.append(columnNames.toString());
        sqlPreparedStatementBuffer.append(") VALUES (");
        sqlPreparedStatementBuffer.append(valuePlaceholders.toString());
        sqlPreparedStatementBuffer.append(')');
        return sqlPreparedStatementBuffer.toString();
    }

    /**
     * Provide the prepared statement SQL to insert new records into the specified target table.
     * <p>
     * Note that the specified target table definition may not be the same table definition of the source table data being
     * processed. Therefore, use the {@link #getTargetColumnNames(TableDefinition, TableDefinition)} API passing the specified
     * source and target table definitions to sync up the column definitions.
     * </p>
     * 
     * @param srcTableDefinition - The definition of the source database table.
     * @param targetTableDefinition The table definition of the table to be inserted.
     * @return The SQL prepared statements to insert a record.
     * @throws DbException An error occurred.
     */
    protected String getSQLPreparedStatementInsert(final TableDefinition srcTableDefinition, final TableDefinition targetTableDefinition)
            throws DbException
    {
        // This can throw for a source column with no target. The column list and the placeholders
        // are built from the same names, so their counts always match.
        final List<String> targetColumnNames = getTargetColumnNames(srcTableDefinition, targetTableDefinition);
        final int columnCount = targetColumnNames.size();
        final StringBuilder columnNames = new StringBuilder(15 * columnCount);
        final StringBuilder valuePlaceholders = new StringBuilder(3 * columnCount);
        for (int i = 0; i < columnCount; i++)
        {
            if (i > 0)
            {
                valuePlaceholders.append(", ");
                columnNames.append(", ");
            }
            // One parameter placeholder per column
            valuePlaceholders.append('?');
            columnNames.append(targetColumnNames.get(i));
        }
        final StringBuilder sqlPreparedStatementBuffer = new StringBuilder();
        sqlPreparedStatementBuffer.append("INSERT INTO ");
        sqlPreparedStatementBuffer.append(targetTableDefinition.getTableName());
        sqlPreparedStatementBuffer.append(" (");
        sqlPreparedStatementBuffer.append(columnNames.toString());
        sqlPreparedStatementBuffer.append(") VALUES (");
        sqlPreparedStatementBuffer.append(valuePlaceholders.toString());
        sqlPreparedStatementBuffer.append(")");

        final String sql = sqlPreparedStatementBuffer.toString();
        logSQLPreparedStatement(srcTableDefinition, targetTableDefinition, sql);
        return sql;
    }

    /**
     * Set the parameter in the specified prepared statement.
     * 
     * @param preparedStatement The prepared statement to set.
     * @param parameterIndex The parameter index value.
     * @param columnDefinition The column definition.
     * @param data The data to set.
     * @return The new parameter index value.
     * @throws DbException An error occurred.
     */
    protected int setPreparedStatementParameter(final PreparedStatement preparedStatement, final int parameterIndex,
            final ColumnDefinition columnDefinition, final Object data) throws DbException
    {
        // The returned index is one past the parameter just set. The caller feeds it back in for
        // the next column, so parameters follow column order starting at 1.
        int newParameterIndex = parameterIndex;
        try
        {
            final int dataType = columnDefinition.getDataType();
            final DbVendor dbVendor = _importProfile.getDbConfig().getDatabaseVendor();
            if (Types.BLOB == dataType) // 2004
            {
                if (null == data)
                {
                    // For Teradata a null BLOB is sent as a zero-length stream instead of SQL
                    // NULL. The same pattern is used for LONGVARBINARY and CLOB below.
                    if (_isTeradata)
                    {
                        final int numBytes = 0;
                        final byte[] bytes = new byte[0];
                        preparedStatement.setBinaryStream(newParameterIndex++, new ByteArrayInputStream(bytes), numBytes);
                    }
                    else
                    {
                        preparedStatement.setNull(newParameterIndex++, dataType);
                    }
                }
                else
                {
                    final byte[] bytes = (byte[]) data;
                    // The byte count becomes the stream length given to the driver.
                    final int numBytes = (null == bytes ? 0 : bytes.length);
                    preparedStatement.setBinaryStream(newParameterIndex++, new ByteArrayInputStream(bytes), numBytes);
                }
            }
            else if (Types.LONGVARBINARY == dataType) // -4
            {
                if (null == data)
                {
                    if (_isTeradata)
                    {
                        final int numBytes = 0;
                        final byte[] bytes = new byte[0];
                        preparedStatement.setBinaryStream(newParameterIndex++, new ByteArrayInputStream(bytes), numBytes);
                    }
                    else
                    {
                        preparedStatement.setNull(newParameterIndex++, dataType);
                    }
                }
                else
                {
                    final byte[] bytes = (byte[]) data;
                    final int numBytes = (null == bytes ? 0 : bytes.length);
                    preparedStatement.setBinaryStream(newParameterIndex++, new ByteArrayInputStream(bytes), numBytes);
                }
            }
            else if (Types.CLOB == dataType // 2005
                    && (DbVendor.DB2 == dbVendor || DbVendor.MSSQL == dbVendor || DbVendor.ORACLE == dbVendor || DbVendor.TERADATA == dbVendor))
            {
                if (null == data)
                {
                    if (_isTeradata)
                    {
                        try
                        {
                            final int numBytes = 0;
                            final byte[] bytes = new byte[0];
                            final Reader reader = new InputStreamReader(new ByteArrayInputStream(bytes), "UTF-8");
                            preparedStatement.setCharacterStream(newParameterIndex++, reader, numBytes);
                        }
                        catch (final UnsupportedEncodingException e)
                        {
                            newColumnDbException(e, columnDefinition, data);
                        }
                    }
                    else
                    {
                        preparedStatement.setNull(newParameterIndex++, columnDefinition.getDataType());
                    }
                }
                else
                {
                    try
                    {
                        // Non-null LOB data must be a byte[]. Any other type throws
                        // ClassCastException, which is not wrapped in a DbException.
                        final byte[] bytes = (byte[]) data;
                        final int numBytes = (null == bytes ? 0 : bytes.length);
                        // The CLOB data is read as UTF-8 encoded bytes.
                        final Reader reader = new InputStreamReader(new ByteArrayInputStream(bytes), "UTF-8");
                        preparedStatement.setCharacterStream(newParameterIndex++, reader, numBytes);
                    }
                    catch (final UnsupportedEncodingException e)
                    {
                        newColumnDbException(e, columnDefinition, data);
                    }
                }
            }
            else
            {
                // For Teradata a null value is not sent with setNull. It falls through to
                // setObject with a null value and the column's SQL type.
                if (null == data && !_isTeradata)
                {
                    preparedStatement.setNull(newParameterIndex++, dataType);
                }
                else
                {
                    // Oracle NOT NULL VARCHAR columns may receive a blank in place of an empty
                    // string.
                    final Object parameterData = replaceEmptyStringIfVarcharOnOracle(columnDefinition, data);
                    preparedStatement.setObject(newParameterIndex++, parameterData, dataType);
                }
            }
        }
        catch (final SQLException e)
        {
            throw newColumnSQLDbException(e, columnDefinition, data);
        }
        return newParameterIndex;
    }

    /**
     * Log the SQL prepared statements to be used to adapt from the schema defined by the specified source table definition to
     * the target table definition.
     * 
     * @param srcTableDefinition The definition of the source database table.
     * @param targetTableDefinition The definition of the target database table.
     * @param sql The SQL prepared statement.
     */
    protected void logSQLPreparedStatement(final TableDefinition srcTableDefinition, final TableDefinition targetTableDefinition,
            final String sql)
    {
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("SQL prepared statement for inserting records from " + srcTableDefinition.getTableName() + " into "
                    + targetTableDefinition.getTableName() + System.getProperty("line.separator") + sql);
        }
    }

    /**
     * Convert the specified value to a long.
     * 
     * @param columnDefinition The column definition of the value.
     * @param recordNumber The record number being processed.
     * @param data The data to be converted to a long if possible.
     * @param targetDataType The data type to convert
     * @return The long value or <code>null</code> if no conversion applies.
     * @throws DbException The value can not be converted to a long.
     */
    protected Long toLong(final ColumnDefinition columnDefinition, final int recordNumber, final Object data, final int targetDataType)
            throws DbException
    {
        Long value = null;
        final int srcDataType = columnDefinition.getDataType();
        // Only DECIMAL and BIGINT sources convert. Any other source type throws. Fractions are
        // truncated by longValue(), so 12.9 becomes 12.
        if (Types.DECIMAL == srcDataType)
        {
            if (Types.DECIMAL == targetDataType)
            {
                // A DECIMAL source with a DECIMAL target must hold a BigDecimal.
                value = ((BigDecimal) data).longValue();
            }
            else if (Types.BIGINT == targetDataType)
            {
                value = Long.valueOf(((Number) data).longValue());
            }
            else
            {
                // For any other target type the DECIMAL data must already be a Long.
                value = (Long) data;
            }
        }
        else if (Types.BIGINT == srcDataType)
        {
            // A BIGINT source with a target other than DECIMAL or BIGINT leaves the value null.
            if (Types.DECIMAL == targetDataType)
            {
                value = ((Number) data).longValue();
            }
            else if (Types.BIGINT == targetDataType)
            {
                final Number number = (Number) data;
                value = Long.valueOf(number.longValue());
            }

        }
        else
        {
            throw new DbException("Unable to convert from " + srcDataType + " to " + targetDataType + " for " + " record "
                    + recordNumber + " of table " + columnDefinition.getTableName() + " column " + columnDefinition.getColumnName());
        }
        return value;

    }

    /**
     * Get the identity ID from a number.
     * 
     * @param number The number that represents the identity ID.
     * @return The identity ID or <code>null</code>.
     */
    protected Long getIdentityID(final Number number)
    {
        // Null passes through unchanged. A fractional number is truncated, so 7.8 becomes 7.
        return null == number ? null : Long.valueOf(number.longValue());
    }

    /**
     * On Oracle, replace an empty string with a blank when the column is not nullable and is a VARCHAR or LONGVARCHAR column.
     * 
     * @param columnDefinition The column definition.
     * @param data The data to process.
     * @return The new Object to use as a parameter in the prepared statement.
     */
    private Object replaceEmptyStringIfVarcharOnOracle(final ColumnDefinition columnDefinition, final Object data)
    {
        Object paramData = data;
        final DbVendor dbVendor = _importProfile.getDbConfig().getDatabaseVendor();
        final int dataType = columnDefinition.getDataType();
        // getNullable() of 0 is JDBC's columnNoNulls. The empty-string swap applies only to NOT
        // NULL VARCHAR or LONGVARCHAR columns on Oracle with non-null data.
        if (DbVendor.ORACLE == dbVendor && 0 == columnDefinition.getNullable() && (Types.VARCHAR == dataType // VARCHAR
                || Types.LONGVARCHAR == dataType) && null != data)
        {
            try
            {
                final String string = (String) data;
                if (0 == string.length()) // Oracle does not support empty strings if not null column
                {
                    // A single blank replaces the empty string, because Oracle stores '' as NULL
                    // and a NOT NULL column would reject it.
                    paramData = " ";
                    if (LOGGER.isTraceEnabled())
                    {
                        LOGGER.trace(columnDefinition.toString() + " replacing '" + string + "' with '" + paramData + '\'');
                    }
                }
            }
            catch (final ClassCastException e)
            {
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug(columnDefinition.toString() + " data" + "[class=" + data.getClass().getName() + "]" + "[value=" + data
                            + "] is not a String.");
                }
                // Non-String data in a VARCHAR column is passed through unchanged. Only a debug
                // message records it.
                paramData = data;
            }
        }
        return paramData;
    }

    /**
     * Get the next sequential identity ID.
     * 
     * @param connection The connection to process data from.
     * @param tableName The name of the database table.
     * @param columnName The column name of the identity column.
     * @return the next sequential identity ID.
     * @throws DbException An error occurred.
     */
    public long getNextId(final Connection connection, final String tableName, final String columnName) throws DbException
    {
        long max = 0L;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            final String statement = "select max(" + columnName + ") from " + tableName;
            ps = connection.prepareStatement(statement);
            rs = ps.executeQuery();

            // MAX() over an empty table returns NULL, which getLong reports as 0, so the next ID
            // is 1. A maximum of 41 gives 42.
            if (rs.next())
            {
                final Long maxID = Long.valueOf(rs.getLong(1));
                if (null != maxID)
                {
                    max = maxID.longValue();
                }
            }
        }
        catch (final SQLException e)
        {
            throw newSQLDbExceptionForTable(e, tableName);
        }
        finally
        {
            SQLUtil.closeResultSet(rs);
            SQLUtil.closeStatement(ps);
        }
        return ++max;
    }

    /**
     * Get the ObjectInputStream from the ObjectInput.
     * 
     * @param objectInput The ObjectInput to use.
     * @return The ObjectInputStream or <code>null</code>.
     */
    private ObjectInputStream getObjectInputStream(final ObjectInput objectInput)
    {
        ObjectInputStream objectInputStream = null;
        try
        {
            // A failed cast yields null. Callers use null as the signal to take the plain
            // ObjectInput path.
            objectInputStream = (ObjectInputStream) objectInput;
        }
        catch (final ClassCastException e)
        {
            objectInputStream = null;
        }
        return objectInputStream;
    }
}
