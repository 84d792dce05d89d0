package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.ByteArrayUtil;
import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.ColumnInfo;
import com.ralnoro.smu.webinfpltfm.ColumnSpecification;
import com.ralnoro.smu.webinfpltfm.ColumnSpecificationInterface;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.DbFileVersions;
import com.ralnoro.smu.webinfpltfm.DbVendor;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.ObjectReaderWriterInterface;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableArchiveInfo;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.TableProfile;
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
import java.io.ObjectInputStream;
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

/**
 * <p>
 * An AbstractTableImporter class provides base functionality needed to write information that has been exported into a database.
 * </p>
 * <p>
 * Before an importer can be used the profile must have been set via the {@link #setImportProfile(ImportProfile) setImportProfile} method.
 * </p>
 */
public abstract class AbstractTableImporter
    implements TableImporterInterface
    {
    /** Logger */
    private static final Logger LOGGER = Logger.getLogger(AbstractTableImporter.class);

    /** The default maximum number of database updates per commit, if enabled. */
    private static final int DEFAULT_MAX_NUM_UPDATES_FOR_COMMIT = 100;

    /** The system property to set the batch size. */
    private static final String DEFAULT_STATEMENTS_FOR_BATCH = System.getProperty("batchSize");

    /** The default maximum number of prepared statements to be batched. */
    private static final int DEFAULT_MAX_NUM_STATEMENTS_FOR_BATCH = (null == DEFAULT_STATEMENTS_FOR_BATCH) ? 100
        : Integer.valueOf(DEFAULT_STATEMENTS_FOR_BATCH).intValue();

    /** The default maximum number of prepared statements to be batched for DB2. */
    private static final int DEFAULT_MAX_NUM_STATEMENTS_FOR_BATCH_DB2 = 50;

    /** The default maximum number of prepared statements to be batched for MSSQL. */
    private static final int DEFAULT_MAX_NUM_STATEMENTS_FOR_BATCH_MSSQL = 1;

    /** The default maximum number of prepared statements to be batched for TERADATA. */
    private static final int DEFAULT_MAX_NUM_STATEMENTS_FOR_BATCH_TERADATA = 40;

    /** Map of table name to the SQL statements to be used prior to inserting records. */
    private final Map<String, List<String>> _tableName2PreInsertSQL = new HashMap<String, List<String>>(5);

    /** Map of table name to the SQL statements to be used after inserting records. */
    private final Map<String, List<String>> _tableName2PostInsertSQL = new HashMap<String, List<String>>(5);

    /** Map of table name to Map of column name to column specifications overrides. */
    private final Map<String, Map<String, ColumnSpecificationInterface>> _tableName2ColumnSpecification = new HashMap<String, Map<String, ColumnSpecificationInterface>>(5);

    /** Factory for converting from one data type to another. */
    private DataAdapterFactory _dataAdapterFactory;

    /** Map of unique key to data adapter implementations used to support common data type conversion. */
    private Map<String, DataAdapterInterface> _dataAdapters;

    /** The profile for importing the database table data. */
    private ImportProfile _importProfile;

    /** If true, then use byte array utility */
    private boolean _isUsingByteArrayUtil;

    /** Byte array utility. */
    private final ByteArrayUtil _byteArrayUtil = new ByteArrayUtil();

    /** Set of name of columns to be skipped. */
    private final Set<String> _deletedColumnNames = new HashSet<String>(5);

    /** If set, the maximum number of SQL statements to be executed before calling commit. */
    private int _maxNumUpdatesPerCommit;

    /** The number of SQL updates remaining until a commit is to be called. */
    private int _numUpdatesUntilCommit;

    /** True if working with Teradata. */
    private boolean _isTeradata;

    /** The maximum number of prepared statements to be batched. */
    private int _maxNumStatementsPerBatch = DEFAULT_MAX_NUM_STATEMENTS_FOR_BATCH;

    /** create connection with auto commit off */
    private Boolean _isAutoCommit = Boolean.FALSE;

    /**
     * set auto commit
     * 
     * @param bFlag
     *            true if connections are to use auto commit
     */
    public void setIsAutoCommit(boolean bFlag)
        {
        // Auto-boxed, so the field is never null.
        _isAutoCommit = bFlag;
        }

    /**
     * <p>
     * Returns a connection object from the database profile.
     * </p>
     * 
     * @return the database connection
     * @throws DbException
     *             will be thrown by this method if an exception occurs
     */
    public Connection getConnection()
        throws DbException
        {

        if (LOGGER.isDebugEnabled())
            LOGGER.debug("Getting a database connection from the pool.");

        // Get the database connection from the configuration.
        Connection connection = this._importProfile.getDbConfig().getConnection(false);
        try
            {
            // Set auto commit if connection has a different value.
            if (_isAutoCommit.booleanValue() != connection.getAutoCommit())
                {
                connection.setAutoCommit(_isAutoCommit);
                }
            }
        catch (SQLException sqlException)
            {
            throw new DbException("Unable to turn SQL auto commit off.", sqlException);
            }
        return connection;
        }

    /**
     * <p>
     * Processes a table.
     * </p>
     * <p>
     * When the class is instantiated the {@link ImportProfile} must be set before this method can be called.
     * </p>
     * 
     * @param sourceZipFile
     *            the source of the table data
     * @param importSummary
     *            the summary of the import
     * @return the number of records that were restored for the database table.
     * @throws DbException
     *             will be thrown by this method if an exception occurs
     */
    public abstract long processTable(String sourceZipFile, ImportSummary importSummary)
        throws DbException;

    /**
     * <p>
     * Sets the maximum number of table records to be inserted prior to committing a database transaction.
     * </p>
     * <p>
     * To turn off committing during processing, set the maximum number of updates to zero.
     * </p>
     * <p>
     * A commit will be performed after processing is complete.
     * </p>
     * 
     * @param maxNumUpdatesPerCommit
     *            the maximum number of statements to be updated before committing or zero if commit updates during processing is to off
     */
    public void setMaxNumUpdatesPerCommit(int maxNumUpdatesPerCommit)
        {
        // Negative values are treated as 0, which means commit after every update.
        this._maxNumUpdatesPerCommit = (0 < maxNumUpdatesPerCommit) ? maxNumUpdatesPerCommit : 0;
        }

    /**
     * <p>
     * Returns the maximum number of table records to be inserted prior to committing a database transaction.
     * </p>
     * 
     * @return the maximum number of statements to be updated before committing or zero if commit updates during processing is to be off.
     */
    public long getMaxNumUpdatesPerCommit()
        {
        // The int field is widened to long for the interface.
        return this._maxNumUpdatesPerCommit;
        }

    /**
     * <p>
     * Returns the maximum number of statements per batch.
     * </p>
     * 
     * @return the maximum number of statements per batch
     */
    public int getMaxNumStatementsPerBatch()
        {
        return this._maxNumStatementsPerBatch;
        }

    /**
     * <p>
     * Sets the maximum number of statements per batch.
     * </p>
     * 
     * @param maxNumStatementsPerBatch
     *            the maximum number of statements per batch
     */
    public void setMaxNumStatementsPerBatch(int maxNumStatementsPerBatch)
        {
        // Zero or negative sizes become 1, so each statement then runs as its own batch.
        this._maxNumStatementsPerBatch = (0 < maxNumStatementsPerBatch) ? maxNumStatementsPerBatch : 1;
        }

    /**
     * 
     * <p>
     * If the target table supports auto increment for a restored identity ID column then set the IDENTITY_INSERT property to ON or OFF.
     * </p>
     * 
     * @param connection
     *            database connection
     * @param targetTableName
     *            name of the table being restored
     * @param isOn
     *            if true then set identity insertion on
     * @return true if connected to target database and the target database supports restoring the identity ID
     * @throws DbException
     *             will be thrown if an error occurs updating the database
     */
    protected boolean setIdentityInsertOn(Connection connection, String targetTableName, boolean isOn)
        throws DbException
        {
        boolean wasSQLExecuted = false; // Return value.
        // If using a import profile and the table has an identity ID.
        if (null != this._importProfile && this._importProfile.isIdentityTable(targetTableName))
            {
            Statement statement = null;
            try
                {
                // Get the SQL to execute for the target database.
                String sql = null;
                DbConfig dbConfig = this._importProfile.getDbConfig();
                DbVendor dbVendor = dbConfig.getDatabaseVendor();

                // Only MSSQL produces SQL here, so for every other vendor this returns false
                // without touching the connection.
                if (DbVendor.MSSQL == dbVendor)
                    {
                    // If the source schema predates version 6.0.0 and importing the SAS_JES_TASK_SASCODE table then don't set identity insertion.
                    if ((this._importProfile.getSourceSchemaVersion()).compareTo(WIPDbSchemaVersions.VERSION_6_0_0) < 0
                            && "SAS_JES_TASK_SASCODE".equalsIgnoreCase(targetTableName))
                        {
                        if (LOGGER.isDebugEnabled())
                            LOGGER.debug("Ignoring Identity for SAS_JES_TASK_SASCODE");
                        }
                    else
                        {
                            {
                            // Table name possible change between versions of the database schemes.
                            String targetTableName2 = this._importProfile.getTableName(targetTableName);
                            // The mapped table name is used because the name can differ between
                            // schema versions.
                            sql = getAutoIncrementIdentitySQL(dbVendor, targetTableName2, isOn);
                            }
                        }
                    }

                // If there is SQL to execute.
                if (null != sql)
                    {
                    if (LOGGER.isDebugEnabled()) LOGGER.debug(sql);
                    statement = connection.createStatement(); // Create the statement to execute SQL.
                    statement.execute(sql); // Execute the SQL.
                    // True is returned only after the SQL ran without error, so callers know the
                    // switch took effect and can turn it back off.
                    wasSQLExecuted = true; // Set the return value.
                    }
                }
            catch (SQLException e)
                {
                throw new DbException(e);
                }
            finally
                {
                SQLUtil.closeStatement(statement); // Close the SQL executing statement.
                }
            }
        return wasSQLExecuted; // Return the flag indicating if SQL was generated for the specified parameters.

        }

    /**
     * <p>
     * Gets the SQL statement to set the auto increment for the identity ID column.
     * </p>
     * 
     * @param dbVendor
     *            the database vendor
     * @param tableName
     *            the name of the database table
     * @param isOn
     *            if true then turn auto increment on
     * @return the database specific SQL statement to set auto increment for the identity ID column or null if not supported
     */
    private String getAutoIncrementIdentitySQL(DbVendor dbVendor, String tableName, boolean isOn)
        {
        String sql = null;
        // Returns null for every vendor but MSSQL; callers treat null as nothing to execute.
        if (DbVendor.MSSQL == dbVendor)
            {
            String state = isOn ? "ON" : "OFF";
            sql = "SET IDENTITY_INSERT " + tableName + ' ' + state;
            }
        return sql;
        }

    /**
     * <p>
     * Resets the auto incrementing identity ID of the table so that the next value inserted follows the maximum identity ID stored in the column.
     * </p>
     * 
     * @param connection
     *            a database connection
     * @param targetTableDefinition
     *            a table definition
     * @throws DbException
     *             Will be thrown if there will be a problem restoring data
     */
    public void resetIdentityID(Connection connection, TableDefinition targetTableDefinition)
        throws DbException
        {
        String sqlStr = null;

        String tableName = targetTableDefinition.getTableName();
        TableProfile tableProfile = getImportProfile().getTableProfile(tableName);
        // Only tables whose profile declares an identity column are reset. Tables unknown to the
        // profile are left alone.
        if (null == tableProfile || !tableProfile.hasIdentityColumn())
            {
            return; // no need to reset Identity ID.
            }
        // getTargetColumnName returns null when the ID column is deleted for this table or missing
        // from the target, and the lookup then finds no definition, so the method returns below.
        ColumnDefinition columnDefinition = targetTableDefinition.getColumnDefinition(getTargetColumnName(
                tableProfile.getColumnNameID(), targetTableDefinition));

        if (LOGGER.isDebugEnabled()) LOGGER.debug("reset identity ID for table = " + tableName);

        if (null == columnDefinition)
            {
            return;
            }
        DbVendor dbVendor = this._importProfile.getDbConfig().getDatabaseVendor();

        // Get the maximum identity ID in the table to reset.
        int stringLength = 64;
        StringBuilder selectSQL = new StringBuilder(stringLength).append("SELECT MAX(").append(columnDefinition.getColumnName())
                .append(") FROM ").append(tableName);

        sqlStr = selectSQL.toString();
        if (LOGGER.isDebugEnabled()) LOGGER.debug("Find maxID sql= " + sqlStr + " for table = " + tableName);
        Statement statement = null;
        // -1 marks that no row came back. An empty table still returns one row holding SQL NULL,
        // and JDBC getLong reads that as 0, so an empty table gives maxID 0, not -1.
        long maxID = -1;
        try
            {
            statement = connection.createStatement();
            // Execute the SQL to get the maximum identity ID in the table.
            if (statement.execute(sqlStr))
                {
                ResultSet resultSet = null;
                try
                    {
                    resultSet = statement.getResultSet(); // Get the result set.
                    if (resultSet.next()) // If got the maximum identity ID.
                        {
                        maxID = resultSet.getLong(1); // Get the maximum identity ID.
                        }
                    }
                finally
                    {
                    SQLUtil.closeResultSet(resultSet); // Close the result set.
                    }
                }

            if (-1 == maxID) return; // if no max id then return.

            if (LOGGER.isDebugEnabled()) LOGGER.debug("maxID=" + maxID + " for table = " + tableName);

            // Iterate over the SQL statements to execute for resetting the identity ID values.
            List<String> sqlList = new ArrayList<String>();
            int alterStringLength = 128;
            selectSQL = new StringBuilder(alterStringLength);
            // Vendors with no case here, such as TERADATA, add no statements, so the identity is
            // not reset for them.
            switch (dbVendor)
                {
                case DB2:
                    // DB2 restarts at the next value to hand out. With maxID 42 the column
                    // restarts with 43.
                    selectSQL.append("ALTER TABLE ").append(targetTableDefinition.getTableName()).append(" ALTER COLUMN ")
                            .append(columnDefinition.getColumnName()).append(" RESTART WITH ").append(String.valueOf(maxID + 1));
                    sqlList.add(selectSQL.toString());
                    break;
                case MSSQL:
                    // Unlike DB2, MSSQL is reseeded to the current maximum itself. With an
                    // increment of one and existing rows, the next generated value is maxID + 1.
                    selectSQL.append("dbcc checkident (").append(targetTableDefinition.getTableName()).append(", reseed, ")
                            .append(String.valueOf(maxID)).append(')');
                    sqlList.add(selectSQL.toString());
                    break;
                case MYSQL:
                    // The value given is maxID itself, not maxID + 1 as for DB2.
                    selectSQL.append("ALTER TABLE ").append(targetTableDefinition.getTableName()).append(" auto_increment=").append(maxID);
                    sqlList.add(selectSQL.toString());
                    break;
                // Oracle has no direct way to set a sequence value, so the sequence is moved by
                // changing its increment and calling nextval. With currentSeq 57 and maxID 42:
                // INCREMENT BY -57 then nextval gives 0, INCREMENT BY 41 then nextval gives 41,
                // INCREMENT BY 1 then nextval gives 42. The increment is left at 1, so the next
                // insert gets 43.
                case ORACLE:
                    String seqName = tableProfile.getSequenceNameForDbVendor(dbVendor);
                    String selectNextValFromDual = "SELECT " + seqName + ".nextval from dual";
                    // This first nextval call advances the sequence, and the value it returns is
                    // the one the negative increment below cancels. The later steps depend on it
                    // having run.
                    long currentSeq = -1;
                    // Execute the SQL to get the current value of the sequence.
                    if (statement.execute(selectNextValFromDual))
                        {
                        ResultSet resultSet = null;
                        try
                            {
                            resultSet = statement.getResultSet(); // Get the result set.
                            if (resultSet.next()) // If got the sequence value.
                                {
                                currentSeq = resultSet.getLong(1); // Get the sequence value.
                                }
                            }
                        finally
                            {
                            SQLUtil.closeResultSet(resultSet); // Close the result set.
                            }
                        }

                    if (LOGGER.isDebugEnabled()) LOGGER.debug("currentSeq=" + currentSeq + " for table = " + tableName);

                    selectSQL.append("ALTER SEQUENCE ").append(seqName).append(" INCREMENT BY -").append(String.valueOf(currentSeq))
                            .append(" minvalue 0");
                    sqlList.add(selectSQL.toString());
                    selectSQL.setLength(0);
                    sqlList.add(selectNextValFromDual);

                    // When maxID is 1 this step is skipped and the final INCREMENT BY 1 step alone
                    // moves the sequence from 0 to 1.
                    if (1 < maxID) // If the maximum identity ID is greater than one.
                        {
                        selectSQL.append("ALTER SEQUENCE ").append(seqName).append(" INCREMENT BY ").append(String.valueOf(maxID - 1));
                        sqlList.add(selectSQL.toString());
                        selectSQL.setLength(0);
                        sqlList.add(selectNextValFromDual);
                        }

                    if (0 < maxID) // If the maximum identity ID is not zero.
                        {
                        selectSQL.append("ALTER SEQUENCE ").append(seqName).append(" INCREMENT BY 1");
                        sqlList.add(selectSQL.toString());
                        selectSQL.setLength(0);
                        sqlList.add(selectNextValFromDual);
                        }
                    break;
                // When the profile names no sequence, the name is built as
                // <actualName>_<idColumn>_seq. For table T with ID column ID this is 'T_ID_seq'.
                // setval to maxID makes the next nextval return maxID + 1.
                case POSTGRES:
                    String sequenceName = tableProfile.getSequenceNameForDbVendor(dbVendor);
                    if (null == sequenceName)
                        {
                        selectSQL.append("SELECT setval('").append(tableProfile.getActualName()).append('_')
                                .append(tableProfile.getColumnNameID()).append("_seq', ").append(String.valueOf(maxID)).append(')');
                        }
                    else
                        {
                        selectSQL.append("SELECT setval('").append(sequenceName).append("', ").append(String.valueOf(maxID)).append(')');
                        }
                    sqlList.add(selectSQL.toString());
                    break;
                }

            // If there are SQL statements to execute on the target database.
            if (!sqlList.isEmpty())
                {
                // Statements run in list order. For Oracle each ALTER SEQUENCE must run before the
                // nextval that follows it, so the list must not be reordered or deduplicated;
                // selectNextValFromDual is added more than once on purpose.
                for (String sql : sqlList)
                    {
                    if (LOGGER.isDebugEnabled()) LOGGER.debug("Execute SQL to reset auto incrementing identity ID: " + sql);
                    statement.execute(sql);
                    }
                }
            }
        catch (SQLException e)
            {
            throw newSQLDbExceptionForTable(e, targetTableDefinition.getTableName());
            }
        finally
            {
            SQLUtil.closeStatement(statement); // Close the statement.
            }
        }

    /**
     * <p>
     * Sets the SQL statements to be called prior to inserting records.
     * </p>
     * 
     * @param tableName
     *            the table name
     * @param preInsertSQL
     *            list of SQL statements (i.e. SELECT, INSERT, UPDATE, DELETE, etc.) to be executed prior to inserting records into the table or null
     *            if none
     */
    public void setPreInsertSQL(String tableName, List<String> preInsertSQL)
        {
        // A null table name is ignored and a null list is stored as empty. Keys are upper-cased
        // with Locale.US so lookups ignore case regardless of the default locale.
        if (null != tableName)
            {
            List<String> list = preInsertSQL;
            if (null == preInsertSQL)
                list = Collections.emptyList();
            this._tableName2PreInsertSQL.put(tableName.toUpperCase(Locale.US), list);
            }
        }

    /**
     * <p>
     * Sets the SQL statements to be called after inserting records.
     * </p>
     * 
     * @param tableName
     *            the table name
     * @param postInsertSQL
     *            list of SQL statements (i.e. SELECT, INSERT, UPDATE, DELETE, etc.) to be executed after inserting records into the table.
     */
    public void setPostInsertSQL(String tableName, List<String> postInsertSQL)
        {
        if (null != tableName)
            {
            List<String> list = postInsertSQL;
            if (null == postInsertSQL)
                list = Collections.emptyList();
            this._tableName2PostInsertSQL.put(tableName.toUpperCase(Locale.US), list);
            }
        }

    /**
     * <p>
     * Gets the SQL statements to be executed prior to inserting records for a specified table.
     * </p>
     * 
     * @param tableName
     *            the table name
     * @return list of update SQL
     */
    public List<String> getPreInsertSQL(String tableName)
        {
        // The table name must be non-null here, unlike in the setter. The result is never null,
        // only empty.
        List<String> list = this._tableName2PreInsertSQL.get(tableName.toUpperCase(Locale.US));
        if (null == list)
            {
            list = Collections.emptyList();
            }
        return list;
        }

    /**
     * <p>
     * Gets the SQL statements to be executed after inserting records for a specified table.
     * </p>
     * 
     * @param tableName
     *            the table name
     * @return list of update SQL
     */
    public List<String> getPostInsertSQL(String tableName)
        {
        List<String> list = this._tableName2PostInsertSQL.get(tableName.toUpperCase(Locale.US));
        if (null == list)
            {
            list = Collections.emptyList();
            }
        return list;
        }

    /**
     * <p>
     * Adds column specification that should be set for a named column when restoring the database table.
     * </p>
     * 
     * @param tableName
     *            the database table name
     * @param columnName
     *            the database table column name
     * @param columnSpecification
     *            the column specification to be used to read the column when writing the data
     */
    public void addColumnSpecification(String tableName, String columnName, ColumnSpecificationInterface columnSpecification)
        {
        // A null specification can be stored; getColumnSpecification then still returns a default
        // one.
        if (null != tableName && null != columnName)
            {
            String tableNameUpCase = tableName.toUpperCase(Locale.US);
            Map<String, ColumnSpecificationInterface> columnName2ColumnSpecificationMap = this._tableName2ColumnSpecification.get(tableNameUpCase);
            if (null == columnName2ColumnSpecificationMap)
                {
                columnName2ColumnSpecificationMap = new HashMap<String, ColumnSpecificationInterface>(1);
                this._tableName2ColumnSpecification.put(tableNameUpCase, columnName2ColumnSpecificationMap);
                }
            columnName2ColumnSpecificationMap.put(columnName.toUpperCase(Locale.US), columnSpecification);
            }
        }

    /**
     * <p>
     * Removes column specification that should be set for a named column when restoring the database table.
     * </p>
     * 
     * @param tableName
     *            the database table name
     * @param columnName
     *            the database table column name
     * @param columnSpecification
     *            the column specification to be used to read the column when writing the data
     */
    public void removeColumnSpecification(String tableName, String columnName, ColumnSpecificationInterface columnSpecification)
        {
        if (null != tableName && null != columnName)
            {
            String tableNameUpCase = tableName.toUpperCase(Locale.US);
            Map<String, ColumnSpecificationInterface> columnName2ColumnSpecificationMap = this._tableName2ColumnSpecification.get(tableNameUpCase);
            if (null != columnName2ColumnSpecificationMap)
                {
                columnName2ColumnSpecificationMap.remove(columnName.toUpperCase(Locale.US));
                }
            }
        }

    /**
     * <p>
     * Gets the column specification to be used when writing the column data to the target database.
     * </p>
     * 
     * @param tableName
     *            the database table name
     * @param columnName
     *            the database table column name
     * @return the column specification to be used when writing the column data to the target database
     */
    public ColumnSpecificationInterface getColumnSpecification(String tableName, String columnName)
        {
        ColumnSpecificationInterface columnSpecification = null;
        if (null != tableName && null != columnName)
            {
            String tableNameUpCase = tableName.toUpperCase(Locale.US);
            Map<String, ColumnSpecificationInterface> columnName2ColumnSpecificationMap = _tableName2ColumnSpecification.get(tableNameUpCase);
            if (null != columnName2ColumnSpecificationMap)
                {
                columnSpecification = columnName2ColumnSpecificationMap.get(columnName.toUpperCase(Locale.US));
                }
            }
        // Never returns null, so callers can use the result without a check.
        if (null == columnSpecification)
            columnSpecification = new ColumnSpecification();

        return columnSpecification;
        }

    /**
     * 
     * <p>
     * Reads the column data from the object input stream.
     * </p>
     * 
     * @param columnDefinition
     *            the column definition for the data being read
     * @param objectInputStream
     *            the object input stream
     * @return the data read from the object input stream
     * @throws DbException
     *             will be thrown if there is a problem reading the data from the object input stream
     */
    protected Object readColumnDataFromObjectInput(ColumnDefinition columnDefinition, ObjectInputStream objectInputStream)
        throws DbException
        {
        Object data = null;
        int sqlDataType = columnDefinition.getDataType();
        // If reading a BLOB or CLOB field and this reader uses the byte array utility then read using the byte array utility, else read using the object
        // stream reader.
        if ((java.sql.Types.BLOB == sqlDataType || java.sql.Types.CLOB == sqlDataType) && this._isUsingByteArrayUtil)
            data = this._byteArrayUtil.readBytes(objectInputStream);
        else
            {
            try // Try reading the data.
                {
                // Read the data using an object reader.
                ObjectReaderWriterInterface reader = this._importProfile.getObjectInputStreamReader();
                data = reader.readObject(objectInputStream);
                }
            catch (IOException e)
                {
                throw newIODbException(e);
                }
            catch (ClassNotFoundException e)
                {
                throw newCNFDbException(e);
                }
            }
        return data;
        }

    /**
     * <p>
     * Gets the byte array utility being used to read BLOB data.
     * </p>
     * 
     * @return the byte array utility being used to read BLOB data
     */
    protected ByteArrayUtil getByteArrayUtil()
        {
        return this._byteArrayUtil;
        }

    /**
     * <p>
     * Gets the table definition from the object input stream.
     * </p>
     * <p>
     * If isLog is true then this method will also log the table definition being read.
     * </p>
     * 
     * @return the table definition read from the object input stream or null if not found
     * @throws DbException
     *             will be thrown if there is a problem reading the table definition
     */
    protected TableDefinition getTableDefinition(ObjectInputStream objectInputStream, boolean isLog)
        throws DbException
        {
        TableDefinition tableDefinition = null;
        try
            {
            ObjectReaderWriterInterface reader = this._importProfile.getObjectInputStreamReader();
            // A first object that is not a TableDefinition raises a ClassCastException, which is
            // not wrapped in a DbException.
            tableDefinition = (TableDefinition)reader.readObject(objectInputStream);
            if (isLog)
                logTableDefinition(tableDefinition);
            return tableDefinition;
            }
        catch (IOException e)
            {
            throw newIODbException(e);
            }
        catch (ClassNotFoundException e)
            {
            throw newCNFDbException(e);
            }
        }

    /**
     * <p>
     * Closes all the closeables in the collection and removes them from the collection.
     * </p>
     * 
     * @param closeables
     *            the closeables that are to be closed
     */
    protected void closeCloseables(Collection<Closeable> closeables)
        {
        // The collection's iterator must support remove. It is empty on return.
        for (Iterator<Closeable> iter = closeables.iterator(); iter.hasNext();)
            {
            Closeable closeable = iter.next();
            CloseUtil.close(closeable);
            iter.remove();
            }
        }

    /**
     * <p>
     * Creates and returns a new object input stream created from the zip file entry.
     * </p>
     * 
     * @param zipFile
     *            the zip file from which to open the zip entry
     * @param zipEntry
     *            the zip entry from which to create the object input stream
     * @return the new object input stream for the zip entry
     * @throws DbException
     *             will be thrown if there is a problem creating the object input stream
     */
    protected ObjectInputStream newObjectInputStream(ZipFile zipFile, ZipEntry zipEntry)
        throws DbException
        {
        ObjectInputStream objectInput = null;
        try
            {
            // The ObjectInputStream constructor reads the stream header, so an empty or corrupt
            // entry fails here. The caller owns the returned stream and must close it; the zip
            // file stays open.
            objectInput = new ObjectInputStream(new BufferedInputStream(zipFile.getInputStream(zipEntry)));
            }
        catch (IOException e)
            {
            throw new DbException("Error creating object input stream to read " + zipEntry.getName() + " from " + zipFile.getName(), e);
            }
        return objectInput;
        }

    /**
     * <p>
     * Executes the prepared statement as an update.
     * </p>
     * 
     * @param preparedStatement
     *            the prepared statement to be executed
     * @param tableDefinition
     *            the table definition describing the table being updated
     * @return the number of rows affected
     * @throws DbException
     *             will be thrown if a table update error occurs
     */
    protected int executeUpdate(PreparedStatement preparedStatement, TableDefinition tableDefinition)
        throws DbException
        {
        int numRows = 0;
        String tableName = tableDefinition.getTableName();
        try
            {
            numRows = preparedStatement.executeUpdate();
            // Only updates that changed rows count toward the periodic commit.
            if (0 < numRows)
                {
                logTableRecordInsertion(tableName, numRows);
                commitRecords(preparedStatement.getConnection());
                }
            }
        catch (SQLException e)
            {
            throw newSQLDbExceptionForTable(e, tableName);
            }
        return numRows;
        }

    /**
     * <p>
     * Executes the prepared statement as a batch update.
     * </p>
     * 
     * @param preparedStatement
     *            the prepared statement to be executed
     * @param tableDefinition
     *            the table definition describing the table being updated
     * @return the number of rows affected
     * @throws DbException
     *             will be thrown if a table update error occurs
     */
    protected int executeBatchUpdate(PreparedStatement preparedStatement, TableDefinition tableDefinition)
        throws DbException
        {
        int numRows = 0;
        String tableName = tableDefinition.getTableName();
        Connection connection = null;
        try
            {
            connection = preparedStatement.getConnection();
            int[] updateCounts = preparedStatement.executeBatch();
            numRows = processUpdateCounts(updateCounts);
            if (0 < numRows)
                {
                logTableRecordInsertion(tableName, numRows);
                // commitRecords is called once per executed batch, not once per row, so the commit
                // counter counts batches. With 100 updates per commit and batches of 40, a
                // periodic commit happens every 100 batches, or 4000 rows.
                commitRecords(connection);
                }
            }
        catch (BatchUpdateException batchUpdateException)
            {
            // Many drivers put the specific cause in the chained exception, so it is logged
            // separately before the batch exception is wrapped.
            SQLException sqlException = batchUpdateException.getNextException();
            if (null != sqlException)
                LOGGER.error("BatchUpdateException's next exception", sqlException);

            // Called only for its logging of which commands failed; the returned count is not
            // used.
            processUpdateCounts(batchUpdateException.getUpdateCounts());

            // The rollback discards everything since the last commit, which with periodic commits
            // can include earlier successful batches. If the rollback itself fails, its
            // DbException is thrown instead of the batch exception.
            if (null != connection)
                rollback(connection);

            throw newSQLDbExceptionForTable(batchUpdateException, tableName);
            }
        catch (SQLException sqlException)
            {
            throw newSQLDbExceptionForTable(sqlException, tableName);
            }

        // If some rows were inserted.
        if (0 < numRows)
            {
            // The reset runs after every batch that inserted rows, after commitRecords. When the
            // periodic commit has not been reached, it runs while those rows are still
            // uncommitted.
            resetIdentityID(connection, tableDefinition); // Reset the identity ID column.
            }
        return numRows;
        }

    /**
     * <p>
     * Processes the update counts, logging each failed batch command.
     * </p>
     * 
     * @param updateCounts
     *            the update counts to be processed
     * @return the total number of records updated
     */
    private int processUpdateCounts(int[] updateCounts)
        {
        int numRows = 0;
        // i is incremented before the failure is logged, so command numbers in the log are
        // 1-based. Counts {1, 1, -2, -3} total 3 and log "batch command 4 failed".
        for (int i = 0, numItems = updateCounts.length; i < numItems;)
            {
            int updatedRows = updateCounts[i++];
            if (0 <= updatedRows)
                {
                numRows += updatedRows;
                continue;
                }

            if (Statement.EXECUTE_FAILED == updatedRows)
                {
                LOGGER.error("Execution of batch command " + i + " failed.");
                continue;
                }

            // SUCCESS_NO_INFO means the command ran but its row count is unknown, so it is counted
            // as one row. Negative values other than the two constants add nothing.
            if (Statement.SUCCESS_NO_INFO == updatedRows)
                {
                ++numRows;
                }
            } // for (int i = 0, numItems = updateCounts.length; i < numItems;)
        return numRows;
        }

    /**
     * <p>
     * Commits the recently inserted records.
     * </p>
     * <p>
     * If committing after a specified number of updates, the commit only happens once that number of updates has been reached.
     * </p>
     * 
     * @param connection
     *            the database connection
     * @return true committed else false if not committed
     * @throws DbException
     *             will be thrown by this method if unable to committed
     */
    protected boolean commitRecords(Connection connection)
        throws DbException
        {
        boolean hasCommitted = false;
        // If committing after every update or the number of updates until a commit has been reached.
        if (0 == this._maxNumUpdatesPerCommit || 0 >= --this._numUpdatesUntilCommit)
            {
            hasCommitted = commit(connection);
            }
        return hasCommitted;
        }

    /**
     * <p>
     * Commits the recently inserted records.
     * </p>
     * 
     * @param connection
     *            the database connection
     * @return true committed else false if not committed
     * @throws DbException
     *             will be thrown by this method if unable to committed
     */
    protected boolean commit(Connection connection)
        throws DbException
        {
        boolean hasCommitted = false;
        try
            {
            connection.commit();
            hasCommitted = true;
            if (LOGGER.isTraceEnabled())
                {
                LOGGER.trace("Commit");
                }
            // The reset also happens when commit is called directly, so an explicit commit
            // restarts the periodic count.
            if (0 < this._maxNumUpdatesPerCommit)
                {
                this._numUpdatesUntilCommit = this._maxNumUpdatesPerCommit; // Reset the number of table updates until a commit is needed.
                }
            }
        catch (SQLException e)
            {
            throw newSQLDbException(e); // Rethrow exception.
            }
        return hasCommitted;
        }

    /**
     * <p>
     * Rolls back the recent updates to the database.
     * </p>
     * 
     * @param connection
     *            the database connection
     * @throws DbException
     *             will be thrown by this method if unable to rolled back
     */
    protected void rollback(Connection connection)
        throws DbException
        {
        try
            {
            // A null connection is accepted and nothing is rolled back.
            if (null != connection)
                connection.rollback(); // Rollback the table modifications.
            }
        catch (SQLException e)
            {
            throw newSQLDbException(e); // Rethrow exception.
            }
        }

    /**
     * <p>
     * Creates a new database exception for handling class not found exceptions.
     * </p>
     * 
     * @param classNotFoundException
     *            the class not found exception thrown because an object could not be found to load
     * @return the new database exception
     */
    protected DbException newCNFDbException(ClassNotFoundException classNotFoundException)
        {
        return new DbException("An unexpected object was read.", classNotFoundException);
        }

    /**
     * <p>
     * Creates a new database exception for handling general IOExceptions.
     * </p>
     * 
     * @param ioException
     *            the IOException thrown while trying to load an object
     * @return the new database exception
     */
    protected DbException newIODbException(IOException ioException)
        {
        return new DbException("An IOException was encountered.", ioException);
        }

    /**
     * <p>
     * Creates a new database exception for handling SQL exceptions not associated with any table.
     * </p>
     * 
     * @param sqlException
     *            the SQL exception throw while modifying the database table
     * @return the new database exception
     */
    protected static DbException newSQLDbException(SQLException sqlException)
        {
        // Same message, without the table suffix.
        return newSQLDbExceptionForTable(sqlException, null);
        }

    /**
     * <p>
     * Creates a new database exception for handling SQL exceptions associated with a table, if any.
     * </p>
     * 
     * @param sqlException
     *            the SQL exception throw while modifying the database table
     * @param tableName
     *            the name of the table being modified or null
     * @return the new database exception
     */
    protected static DbException newSQLDbExceptionForTable(SQLException sqlException, String tableName)
        {
        int stringLength = 128;
        // Produces for example "SQLException[Error code=942][SQLState=42000] processing table T".
        // The error is logged here, so callers need not log it again.
        StringBuilder errorMsg = new StringBuilder(stringLength).append("SQLException[Error code=").append(sqlException.getErrorCode())
                .append("][SQLState=").append(sqlException.getSQLState()).append(']');
        if (null != tableName)
            {
            errorMsg.append(" processing table ").append(tableName);
            }
        String msg = errorMsg.toString();

        LOGGER.error(msg, sqlException); // Log the msg.

        return new DbException(msg, sqlException); // Return exception
        }

    /**
     * <p>
     * Creates a new database exception for handling SQL exceptions.
     * </p>
     * 
     * @param sqlException
     *            the SQL exception thrown while modifying the table
     * @param columnDefinition
     *            the column definition for the data being set
     * @param data
     *            the data to be written
     * @return the new database exception
     */
    protected DbException newColumnSQLDbException(SQLException sqlException, ColumnDefinition columnDefinition, Object data)
        {
        int stringLength = 64;
        StringBuilder errorMsg = new StringBuilder(stringLength).append(
                "SQLException[Error code=" + sqlException.getErrorCode() + "][SQLState=" + sqlException.getSQLState() + ']');
        if (null != columnDefinition)
            {
            // The data is appended with its toString, so byte arrays appear as type and identity,
            // not contents.
            errorMsg.append("[table=").append(columnDefinition.getTableName()).append("][column=").append(columnDefinition.getColumnName())
                    .append("][data=").append(data).append(']');
            }
        String msg = errorMsg.toString();

        LOGGER.error(msg, sqlException); // Log the msg.

        return new DbException(msg, sqlException); // Return exception
        }

    /**
     * <p>
     * Creates a new database exception for handling prepared statement data exceptions.
     * </p>
     * 
     * @param exception
     *            the exception thrown while modifying the table
     * @param columnDefinition
     *            the column definition for the data being set
     * @param data
     *            the data to be written
     * @return the new database exception
     */
    protected DbException newColumnDbException(Exception exception, ColumnDefinition columnDefinition, Object data)
        {
        int stringLength = 64;
        StringBuilder errorMsg = new StringBuilder(stringLength).append("Unable to set prepared statement parameter. ");
        if (null != columnDefinition)
            {
            errorMsg.append("[table=").append(columnDefinition.getTableName()).append("][column=").append(columnDefinition.getColumnName())
                    .append("][data=").append(data).append(']');
            }
        String msg = errorMsg.toString();

        LOGGER.error(msg, exception); // Log the msg.

        return new DbException(msg, exception); // Return exception
        }

    /**
     * <p>
     * Logs the contents of a table definition.
     * </p>
     * <p>
     * If debug logging is on then output the class name of the table importer and the table name. If info logging is on then the record count is written
     * as an INFO message.
     * </p>
     * 
     * @param tableDefinition
     *            the table definition to be displayed
     */
    protected void logTableDefinition(TableDefinition tableDefinition)
        {
        String tableName = tableDefinition.getTableName();

        if (LOGGER.isDebugEnabled())
            LOGGER.debug("TableImporter[class=" + this.getClass().getName() + "][table=" + tableName + ']');

        if (LOGGER.isInfoEnabled())
            LOGGER.info(Message.format(RB.getResources(), "Table.recordCount.fmt.txt", tableName, tableDefinition.getRecordCount()));
        }

    /**
     * <p>
     * Logs the record being inserted to the database table.
     * </p>
     * 
     * @param rowIndex
     *            the index of the record being inserted into the database
     */
    protected void logRecordInsertion(long rowIndex)
        {
        if (LOGGER.isTraceEnabled())
            {
            LOGGER.trace("         Inserted record " + rowIndex);
            }
        }

    /**
     * <p>
     * Logs the record being inserted to the database table.
     * </p>
     * 
     * @param tableName
     *            the name of the database table being updated
     * @param numRecords
     *            the number of records being inserted into the database
     */
    protected void logTableRecordInsertion(String tableName, int numRecords)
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
     * <p>
     * Logs the number of records being inserted into the database table.
     * </p>
     * 
     * @param insertedRecordCount
     *            the record index being displayed
     */
    protected void logRecordInsertionCount(long insertedRecordCount)
        {
        if (LOGGER.isDebugEnabled())
            {
            LOGGER.debug("   Inserted record count: " + insertedRecordCount);
            }
        }

    /**
     * <p>
     * Logs the record index.
     * </p>
     * 
     * @param rowIndex
     *            the record index being displayed
     */
    protected void logRecord(long rowIndex)
        {
        if (LOGGER.isDebugEnabled())
            {
            LOGGER.debug("   Record: " + rowIndex);
            }
        }

    /**
     * <p>
     * Verifies that the name of the table to be processed is supported the specified importer. If not supported a database exception is thrown.
     * </p>
     * 
     * @param supportedTableName
     *            the name of the table type to be processed
     * @param tableName
     *            the name of the table to be processed
     * @throws DbException
     *             will be thrown if the table is not supported
     */
    protected void verifyImporterSupportsTable(String supportedTableName, String tableName)
        throws DbException
        {
        // The match ignores case; supportedTableName must be non-null.
        if (!supportedTableName.equalsIgnoreCase(tableName))
            {
            throw new DbException("The " + this.getClass().getName() + " can not be used to process data from the '" + tableName + "' table.");
            }
        }

    /**
     * <p>
     * Logs the table definition column data.
     * </p>
     * 
     * @param columnName
     *            the column name being displayed
     * @param data
     *            the data of the column being displayed
     */
    protected void logData(String columnName, Object data)
        {
        if (LOGGER.isDebugEnabled())
            {
            LOGGER.debug("      " + columnName + '=' + data);
            }
        }

    /**
     * <p>
     * Gets the profile being used to import this database table data.
     * </p>
     * 
     * @return the profile being used to import this database table data
     */
    public ImportProfile getImportProfile()
        {
        return this._importProfile;
        }

    /**
     * <p>
     * Sets the profile being used to import this database table data.
     * </p>
     * 
     * @param importProfile
     *            the plug-in database schema describing the database export and import
     */
    public void setImportProfile(ImportProfile importProfile)
        {
        this._importProfile = importProfile;

        // The profile must be non-null. It is stored before this call, so a null still replaces
        // the previous profile before the NullPointerException.
        DbVendor dbVendor = this._importProfile.getDbConfig().getDatabaseVendor();
        this._dataAdapterFactory = new DataAdapterFactory(dbVendor);

        // setDataAdapters later clears and refills this map in place, so it must be called only
        // after the profile is set, or _dataAdapters is still null.
        this._dataAdapters = this._dataAdapterFactory.getDefaultDataAdapters();

        //
        // If the file versions require the byte array utility to read and write byte arrays (i.e. binary data)
        // then set the flag to write byte arrays as byte arrays. Otherwise, write using an object reader/writer.
        //
        UsageVersion tableFileVersion = importProfile.getDatabaseTableVersion();
        // Only exact file versions 2.0.0 and 3.0.0 use the byte array utility. Any other version,
        // newer ones included, reads BLOB and CLOB data through the object reader.
        this._isUsingByteArrayUtil = (0 == DbFileVersions.VERSION_3_0_0.compareTo(tableFileVersion) || 0 == DbFileVersions.VERSION_2_0_0
                .compareTo(tableFileVersion));

        // A batchSize system property takes precedence over every vendor default. None of the
        // vendor branches below then run, so no periodic commit is configured and _isTeradata is
        // left false even when the vendor is Teradata.
        if (null != DEFAULT_STATEMENTS_FOR_BATCH)
            {
            setMaxNumStatementsPerBatch(DEFAULT_MAX_NUM_STATEMENTS_FOR_BATCH); // Use system properties value.
            }
        else if (DbVendor.TERADATA == dbVendor) // For targeting Teradata.
            {
            // Values set here and _isTeradata are never cleared by a later call, so setting a
            // second profile for another vendor keeps these Teradata settings.
            setMaxNumUpdatesPerCommit(DEFAULT_MAX_NUM_UPDATES_FOR_COMMIT); // Set the default maximum number of statements to be executed before committing.
            setMaxNumStatementsPerBatch(DEFAULT_MAX_NUM_STATEMENTS_FOR_BATCH_TERADATA); // Set the default maximum number of prepared statements to be batched.
            this._isTeradata = true; // Set is Teradata flag.
            }
        else if (DbVendor.DB2 == dbVendor) // For targeting DB2.
            {
            setMaxNumStatementsPerBatch(DEFAULT_MAX_NUM_STATEMENTS_FOR_BATCH_DB2); // Set the default maximum number of prepared statements to be batched.
            }
        else if (DbVendor.MSSQL == dbVendor) // For targeting MS SQL Server.
            {
            setMaxNumStatementsPerBatch(DEFAULT_MAX_NUM_STATEMENTS_FOR_BATCH_MSSQL); // Set the default maximum number of prepared statements to be batched.
            }

        }

    /**
     * <p>
     * Gets a copy of the map of data type convertors.
     * </p>
     * 
     * @return the data type convertors map settable via {@link #setDataAdapters(Map)}
     */
    public Map<String, DataAdapterInterface> getDataAdapters()
        {
        // The copy means edits to the returned map do not change this importer; pass the edited
        // map back through setDataAdapters.
        return new HashMap<String, DataAdapterInterface>(this._dataAdapters);
        }

    /**
     * <p>
     * Sets the data type convertors map.
     * </p>
     * 
     * @param dataAdapters
     *            the new data type convertors map to be used
     */
    public void setDataAdapters(Map<String, DataAdapterInterface> dataAdapters)
        {
        // The contents are replaced, not merged, and a null argument throws NullPointerException.
        this._dataAdapters.clear();
        this._dataAdapters.putAll(dataAdapters);
        }

    /**
     * <p>
     * Gets the data adapter for the type to type conversion.
     * </p>
     * 
     * @param fromJavaSqlType
     *            the data type to be converted from
     * @param toJavaSqlType
     *            the type to be converted to
     * @return the data type data adapter for the type to type conversion or <code>null</code> if no data adapter exits.
     */
    public DataAdapterInterface getDataAdapter(int fromJavaSqlType, int toJavaSqlType)
        {
        // Returns null when no adapter is registered for the type pair.
        return this._dataAdapters.get(this._dataAdapterFactory.getTypeToTypeMapKey(fromJavaSqlType, toJavaSqlType));
        }

    /**
     * <p>
     * Gets the column specifications that describe the columns to be restored in the target database.
     * </p>
     * 
     * @param fromTableDefinition
     *            the table definition of the table being exported
     * @param toTableDefinition
     *            the table definition of the table being imported
     * @return the column specifications that describe the columns to be restored in the target database
     */
    public List<ColumnSpecificationInterface> getColumnSpecifications(TableDefinition fromTableDefinition, TableDefinition toTableDefinition)
        {
        String fromTableName = fromTableDefinition.getTableName();
        String targetTableName = toTableDefinition.getTableName();
        List<ColumnDefinition> fromColumnDefinitions = fromTableDefinition.getColumnDefinitions();
        Map<String, ColumnDefinition> toColumnDefinitionsMap = toTableDefinition.getColumnDefinitionMap();
        int numColumns = fromColumnDefinitions.size();
        List<ColumnSpecificationInterface> columnSpecifications = new ArrayList<ColumnSpecificationInterface>(numColumns);
        ColumnSpecificationInterface columnSpecification;
        ColumnDefinition fromColumnDefinition;
        ColumnDefinition toColumnDefinition;
        DataAdapterInterface dataAdapter;
        String fromColumnName;
        for (int i = 0; i < numColumns; i++)
            {
            fromColumnDefinition = fromColumnDefinitions.get(i);
            fromColumnName = fromColumnDefinition.getColumnName();
            // The returned object is the registered override when one exists, so setting its data
            // adapter below changes the stored entry for later calls too. Unmapped columns get a
            // fresh default object each time.
            columnSpecification = getColumnSpecification(fromTableName, fromColumnName);
            if (!isColumnDeletedFromTable(targetTableName, fromColumnName))
                {
                toColumnDefinition = toColumnDefinitionsMap.get(fromColumnDefinition.getColumnName().toUpperCase(Locale.US));
                // The target map is looked up with an upper-cased name, so its keys are expected
                // in upper case. The adapter stays null when the target lacks the column or no
                // adapter exists for the type pair.
                dataAdapter = null == toColumnDefinition ? null : getDataAdapter(fromColumnDefinition.getDataType(), toColumnDefinition.getDataType());
                columnSpecification.setDataAdapter(dataAdapter);
                }
            else
                {
                if (LOGGER.isDebugEnabled())
                    LOGGER.debug("Database table " + fromTableName + " column " + fromColumnName
                            + " is not defined in the target database schema.");
                }
            // Deleted columns are still added, with no adapter set, so the list has exactly one
            // entry per source column in source order. newColumnInfoList indexes it by that
            // position.
            columnSpecifications.add(columnSpecification);
            }

        return columnSpecifications;
        }

    /**
     * <p>
     * Gets a list of data adapters to be used to modify the column data when restoring the table data into the target database.
     * </p>
     * 
     * @param fromTableDefinition
     *            the table definition of the table being exported
     * @param toTableDefinition
     *            the table definition of the table being imported
     * @return a list of data adapters to be used to modify the column data when restoring the table data into the target database or an entry may be
     *         null if no data adapter needed
     */
    public List<DataAdapterInterface> getDataAdapters(TableDefinition fromTableDefinition, TableDefinition toTableDefinition)
        {
        List<ColumnDefinition> fromColumnDefinitions = fromTableDefinition.getColumnDefinitions();
        Map<String, ColumnDefinition> toColumnDefinitionsMap = toTableDefinition.getColumnDefinitionMap();
        int numColumns = fromColumnDefinitions.size();
        String targetTableName = toTableDefinition.getTableName();
        List<DataAdapterInterface> dataAdapters = new ArrayList<DataAdapterInterface>(numColumns);

        DataAdapterInterface dataAdapter;
        ColumnDefinition toColumnDefinition;
        ColumnDefinition fromColumnDefinition;
        String columnName;
        for (int i = 0; i < numColumns; i++)
            {
            dataAdapter = null;
            fromColumnDefinition = fromColumnDefinitions.get(i);
            columnName = fromColumnDefinition.getColumnName();
            if (isColumnDeletedFromTable(targetTableName, columnName))
                {
                if (LOGGER.isDebugEnabled())
                    LOGGER.debug("Database table " + fromTableDefinition.getTableName() + " column " + fromColumnDefinition.getColumnName()
                            + " is not defined in the target database schema.");
                }
            else
                {
                toColumnDefinition = toColumnDefinitionsMap.get(columnName.toUpperCase(Locale.US));
                if (null != toColumnDefinition)
                    {
                    dataAdapter = getDataAdapter(fromColumnDefinition.getDataType(), toColumnDefinition.getDataType());
                    }
                }

            // A null is added for deleted or unmapped columns so positions stay aligned with the
            // source columns.
            dataAdapters.add(dataAdapter);
            }
        return dataAdapters;
        }

    /**
     * <p>
     * Gets the column definition contained in the list of table column definitions with the specified name, ignoring case.
     * </p>
     * 
     * @param columnDefinitions
     *            the table column definitions to be searched for the named column
     * @param columnName
     *            the name of the column being searched for
     * @return the column definition with the specified name or null if not found
     */
    public ColumnDefinition getColumnDefinitionByName(List<ColumnDefinition> columnDefinitions, String columnName)
        {
        ColumnDefinition columnDefinition = null;
        // Null arguments give null rather than an exception; the first case-insensitive match
        // wins.
        if (null != columnName && null != columnDefinitions)
            {
            for (ColumnDefinition nextColumnDefinition : columnDefinitions)
                {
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
     * <p>
     * Gets the column definitions for the specified columns the exist in the table to be restored and are defined in the target table.
     * </p>
     * 
     * @param srcTableDefinition
     *            the table definition object of the table in the source database
     * @param targetTableDefinition
     *            the table definition object of the corresponding table in the target database
     * @return the column definitions for the specified columns the exist in the table to be restored and are defined in the target table
     */
    public List<ColumnDefinition> getColumnDefinitions(TableDefinition srcTableDefinition, TableDefinition targetTableDefinition)
        {
        String srcTableName = srcTableDefinition.getTableName();
        List<ColumnDefinition> srcColumnDefinitions = srcTableDefinition.getColumnDefinitions();
        List<ColumnDefinition> list = new ArrayList<ColumnDefinition>(srcColumnDefinitions.size());
        List<String> targetColumnNames = targetTableDefinition.getColumnNames();
        Set<String> targetColumnNamesSet = new HashSet<String>(targetColumnNames.size());
        for (String columnName : targetColumnNames)
            {
            targetColumnNamesSet.add(columnName.toUpperCase(Locale.US));
            }
        String srcColumnName;
        for (ColumnDefinition columnDefinition : srcColumnDefinitions)
            {
            srcColumnName = columnDefinition.getColumnName();
            // Deletion is checked against the source table name here, while the other column
            // methods check it against the target table name. The two names can differ between
            // schema versions.
            if (!isColumnDeletedFromTable(srcTableName, srcColumnName))
                {
                // If this column is defined in the target database then add the column definition to the list.
                if (targetColumnNamesSet.contains(srcColumnName.toUpperCase(Locale.US)))
                    {
                    list.add(columnDefinition);
                    }
                else
                    {
                    if (LOGGER.isTraceEnabled())
                        LOGGER.trace("Database table '" + srcTableName + "' column '" + srcColumnName
                                + "' is not defined in the target database table.");
                    }
                }
            // else this stored column is not going to be loaded into the target database.
            } // for (ColumnDefinition columnDefinition : srcColumnDefinitions)

        return list;
        }

    /**
     * <p>
     * Gets the names of the specified columns the exist in the table to be restored and are defined in the target table.
     * </p>
     * <p>
     * Note: This calls the {@link #getColumnDefinitions(TableDefinition, TableDefinition) getColumnDefinitions} method whose results are used to
     * determine if a column is actually defined in the target database.
     * </p>
     * 
     * @param srcTableDefinition
     *            the table definition object of the table in the source database
     * @param targetTableDefinition
     *            the table definition object of the corresponding table in the target database
     * @return the names of the specified columns the exist in the table to be restored and are defined in the target table
     */
    public List<String> getTargetColumnNames(TableDefinition srcTableDefinition, TableDefinition targetTableDefinition)
        throws DbException
        {
        // The names keep the order of the kept source columns, and that order fixes the parameter
        // positions of the insert SQL built from them.
        List<ColumnDefinition> srcColumnDefinitions = getColumnDefinitions(srcTableDefinition, targetTableDefinition);
        int numColumns = srcColumnDefinitions.size();
        List<String> colNames = new ArrayList<String>(numColumns);
        String srcColumnName;
        String targetColumnName;
        for (ColumnDefinition columnDefinition : srcColumnDefinitions)
            {
            srcColumnName = columnDefinition.getColumnName();
            targetColumnName = getTargetColumnName(srcColumnName, targetTableDefinition);
            if (null != targetColumnName)
                {
                colNames.add(targetColumnName);
                }
            else if (_deletedColumnNames.contains(srcColumnName.toUpperCase(Locale.US)))
                { // this column doesn't exist in the target database
                if (LOGGER.isDebugEnabled())
                    LOGGER.debug("The '" + srcTableDefinition.getTableName() + "' database table column '" + srcColumnName
                            + "' does not exist in the target database.");
                }
            else
                {
                throw new DbException("Unable to determine the target database table column for source database table '"
                        + srcTableDefinition.getTableName() + "' column '" + srcColumnName + "'.");
                }
            }
        return colNames;
        }

    /**
     * <p>
     * Gets the name of the specified column in the target database or <code>null</code> if no corresponding column exists in the target database.
     * </p>
     * <p>
     * Note: This is would be overridden to modify the columns name or data types to be compatible with the target database.
     * </p>
     * 
     * @param srcColumnName
     *            the name of the column in the source database.
     * @param targetTableDefinition
     *            the table definition contain the columns in the target database
     * @return the name of the specified column in the target database or <code>null</code> if no corresponding column exists in the target database
     */
    public String getTargetColumnName(String srcColumnName, TableDefinition targetTableDefinition)
        {
        // Returns the target definition's own spelling of the name, so the insert SQL uses target
        // case whatever the source case was.
        String targetColumnName = null;
        if (!isColumnDeletedFromTable(targetTableDefinition.getTableName(), srcColumnName))
            {
            Map<String, ColumnDefinition> targetColumnDefinitionMap = targetTableDefinition.getColumnDefinitionMap();
            ColumnDefinition targetColumnDefinition = targetColumnDefinitionMap.get(srcColumnName.toUpperCase(Locale.US));
            if (null != targetColumnDefinition)
                {
                targetColumnName = targetColumnDefinition.getColumnName();
                }
            }
        return targetColumnName;
        }

    /**
     * <p>
     * Sets the names of columns that have been deleted from the target database schema that exists in the source database without having to be prefaced
     * by table name.
     * </p>
     * 
     * @param deletedColumnNames
     *            the names of columns to be ignored during the import process
     */
    public final void setDeletedColumns(Set<String> deletedColumnNames)
        {
        // The set is replaced, not merged, and null just clears it. Names are stored upper-cased
        // for case-insensitive matching; a null element throws NullPointerException.
        this._deletedColumnNames.clear();
        if (null != deletedColumnNames)
            {
            for (String columnName : deletedColumnNames)
                {
                this._deletedColumnNames.add(columnName.toUpperCase(Locale.US));
                }
            }
        }

    /**
     * <p>
     * Logs the columns that have been deleted from the target database schema.
     * </p>
     * 
     * @param tableDefinition
     *            the table definition describing the table being restored
     */
    protected void logDiscardedColumns(TableDefinition tableDefinition)
        {
        if (LOGGER.isDebugEnabled())
            {
            ImportProfile importProfile = getImportProfile();
            UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();
            UsageVersion targetSchemaVersion = importProfile.getTargetSchemaVersion();
            String targetTableName = tableDefinition.getTableName();
            String columnName = null;
            for (ColumnDefinition columnDefinition : tableDefinition.getColumnDefinitions())
                {
                columnName = columnDefinition.getColumnName();
                if (isColumnDeletedFromTable(targetTableName, columnName))
                    {
                    LOGGER.debug("The data for column '" + columnName + "' from source database schema version " + sourceSchemaVersion.toString()
                            + " will be discarded since this column is not supported in target database schema version "
                            + targetSchemaVersion.toString());
                    }
                }
            }
        }

    /**
     * <p>
     * Determines if the database vendor stores character data as CLOBs.
     * </p>
     * 
     * @param dbVendor
     *            the database vendor to be checked
     * @return true if stores character data as CLOBs
     */
    public boolean isClobDbVendor(DbVendor dbVendor)
        {
        // Keep this list in step with the CLOB branch in setPreparedStatementParameter.
        return DbVendor.DB2 == dbVendor || DbVendor.MSSQL == dbVendor || DbVendor.ORACLE == dbVendor || DbVendor.TERADATA == dbVendor;
        }

    /**
     * <p>
     * Determines if the specified column is to be ignored when importing into the target database when not setting the table name.
     * </p>
     * 
     * @param columnName
     *            the column name to be checked
     * @return true if to be ignored when importing into the target database when not setting the table name
     */
    public boolean isColumnDeleted(String columnName)
        {
        // This checks only the global, table-independent set from setDeletedColumns.
        // isColumnDeletedFromTable checks the per-table, per-schema-version set from the profile
        // instead.
        boolean hasColumn = false;
        if (null != columnName)
            {
            hasColumn = _deletedColumnNames.contains(columnName.toUpperCase(Locale.US));
            }
        return hasColumn;
        }

    /**
     * <p>
     * Determines if the specified column is to be ignored when importing into the target database.
     * </p>
     * 
     * @param tableName
     *            the table name to be checked
     * @param columnName
     *            the column name to be checked
     * @return true if to be ignored when importing into the target database
     */
    public boolean isColumnDeletedFromTable(String tableName, String columnName)
        {
        boolean hasColumn = false;
        // Without a profile no column counts as deleted.
        if (null != this._importProfile)
            {
            TableProfile tableProfile = this._importProfile.getTableProfile(tableName);
            if (null != tableProfile)
                {
                UsageVersion targetSchemaVersion = this._importProfile.getTargetSchemaVersion();
                Set<String> deletedColumns = tableProfile.getDeletedColumnsForSchemaVersion(targetSchemaVersion);
                // columnName must be non-null. The profile's deleted set is matched against the
                // upper-cased name, so its entries are expected in upper case.
                hasColumn = deletedColumns.contains(columnName.toUpperCase(Locale.US));
                }
            }
        return hasColumn;
        }

    /**
     * <p>
     * Gets the names of the specified columns the exist in the table to be restored and are defined in the target table.
     * </p>
     * 
     * @param columnDefinitions
     *            the defining list of column in the source file
     * @param targetColumnDefinitions
     *            the list of column definitions defined for the corresponding target database table
     * @return the column names for the columns in the file that are defined in the target table
     */
    public List<String> getColumnNames(List<ColumnDefinition> columnDefinitions, List<ColumnDefinition> targetColumnDefinitions)
        {
        // Only the global deleted set is consulted here. Each column is matched by a linear,
        // case-insensitive scan of the target list.
        int numColumns = (null == columnDefinitions) ? 0 : columnDefinitions.size();
        List<String> colNames = new ArrayList<String>(numColumns);
        if (0 < numColumns)
            {
            String columnName;
            String targetColumnName;
            for (ColumnDefinition columnDefinition : columnDefinitions)
                {
                columnName = columnDefinition.getColumnName();
                if (!isColumnDeleted(columnName))
                    {
                    targetColumnName = getTargetColumnName(columnName, targetColumnDefinitions);
                    if (null != targetColumnName)
                        {
                        colNames.add(targetColumnName);
                        }
                    }
                }
            }
        return colNames;
        }

    /**
     * <p>
     * Gets the name of the specified column in the target database.
     * </p>
     * 
     * @param columnName
     *            the column being searched for
     * @param targetColumnDefinitions
     *            the list of column definitions defined for the corresponding target database table
     * @return the name of the specified column in the target database or null if not found
     */
    public String getTargetColumnName(String columnName, List<ColumnDefinition> targetColumnDefinitions)
        {
        String targetColumnName = null;
        if (null != columnName && null != targetColumnDefinitions)
            {
            for (ColumnDefinition columnDefinition : targetColumnDefinitions)
                {
                String nextColumnName = columnDefinition.getColumnName();
                if (columnName.equalsIgnoreCase(nextColumnName))
                    {
                    targetColumnName = nextColumnName;
                    break;
                    }
                }
            }
        return targetColumnName;
        }

    /**
     * <p>
     * Gets a map of the target column names to column index positions.
     * </p>
     * 
     * @param targetColumnNames
     *            the column names used when creating the prepared statement
     * @return a map of the target column names to column index positions based on the position in the list beginning at one
     */
    public Map<String, Integer> getTargetColumnNameMap(List<String> targetColumnNames)
        {
        int numColumns = targetColumnNames.size();
        Map<String, Integer> targetColumnNameMap = new HashMap<String, Integer>(numColumns);
        for (int i = 0; i < numColumns;)
            {
            // Indexes start at one to match JDBC parameter numbering. ["id", "name"] gives {ID=1,
            // NAME=2}; names differing only in case keep the later index.
            targetColumnNameMap.put(targetColumnNames.get(i).toUpperCase(Locale.US), Integer.valueOf(++i));
            }
        return targetColumnNameMap;
        }

    /**
     * <p>
     * Gets the SQL for inserting records using a prepared statement.
     * </p>
     * 
     * @param targetTableDefinition
     *            the definition describing the database table columns in the plug-in database schema
     * @param tableColumnNames
     *            the list of column names to be written
     * @return the SQL for inserting records using a prepared statement.
     */
    protected String getSQLPreparedStatementForTableDefinition(TableDefinition targetTableDefinition, List<String> tableColumnNames)
        {
        // For columns ["ID", "NAME"] on table T this builds "INSERT INTO T (ID, NAME) VALUES (?,
        // ?)". The size estimates are only initial buffer capacities.
        int numColumns = tableColumnNames.size();
        int numCharsPerName = 15; // Estimate of 15 characters per column name
        int numCharsPerValue = 3; // Estimate of parameter value "?, "
        StringBuilder columnNames = new StringBuilder(numColumns * numCharsPerName);
        StringBuilder valuePlaceholders = new StringBuilder(numColumns * numCharsPerValue);
        for (int i = 0; i < numColumns; i++)
            {
            if (i > 0)
                {
                valuePlaceholders.append(", ");
                columnNames.append(", ");
                }
            valuePlaceholders.append('?');
            columnNames.append(tableColumnNames.get(i));
            }

        int stringLength = 256;
        StringBuilder sqlPreparedStatementBuffer = new StringBuilder(stringLength).append("INSERT INTO ")
                .append(targetTableDefinition.getTableName()).append(" (").append(columnNames.toString()).append(") VALUES (")
                .append(valuePlaceholders.toString()).append(')');

        return sqlPreparedStatementBuffer.toString();
        }

    /**
     * <p>
     * Gets the SQL for inserting records using a prepared statement.
     * </p>
     * 
     * @param sourceTableDefinition
     *            definition describing the database table columns in the exported table
     * @param targetTableDefinition
     *            the definition describing the database table columns in the plug-in database schema
     * @return the SQL for inserting records using a prepared statement.
     * @throws DbException
     *             will be thrown if there is a problem creating the prepared statement
     */
    protected String getSQLPreparedStatementInsert(TableDefinition sourceTableDefinition, TableDefinition targetTableDefinition)
        throws DbException
        {
        // Unlike getSQLPreparedStatementForTableDefinition, the column list comes from
        // getTargetColumnNames, which can throw when a source column cannot be mapped.
        List<String> targetColumnNames = getTargetColumnNames(sourceTableDefinition, targetTableDefinition);
        int columnCount = targetColumnNames.size();
        int numCharsPerName = 15; // Estimate of 15 characters per column name
        int numCharsPerValue = 3; // Estimate of parameter value "?, "
        StringBuilder columnNames = new StringBuilder(columnCount * numCharsPerName);
        StringBuilder valuePlaceholders = new StringBuilder(columnCount * numCharsPerValue);
        for (int i = 0; i < columnCount; i++)
            {
            if (i > 0)
                {
                valuePlaceholders.append(", ");
                columnNames.append(", ");
                }
            valuePlaceholders.append('?');
            columnNames.append(targetColumnNames.get(i));
            }

        int stringLength = 512;
        StringBuilder sqlPreparedStatementBuffer = new StringBuilder(stringLength).append("INSERT INTO ")
                .append(targetTableDefinition.getTableName()).append(" (").append(columnNames.toString()).append(") VALUES (")
                .append(valuePlaceholders.toString()).append(')');

        String sql = sqlPreparedStatementBuffer.toString();

        logSQLPreparedStatement(sourceTableDefinition, targetTableDefinition, sql);

        return sql;
        }

    /**
     * <p>
     * Sets the prepared statement parameter using the data provided.
     * </p>
     * 
     * @param preparedStatement
     *            the prepared statement for the insert statement
     * @param parameterIndex
     *            the index of the prepared statement parameter being set
     * @param columnDefinition
     *            the column definition being written
     * @param data
     *            the data to be written
     * @return the next the index for the prepared statement being set. I.e. returns parameterIndex+1
     * @throws DbException
     *             will be thrown if there is a problem setting the prepared statement parameter
     */
    protected int setPreparedStatementParameter(PreparedStatement preparedStatement, int parameterIndex, ColumnDefinition columnDefinition, Object data)
        throws DbException
        {
        // Every path sets exactly one parameter, so the returned index is parameterIndex + 1 and
        // callers can chain calls column by column.
        int newParameterIndex = parameterIndex;
        try
            {
            int dataType = columnDefinition.getDataType(); // Get the data type being set.
            DbVendor dbVendor = this._importProfile.getDbConfig().getDatabaseVendor();

            // BLOB, LONGVARBINARY and CLOB data on the CLOB vendors must be byte[]. Any other type
            // raises a ClassCastException, which is not wrapped in a DbException.
            if ((Types.BLOB == dataType)) // BLOB
                {
                if (null == data)
                    {
                    // On Teradata a missing BLOB is written as zero bytes rather than SQL NULL.
                    if (this._isTeradata)
                        {
                        preparedStatement.setBytes(newParameterIndex++, new byte[0]);
                        }
                    else
                        {
                        preparedStatement.setNull(newParameterIndex++, dataType);
                        }
                    }
                else
                    {
                    byte[] bytes = (byte[])data;
                    int numBytes = (null == bytes) ? 0 : bytes.length;
                    // Empty arrays go through setBytes because a zero-length binary stream is not
                    // passed to the driver.
                    if (0 == numBytes)
                        {
                        preparedStatement.setBytes(newParameterIndex++, new byte[0]);
                        }
                    else
                        {
                        preparedStatement.setBinaryStream(newParameterIndex++, new BufferedInputStream(new ByteArrayInputStream(bytes)), numBytes);
                        }
                    }
                }
            else if ((Types.LONGVARBINARY == dataType)) // long binary
                {
                if (null == data)
                    {
                    if (this._isTeradata)
                        {
                        preparedStatement.setBytes(newParameterIndex++, new byte[0]);
                        }
                    else
                        {
                        preparedStatement.setNull(newParameterIndex++, dataType);
                        }
                    }
                else
                    {
                    byte[] bytes = (byte[])data;
                    int numBytes = (null == bytes) ? 0 : bytes.length;
                    preparedStatement.setBinaryStream(newParameterIndex++, new BufferedInputStream(new ByteArrayInputStream(bytes)), numBytes);
                    }
                }
            // If writing CLOB data as a character stream for the DB2, MS SQL Server, Oracle or Teradata vendor.
            else if ((Types.CLOB == dataType && (DbVendor.DB2 == dbVendor || DbVendor.MSSQL == dbVendor || DbVendor.ORACLE == dbVendor || DbVendor.TERADATA == dbVendor)))
                {
                if (null == data) //if no data was specified
                    {
                    if (this._isTeradata)
                        {
                        try
                            {
                            int numBytes = 0;
                            byte[] bytes = new byte[numBytes];
                            // Teradata gets an empty character stream instead of SQL NULL for a
                            // missing CLOB.
                            preparedStatement.setCharacterStream(newParameterIndex++, new InputStreamReader(new BufferedInputStream(
                                    new ByteArrayInputStream(bytes)), "UTF-8"), numBytes);
                            }
                        catch (UnsupportedEncodingException e)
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
                        byte[] bytes = (byte[])data;
                        int numBytes = (null == bytes) ? 0 : bytes.length;
                        // The stored bytes are decoded as UTF-8 into a character stream.
                        preparedStatement.setCharacterStream(newParameterIndex++, new InputStreamReader(new BufferedInputStream(new ByteArrayInputStream(
                                bytes)), "UTF-8"), numBytes);
                        }
                    catch (UnsupportedEncodingException e)
                        {
                        newColumnDbException(e, columnDefinition, data);
                        }
                    }
                }
            else if (null == data && !this._isTeradata) // Teradata is not passed null
                {
                preparedStatement.setNull(newParameterIndex++, dataType);
                }
            else
                {
                // If this is Oracle and is a non-nullable varchar then replace empty strings with blanks since Oracle treats empty strings as null.
                Object parameterData = replaceEmptyStringIfVarcharOnOracle(columnDefinition, data);

                // setObject passes the column's SQL type so the driver converts the value to it.
                preparedStatement.setObject(newParameterIndex++, parameterData, dataType);
                }
            }
        catch (SQLException e)
            {
            throw newColumnSQLDbException(e, columnDefinition, data); // Throw the prepared statement parameter exception.
            }

        return newParameterIndex;
        }

    /**
     * <p>
     * Logs the SQL creating the prepared statement.
     * </p>
     * 
     * @param sourceTableDefinition
     *            definition describing the database table columns in the exported table
     * @param targetTableDefinition
     *            definition describing the database table columns in the plug-in database schema
     * @param sql
     *            SQL to be logged
     */
    protected void logSQLPreparedStatement(TableDefinition sourceTableDefinition, TableDefinition targetTableDefinition, String sql)
        {
        if (LOGGER.isDebugEnabled())
            {
            LOGGER.debug("SQL prepared statement for inserting records from " + sourceTableDefinition.getTableName() + " into "
                    + targetTableDefinition.getTableName() + System.getProperty("line.separator") + sql);
            }
        }

    /**
     * <p>
     * Converts the source data to a Long value when trying to write an integer value.
     * </p>
     * 
     * @param columnDefinition
     *            the column being written
     * @param recordNumber
     *            the record number being restored (i.e. the records index)
     * @param data
     *            the data to be written
     * @param targetDataType
     *            the data type being written. NOTE: Only the Types.DECIMAL and Types.BIGINT data types are supported.
     * @return converted data value
     * @throws DbException
     *             will be thrown if the source data type is neither Types.DECIMAL nor Types.BIGINT
     */
    protected Long toLong(ColumnDefinition columnDefinition, long recordNumber, Object data, int targetDataType)
        throws DbException
        {
        Long value = null;
        int srcDataType = columnDefinition.getDataType();
        // BigDecimal and other Number values are truncated by longValue, so 12.9 becomes 12. Null
        // data throws NullPointerException in these branches.
        if (Types.DECIMAL == srcDataType) // if SQL decimal data type
            {
            if (Types.DECIMAL == targetDataType)
                {
                value = Long.valueOf(((BigDecimal)data).longValue());
                }
            else if (Types.BIGINT == targetDataType)
                {
                value = Long.valueOf(((Number)data).longValue());
                }
            else
                {
                // For any other target type the data must already be a Long, or a
                // ClassCastException is thrown.
                value = (Long)data;
                }
            }
        // else if SQL big integer data type (i.e. stored as a Long value)
        else if (Types.BIGINT == srcDataType)
            {
            // For a BIGINT source with a target other than DECIMAL or BIGINT the result stays
            // null.
            if (Types.DECIMAL == targetDataType)
                {
                value = Long.valueOf(((Number)data).longValue());
                }
            else if (Types.BIGINT == targetDataType)
                {
                Number number = (Number)data;
                value = Long.valueOf(number.longValue());
                }
            }
        // else unexpected source data.
        else
            {
            throw new DbException("Unable to convert from " + srcDataType + " to " + targetDataType + " for  record " + recordNumber + " of table "
                    + columnDefinition.getTableName() + " column " + columnDefinition.getColumnName());
            }

        return value;
        }

    /**
     * <p>
     * Converts the source data to a ID column value.
     * </p>
     * 
     * @param id
     *            the id data value to be converted
     * @return converted id data value
     */
    protected Long getIdentityID(Number id)
        {
        // The fraction is dropped, so 7.8 becomes 7. A null ID stays null.
        return (null == id) ? null : Long.valueOf(id.longValue());
        }

    /**
     * <p>
     * If this is Oracle and the data is a non-nullable column of type varchar and the value is an empty string then replace the empty string with a blank
     * character.
     * </p>
     * <p>
     * Oracle treats empty strings as null values.
     * </p>
     * 
     * @param columnDefinition
     *            the column definition being written
     * @param data
     *            the data being be written
     * @return the data to be written
     */
    private Object replaceEmptyStringIfVarcharOnOracle(ColumnDefinition columnDefinition, Object data)
        {
        Object paramData = data; // set the parameter data to be the original data.

        DbVendor dbVendor = this._importProfile.getDbConfig().getDatabaseVendor();
        int dataType = columnDefinition.getDataType();
        // Applies only to Oracle columns whose nullable flag is 0, the non-nullable value in the
        // javadoc above, and only to VARCHAR and LONGVARCHAR with non-null data.
        if (DbVendor.ORACLE == dbVendor && 0 == columnDefinition.getNullable()
                && (java.sql.Types.VARCHAR == dataType || java.sql.Types.LONGVARCHAR == dataType) && null != data)
            {
            try
                {
                String string = (String)data; // cast the data to a String instance
                // If the string length is zero then this is an empty string.
                if (0 == string.length())
                    {
                    // Oracle stores an empty string as NULL, which a non-nullable column rejects,
                    // so one blank is written instead.
                    paramData = " "; // Set the parameter data to a single blank.
                    if (LOGGER.isTraceEnabled())
                        {
                        LOGGER.trace(columnDefinition.toString() + " replacing '" + string + "' with '" + paramData + '\'');
                        }
                    }
                }
            catch (ClassCastException e)
                {
                // Data that is not a String is passed through unchanged rather than failing the
                // row.
                if (LOGGER.isDebugEnabled())
                    {
                    LOGGER.debug(columnDefinition.toString() + " data[class=" + data.getClass().getName() + "][value=" + data + "] is not a String.");
                    }
                paramData =  data;
                }
            }
        return paramData;
        }

    /**
     * 
     * <p>
     * Gets the next identity ID for the database table.
     * </p>
     * 
     * @param connection
     *            the database connection
     * @param tableName
     *            name of the database table
     * @param columnName
     *            name of the identity ID column
     * @return the next identity ID value to be used to add a row in the databse table
     * @throws DbException
     *             will be thrown if there is a problem getting next identity ID
     */
    public long getNextId(Connection connection, String tableName, String columnName)
        throws DbException
        {
        long max = 0;
        Statement statement = null;
        ResultSet resultSet = null;
        try
            {
            int stringLength = 64;
            StringBuilder builder = new StringBuilder(stringLength).append("SELECT MAX(").append(columnName).append(") FROM ").append(tableName);
            statement = connection.createStatement();
            // JDBC getLong returns 0 for the SQL NULL of an empty table, so an empty table yields
            // 1. With a maximum of 41 the result is 42.
            resultSet = statement.executeQuery(builder.toString());
            if (resultSet.next())
                {
                Long maxID = Long.valueOf(resultSet.getLong(1));
                if (null != maxID)
                    {
                    max = maxID.longValue();
                    }
                }
            }
        catch (SQLException e)
            {
            throw newSQLDbExceptionForTable(e, tableName);
            }
        finally
            {
            // Closing the statement also closes its result set under JDBC, so the result set is
            // not closed separately.
            SQLUtil.closeStatement(statement);
            }
        return ++max;
        }

    /**
     * <p>
     * Gets the a statement used to retrieve the next identity ID.
     * </p>
     * <p>
     * Note: This will be overridden by database specific implementations.
     * </p>
     * 
     * @param connection
     *            the database connection
     * @return the statement used to retrieve the next identity ID
     * @throws DbException
     *             will be thrown if there is a problem getting next identity ID
     */
    public Statement getNextIdStatement(Connection connection)
        throws DbException, SQLException
        {
        // Subclasses override this for vendor-specific statements.
        return connection.createStatement();
        }

    /**
     * <p>
     * Returns the maximum number of statements per batch.
     * </p>
     * 
     * @return the maximum number of statements per batch
     */
    public int getNumStatementsPerBatch()
        {
        return this._maxNumStatementsPerBatch;
        }

    /**
     * <p>
     * Sets the maximum number of statements per batch.
     * </p>
     * 
     * @param maxNumStatementsPerBatch
     *            the maximum number of statements per batch
     */
    public void setNumStatementsPerBatch(int maxNumStatementsPerBatch)
        {
        // Unlike setMaxNumStatementsPerBatch, which raises values below one to one, this rejects
        // them. Both write the same field.
        if (1 > maxNumStatementsPerBatch)
            throw new IllegalArgumentException();
        this._maxNumStatementsPerBatch = maxNumStatementsPerBatch;
        }

    /**
     * <p>
     * Determines if it is OK to call the {@link java.sql.PreparedStatement#addBatch() addBatch} method on the prepared statement just created.
     * </p>
     * 
     * @return true if is OK to call the {@link java.sql.PreparedStatement#addBatch() addBatch} method on the prepared statement just created.
     */
    public boolean isOKToBatchPreparedStatement()
        {
        // Always true here; subclasses override it to stop batching.
        return true;
        }

    /**
     * <p>
     * Closes the ObjectInputStream.
     * </p>
     * <p>
     * Performs garbage collection to remove any references to previous object input streams.
     * </p>
     * <p>
     * Returns a null reference so that objectInputStream can be set to null;
     * </p>
     * 
     * @param objectInputStream
     *            the ObjectInputStream to be closed
     * @return a null value so that the caller can set the objectInputStream variable to null.
     */
    public ObjectInputStream closeObjectInputStream(ObjectInputStream objectInputStream)
        {
        CloseUtil.close(objectInputStream);
        // Runs on every close; the JVM may ignore the request.
        System.gc();

        if (LOGGER.isDebugEnabled())
            LOGGER.debug("Closed object input stream.");
        // Returns null so callers can write stream = closeObjectInputStream(stream) in one
        // statement.
        return (null);
        }

    /**
     * 
     * <p>
     * Gets an array of the columns status so that a column does not have to be checked each time a row is restored whether the column is deleted in the
     * target database schema.
     * </p>
     * 
     * @param srcTableDefinition
     *            the column definitions from the source database schema
     * @param targetTableName
     *            name of the table that might have deleted columns
     * 
     * @return true at index where a column is deleted in the target database schema
     */
    protected boolean[] getColumnDeletedStatus(TableDefinition srcTableDefinition, String targetTableName)
        {
        List<ColumnDefinition> srcColumnDefinitions = srcTableDefinition.getColumnDefinitions();
        // Index i holds the status of source column i, in the same order as the source column
        // definitions.
        boolean[] columnDeletedStatus = new boolean[srcColumnDefinitions.size()];
        int columnIndex = 0;
        for (ColumnDefinition columnDefinition : srcColumnDefinitions)
            {
            columnDeletedStatus[columnIndex++] = isColumnDeletedFromTable(targetTableName, columnDefinition.getColumnName());
            }
        return columnDeletedStatus;
        }

    /**
     * 
     * <p>
     * Creates a list of column information used to restore the table.
     * </p>
     * 
     * @param srcTableDefinition
     *            the columns in source table
     * @param targetTableDefinition
     *            the columns in the target table
     * 
     * @return a list of column information used to restore the database table.
     */
    protected List<ColumnInfo> newColumnInfoList(TableDefinition srcTableDefinition, TableDefinition targetTableDefinition)
        {
        boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
        List<ColumnDefinition> srcColumnDefinitions = srcTableDefinition.getColumnDefinitions();
        List<ColumnInfo> columnInfoItems = new ArrayList<ColumnInfo>(srcColumnDefinitions.size());
        String targetTableName = targetTableDefinition.getTableName();
        Map<String, ColumnDefinition> targetColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();
        List<ColumnSpecificationInterface> columnSpecifications = getColumnSpecifications(srcTableDefinition, targetTableDefinition);

        // Iterate over the columns in the source table
        int columnIndex = 0;
        for (ColumnDefinition srcColumnDefinition : srcColumnDefinitions)
            {
            // Generate column information.
            String srcColumnName = srcColumnDefinition.getColumnName().toUpperCase(Locale.US);
            boolean isColumnDeleted = isColumnDeletedFromTable(targetTableName, srcColumnName);
            if (isDebugLogEnabled && isColumnDeleted)
                LOGGER.debug("The data for column '" + srcColumnName + "' will be discarded since this column is not supported in the target database.");

            ColumnInfo columnInfo = new ColumnInfo();
            columnInfo.setColumnName(srcColumnName);
            columnInfo.setIsDeleted(isColumnDeleted);
            columnInfo.setFromColumnDefinition(srcColumnDefinition);
            columnInfo.setToColumnDefinition(targetColumnDefinitionsMap.get(srcColumnName));
            // This relies on getColumnSpecifications returning one entry per source column in the
            // same order as srcColumnDefinitions.
            columnInfo.setColumnSpecification(columnSpecifications.get(columnIndex++));

            // Add the column information to the list and do next column in the source table.
            columnInfoItems.add(columnInfo);
            }

        return columnInfoItems;
        }

    /**
     * 
     * <p>
     * Gets the object input stream for importing  a row in the database table.
     * </p>
     * <p>
     * Note: This method will return a different object input stream than the one passed in it the table was exported into multiple files.
     * </p>
     * 
     * @param tableArchiveInfo
     *            information describing the current object input stream to be used
     * 
     * @return the current object input stream to be used to read the row in the database table
     * @throws DbException
     *             will be thrown if there is a problem getting the current object input stream
     */
    protected ObjectInputStream getObjectInputStreamFromTableArchive(TableArchiveInfo tableArchiveInfo)
        throws DbException
        {
        ZIPStrategyInterface zipStrategy = this._importProfile.getZIPStrategy();
        // A positive first-record archive index means the rows are spread over several archives.
        // Every such call closes the current stream and moves exactly one archive on, so call it
        // only when the next archive is needed.
        if (0 < zipStrategy.getIndexForFirstTableRecordArchive())
            {
            CloseUtil.close(tableArchiveInfo); // close the current object input stream
            tableArchiveInfo.incrementIndex(); // get the next object input stream to be used when restoring the database table.
            zipStrategy.newObjectInputStreamForTable(tableArchiveInfo); // set the newly opened object input stream
            }
        // With a single archive the current stream is returned unchanged.
        return tableArchiveInfo.getObjectInputStream();
        }
    }
