package com.ralnoro.smu.webinfpltfm;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Creates {@link ColumnDefinition} objects from {@link ResultSet} objects that
 * were retrieved from
 * {@link DatabaseMetaData#getColumns(String, String, String, String)}.
 *
 */
class DefaultColumnDefinitionFactory
      implements ColumnDefinitionFactoryInterface
{

   /*
    * #getColumns() ResultSet column names
    */

   /**
    * The CHAR_OCTET_LENGTH column provided by {@link DatabaseMetaData#getColumns}.
    */
   private static final String COLUMN_NAME_CHAR_OCTET_LENGTH = "CHAR_OCTET_LENGTH";

   /**
    * The COLUMN_DEF column provided by {@link DatabaseMetaData#getColumns}.
    */
   private static final String COLUMN_NAME_COLUMN_DEF = "COLUMN_DEF";

   /**
    * The COLUMN_NAME column provided by {@link DatabaseMetaData#getColumns}.
    */
   private static final String COLUMN_NAME_COLUMN_NAME = "COLUMN_NAME";

   /**
    * The COLUMN_SIZE column provided by {@link DatabaseMetaData#getColumns}.
    */
   private static final String COLUMN_NAME_COLUMN_SIZE = "COLUMN_SIZE";

   /**
    * The REMARKS column provided by {@link DatabaseMetaData#getColumns}.
    */
   private static final String COLUMN_NAME_REMARKS = "REMARKS";

   /**
    * The TABLE_CAT column provided by {@link DatabaseMetaData#getColumns}.
    */
   private static final String COLUMN_NAME_TABLE_CAT = "TABLE_CAT";

   /**
    * The TABLE_NAME column provided by {@link DatabaseMetaData#getColumns}.
    */
   private static final String COLUMN_NAME_TABLE_NAME = "TABLE_NAME";

   /**
    * The TABLE_SCHEM column provided by {@link DatabaseMetaData#getColumns}.
    */
   private static final String COLUMN_NAME_TABLE_SCHEM = "TABLE_SCHEM";

   /**
    * The TYPE_NAME column provided by {@link DatabaseMetaData#getColumns}.
    */
   private static final String COLUMN_NAME_TYPE_NAME = "TYPE_NAME";

   /**
    * The NUM_PREC_RADIX column provided by {@link DatabaseMetaData#getColumns}.
    */
   private static final String COLUMN_NAME_NUM_PREC_RADIX = "NUM_PREC_RADIX";

   /**
    * The ORDINAL_POSITION column provided by {@link DatabaseMetaData#getColumns}.
    */
   private static final String COLUMN_NAME_ORDINAL_POSITION = "ORDINAL_POSITION";

   /**
    * The NULLABLE column provided by {@link DatabaseMetaData#getColumns}.
    */
   private static final String COLUMN_NAME_NULLABLE = "NULLABLE";

   /**
    * The IS_NULLABLE column provided by {@link DatabaseMetaData#getColumns}.
    */
   private static final String COLUMN_NAME_IS_NULLABLE = "IS_NULLABLE";

   /**
    * The DECIMAL_DIGITS column provided by {@link DatabaseMetaData#getColumns}.
    */
   private static final String COLUMN_NAME_DECIMAL_DIGITS = "DECIMAL_DIGITS";

   /**
    * The DATA_TYPE column provided by {@link DatabaseMetaData#getColumns}.
    */
   private static final String COLUMN_NAME_DATA_TYPE = "DATA_TYPE";

   /**
    * The SCOPE_TABLE column provided by {@link DatabaseMetaData#getColumns}.
    */
   private static final String COLUMN_NAME_SCOPE_TABLE = "SCOPE_TABLE";

   /**
    * The SOURCE_DATA_TYPE column provided by {@link DatabaseMetaData#getColumns}.
    */
   private static final String COLUMN_NAME_SOURCE_DATA_TYPE = "SOURCE_DATA_TYPE";

   /**
    * The SCOPE_CATALOG column provided by {@link DatabaseMetaData#getColumns}.
    */
   private static final String COLUMN_NAME_SCOPE_CATALOG = "SCOPE_CATALOG";

   /**
    * The SCOPE_CATLOG column provided by {@link DatabaseMetaData#getColumns}.
    */
   private static final String COLUMN_NAME_SCOPE_CATLOG = "SCOPE_CATLOG";

   /**
    * The SCOPE_SCHEMA column provided by {@link DatabaseMetaData#getColumns}.
    */
   private static final String COLUMN_NAME_SCOPE_SCHEMA = "SCOPE_SCHEMA";

   /**
    * The {@link DbMetaData} for the database that contains the table for which
    * {@link ColumnDefinition} objects will be created.
    */
   private final DbMetaData _dbMetaData;

   /**
    * Creates a <code>DefaultColumnDefinitionFactory</code> using the specified
    * {@link DbMetaData}. The specified {@link DbMetaData} is used to determine
    * whether or not the DBMS supports scope information.
    * 
    * @param dbMetaData
    */
   DefaultColumnDefinitionFactory(DbMetaData dbMetaData)
   {
      // The metadata may be null. In that case hasScopeSupport() reports false and the scope
      // columns are never read.
      _dbMetaData = dbMetaData;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public ColumnDefinition newColumnDefinition(String tableName,
                                               ResultSet columnsResultSet)
         throws DbException
   {
      // Only a null result set is rejected. It must already be positioned on one column's row,
      // because this method neither advances nor closes it.
      if (null == columnsResultSet)
      {
         throw new IllegalArgumentException("A ResultSet which contains "
               + "column definitions must be specified.");
      }
      // Each reader logs and swallows its own SQLException, so one unreadable column leaves only
      // that field unset and never aborts the whole definition.
      final ColumnDefinition columnDefinition =
            new ColumnDefinition();

      // read the ColumnDefinition values
      readCharOctetLength(tableName, columnDefinition, columnsResultSet);
      // tableName is used only in trace messages. Every value comes from the current result set
      // row, so the TABLE_NAME stored below can differ from the argument.
      readColumnDef(tableName, columnDefinition, columnsResultSet);
      readColumnName(tableName, columnDefinition, columnsResultSet);
      readColumnSize(tableName, columnDefinition, columnsResultSet);
      readDataType(tableName, columnDefinition, columnsResultSet);
      readDecimalDigits(tableName, columnDefinition, columnsResultSet);
      readIsNullable(tableName, columnDefinition, columnsResultSet);
      readNullable(tableName, columnDefinition, columnsResultSet);
      readOrdinalPosition(tableName, columnDefinition, columnsResultSet);
      readNumPrecRadix(tableName, columnDefinition, columnsResultSet);
      readRemarks(tableName, columnDefinition, columnsResultSet);
      readTableCat(tableName, columnDefinition, columnsResultSet);
      readTableName(tableName, columnDefinition, columnsResultSet);
      readTableSchem(tableName, columnDefinition, columnsResultSet);
      readTypeName(tableName, columnDefinition, columnsResultSet);

      // SCOPE_CATALOG, SCOPE_SCHEMA, SCOPE_TABLE and SOURCE_DATA_TYPE are read only when scope
      // support is reported. Otherwise those four fields keep whatever ColumnDefinition starts
      // with.
      final boolean hasScopeSupport = hasScopeSupport();
      if (hasScopeSupport)
      {
         readScopeCatalog(tableName, columnDefinition, columnsResultSet);
         readScopeSchema(tableName, columnDefinition, columnsResultSet);
         readScopeTable(tableName, columnDefinition, columnsResultSet);
         // SOURCE_DATA_TYPE is grouped with the scope columns, so it is skipped whenever scope
         // support is off.
         readSourceDataType(tableName, columnDefinition, columnsResultSet);
      }

      // The result may be partially filled if any read failed. Failures appear only in the trace
      // log.
      return columnDefinition;
   }

   /**
    * Reads the <code>SCOPE_CATALOG</code> metadata from the specified
    * <code>resetSet</code> into the specified {@link ColumnDefinition}.
    * 
    * @param tableName
    *           the name of the table being processed.
    * @param resultSet
    *           the result set to read from.
    * @param columnDefinition
    *           the definition to write to.
    */
   private SQLException readScopeCatalog(String tableName,
                                         ColumnDefinition columnDefinition,
                                         ResultSet columnsResultSet)
   {
      // Stays null when a value was read. Otherwise it holds the SQLException from the
      // SCOPE_CATALOG read, never the one from the fallback column.
      SQLException exception = null;
      String scopeCatalog = null;
      try
      {
         scopeCatalog = columnsResultSet.getString(COLUMN_NAME_SCOPE_CATALOG);
      }
      catch (SQLException e)
      {
         // fall back to the misspelled SCOPE_CATLOG column
         try
         {
            // The fallback is tried only when reading SCOPE_CATALOG threw.
            scopeCatalog =
                  columnsResultSet.getString(COLUMN_NAME_SCOPE_CATLOG);
         }
         catch (SQLException sqlException)
         {
            // The first exception is kept because SCOPE_CATALOG is the column that was asked for.
            exception = e;
         }

         // A SQL NULL from the fallback column counts the same as a failed read: it is logged and
         // e is returned.
         if (null == scopeCatalog)
         {
            unableToReadColumn(tableName, COLUMN_NAME_SCOPE_CATALOG, e);
            exception = e;
         }
      }

      // Only a non-null catalog is stored, so a SQL NULL leaves the definition's existing value
      // untouched. The other readers pass nulls straight through.
      if (null != scopeCatalog)
      {
         columnDefinition.setScopeCatalog(scopeCatalog);
      }

      // Null means success.
      return exception;
   }

   /**
    * Reads the <code>SCOPE_SCHEMA</code> metadata from the specified
    * <code>resetSet</code> into the specified {@link ColumnDefinition}.
    * 
    * @param tableName
    *           the name of the table being processed.
    * @param resultSet
    *           the result set to read from.
    * @param columnDefinition
    *           the definition to write to.
    */
   private SQLException readScopeSchema(String tableName,
                                        ColumnDefinition columnDefinition,
                                        ResultSet columnsResultSet)
   {
      SQLException exception = null;

      try
      {
         // A SQL NULL is stored as null.
         columnDefinition.setScopeSchema(columnsResultSet
               .getString(COLUMN_NAME_SCOPE_SCHEMA));
      }
      catch (SQLException e)
      {
         unableToReadColumn(tableName, COLUMN_NAME_SCOPE_SCHEMA, e);
         exception = e;
      }

      return exception;
   }

   /**
    * Reads the <code>SOURCE_DATA_TYPE</code> metadata from the specified
    * <code>resetSet</code> into the specified {@link ColumnDefinition}.
    * 
    * @param tableName
    *           the name of the table being processed.
    * @param resultSet
    *           the result set to read from.
    * @param columnDefinition
    *           the definition to write to.
    */
   private SQLException readSourceDataType(String tableName,
                                           ColumnDefinition columnDefinition,
                                           ResultSet columnsResultSet)
   {
      SQLException exception = null;

      try
      {
         // getShort returns 0 for SQL NULL, so a missing source type is stored as 0, not null.
         columnDefinition.setSourceDataType(columnsResultSet
               .getShort(COLUMN_NAME_SOURCE_DATA_TYPE));
      }
      catch (SQLException e)
      {
         unableToReadColumn(tableName, COLUMN_NAME_SOURCE_DATA_TYPE, e);
         exception = e;
      }

      return exception;
   }

   /**
    * Reads the <code>SCOPE_TABLE</code> metadata from the specified
    * <code>resetSet</code> into the specified {@link ColumnDefinition}.
    * 
    * @param tableName
    *           the name of the table being processed.
    * @param resultSet
    *           the result set to read from.
    * @param columnDefinition
    *           the definition to write to.
    */
   private SQLException readScopeTable(String tableName,
                                       ColumnDefinition columnDefinition,
                                       ResultSet columnsResultSet)
   {
      SQLException exception = null;

      try
      {
         columnDefinition.setScopeTable(columnsResultSet
               .getString(COLUMN_NAME_SCOPE_TABLE));
      }
      catch (SQLException e)
      {
         unableToReadColumn(tableName, COLUMN_NAME_SCOPE_TABLE, e);
         exception = e;
      }

      return exception;
   }

   /**
    * Reads the <code>CHAR_OCTET_LENGTH</code> metadata from the specified
    * <code>resetSet</code> into the specified {@link ColumnDefinition}.
    * 
    * @param tableName
    *           the name of the table being processed.
    * @param resultSet
    *           the result set to read from.
    * @param columnDefinition
    *           the definition to write to.
    */
   private SQLException readCharOctetLength(String tableName,
                                            ColumnDefinition columnDefinition,
                                            ResultSet columnsResultSet)
   {
      SQLException exception = null;

      try
      {
         // getInt returns 0 for SQL NULL, so a non-character column ends up with an octet length
         // of 0.
         columnDefinition.setCharacterOctetLength(columnsResultSet
               .getInt(COLUMN_NAME_CHAR_OCTET_LENGTH));
      }
      catch (SQLException e)
      {
         unableToReadColumn(tableName, COLUMN_NAME_CHAR_OCTET_LENGTH, e);
         exception = e;
      }

      return exception;
   }

   /**
    * Reads the <code>COLUMN_DEF</code> metadata from the specified
    * <code>resetSet</code> into the specified {@link ColumnDefinition}.
    * 
    * @param tableName
    *           the name of the table being processed.
    * @param resultSet
    *           the result set to read from.
    * @param columnDefinition
    *           the definition to write to.
    */
   private SQLException readColumnDef(String tableName,
                                      ColumnDefinition columnDefinition,
                                      ResultSet columnsResultSet)
   {
      SQLException exception = null;

      try
      {
         // The default value is kept as the raw string from the driver. Null means no default is
         // reported.
         columnDefinition.setColumnDefault(columnsResultSet
               .getString(COLUMN_NAME_COLUMN_DEF));
      }
      catch (SQLException e)
      {
         unableToReadColumn(tableName, COLUMN_NAME_COLUMN_DEF, e);
         exception = e;
      }

      return exception;
   }

   /**
    * Reads the <code>COLUMN_NAME</code> metadata from the specified <code>
    * resetSet</code> into the specified {@link ColumnDefinition}.
    * 
    * @param tableName
    *           the name of the table being processed.
    * @param resultSet
    *           the result set to read from.
    * @param columnDefinition
    *           the definition to write to.
    */
   private SQLException readColumnName(String tableName,
                                       ColumnDefinition columnDefinition,
                                       ResultSet columnsResultSet)
   {
      SQLException exception = null;

      try
      {
         columnDefinition.setColumnName(columnsResultSet
               .getString(COLUMN_NAME_COLUMN_NAME));
      }
      catch (SQLException e)
      {
         unableToReadColumn(tableName, COLUMN_NAME_COLUMN_NAME, e);
         exception = e;
      }

      return exception;
   }

   /**
    * Reads the <code>COLUMN_SIZE</code> metadata from the specified
    * <code>resetSet</code> into the specified {@link ColumnDefinition}.
    * 
    * @param tableName
    *           the name of the table being processed.
    * @param resultSet
    *           the result set to read from.
    * @param columnDefinition
    *           the definition to write to.
    */
   private SQLException readColumnSize(String tableName,
                                       ColumnDefinition columnDefinition,
                                       ResultSet columnsResultSet)
   {
      SQLException exception = null;
      try
      {
         // A SQL NULL size becomes 0 through getInt.
         columnDefinition
               .setColumnSize(columnsResultSet.getInt(COLUMN_NAME_COLUMN_SIZE));
      }
      catch (SQLException e)
      {
         unableToReadColumn(tableName, COLUMN_NAME_COLUMN_SIZE, e);
         exception = e;
      }

      return exception;
   }

   /**
    * Reads the <code>DATA_TYPE</code> metadata from the specified
    * <code>resetSet</code> into the specified {@link ColumnDefinition}.
    * 
    * @param tableName
    *           the name of the table being processed.
    * @param resultSet
    *           the result set to read from.
    * @param columnDefinition
    *           the definition to write to.
    */
   private SQLException readDataType(String tableName,
                                     ColumnDefinition columnDefinition,
                                     ResultSet columnsResultSet)
   {
      SQLException exception = null;

      try
      {
         // The stored value is a java.sql.Types code, which the importer and writer compare
         // against Types constants.
         columnDefinition
               .setDataType(columnsResultSet.getInt(COLUMN_NAME_DATA_TYPE));
      }
      catch (SQLException e)
      {
         unableToReadColumn(tableName, COLUMN_NAME_DATA_TYPE, e);
         exception = e;
      }

      return exception;
   }

   /**
    * Reads the <code>DECIMAL_DIGITS</code> metadata from the specified
    * <code>resetSet</code> into the specified {@link ColumnDefinition}.
    * 
    * @param tableName
    *           the name of the table being processed.
    * @param resultSet
    *           the result set to read from.
    * @param columnDefinition
    *           the definition to write to.
    */
   private SQLException readDecimalDigits(String tableName,
                                          ColumnDefinition columnDefinition,
                                          ResultSet columnsResultSet)
   {
      SQLException exception = null;

      try
      {
         // getInt maps SQL NULL to 0, so "not applicable" and a scale of 0 cannot be told apart
         // here.
         columnDefinition.setDecimalDigits(columnsResultSet
               .getInt(COLUMN_NAME_DECIMAL_DIGITS));
      }
      catch (SQLException e)
      {
         unableToReadColumn(tableName, COLUMN_NAME_DECIMAL_DIGITS, e);
         exception = e;
      }

      return exception;
   }

   /**
    * Reads the <code>IS_NULLABLE</code> metadata from the specified <code>
    * resetSet</code> into the specified {@link ColumnDefinition}.
    * 
    * @param tableName
    *           the name of the table being processed.
    * @param resultSet
    *           the result set to read from.
    * @param columnDefinition
    *           the definition to write to.
    */
   private SQLException readIsNullable(String tableName,
                                       ColumnDefinition columnDefinition,
                                       ResultSet columnsResultSet)
   {
      SQLException exception = null;

      try
      {
         // IS_NULLABLE is stored as the driver's string, separate from the numeric NULLABLE read
         // below.
         columnDefinition.setIsNullable(columnsResultSet
               .getString(COLUMN_NAME_IS_NULLABLE));
      }
      catch (SQLException e)
      {
         unableToReadColumn(tableName, COLUMN_NAME_IS_NULLABLE, e);
         exception = e;
      }

      return exception;
   }

   /**
    * Reads the <code>NULLABLE</code> metadata from the specified <code>
    * resetSet</code> into the specified {@link ColumnDefinition}.
    * 
    * @param tableName
    *           the name of the table being processed.
    * @param resultSet
    *           the result set to read from.
    * @param columnDefinition
    *           the definition to write to.
    */
   private SQLException readNullable(String tableName,
                                     ColumnDefinition columnDefinition,
                                     ResultSet columnsResultSet)
   {
      SQLException exception = null;

      try
      {
         // NULLABLE is the numeric nullability code and is kept independently of IS_NULLABLE.
         columnDefinition
               .setNullable(columnsResultSet.getInt(COLUMN_NAME_NULLABLE));
      }
      catch (SQLException e)
      {
         unableToReadColumn(tableName, COLUMN_NAME_NULLABLE, e);
         exception = e;
      }

      return exception;
   }

   /**
    * Reads the <code>ORDINAL_POSITION</code> metadata from the specified
    * <code>resetSet</code> into the specified {@link ColumnDefinition}.
    * 
    * @param tableName
    *           the name of the table being processed.
    * @param resultSet
    *           the result set to read from.
    * @param columnDefinition
    *           the definition to write to.
    */
   private SQLException readOrdinalPosition(String tableName,
                                            ColumnDefinition columnDefinition,
                                            ResultSet columnsResultSet)
   {
      SQLException exception = null;

      try
      {
         // Ordinal positions reported by JDBC start at 1. A SQL NULL would become 0.
         columnDefinition.setOrdinalPosition(columnsResultSet
               .getInt(COLUMN_NAME_ORDINAL_POSITION));
      }
      catch (SQLException e)
      {
         unableToReadColumn(tableName, COLUMN_NAME_ORDINAL_POSITION, e);
         exception = e;
      }

      return exception;
   }

   /**
    * Reads the <code>NUM_PREC_RADIX</code> metadata from the specified
    * <code>resetSet</code> into the specified {@link ColumnDefinition}.
    * 
    * @param tableName
    *           the name of the table being processed.
    * @param resultSet
    *           the result set to read from.
    * @param columnDefinition
    *           the definition to write to.
    */
   private SQLException readNumPrecRadix(String tableName,
                                         ColumnDefinition columnDefinition,
                                         ResultSet columnsResultSet)
   {
      SQLException exception = null;

      try
      {
         // A SQL NULL radix becomes 0 through getInt.
         columnDefinition.setRadix(columnsResultSet
               .getInt(COLUMN_NAME_NUM_PREC_RADIX));
      }
      catch (SQLException e)
      {
         unableToReadColumn(tableName, COLUMN_NAME_NUM_PREC_RADIX, e);
         exception = e;
      }

      return exception;
   }

   /**
    * Reads the <code>REMARKS</code> metadata from the specified <code>
    * resetSet</code> into the specified {@link ColumnDefinition}.
    * 
    * @param tableName
    *           the name of the table being processed.
    * @param resultSet
    *           the result set to read from.
    * @param columnDefinition
    *           the definition to write to.
    */
   private SQLException readRemarks(String tableName,
                                    ColumnDefinition columnDefinition,
                                    ResultSet columnsResultSet)
   {
      SQLException exception = null;

      try
      {
         // Remarks may be null.
         columnDefinition
               .setRemarks(columnsResultSet.getString(COLUMN_NAME_REMARKS));
      }
      catch (SQLException e)
      {
         unableToReadColumn(tableName, COLUMN_NAME_REMARKS, e);
         exception = e;
      }

      return exception;
   }

   /**
    * Reads the <code>TABLE_CAT</code> metadata from the specified <code>
    * resetSet</code> into the specified {@link ColumnDefinition}.
    * 
    * @param tableName
    *           the name of the table being processed.
    * @param resultSet
    *           the result set to read from.
    * @param columnDefinition
    *           the definition to write to.
    */
   private SQLException readTableCat(String tableName,
                                     ColumnDefinition columnDefinition,
                                     ResultSet columnsResultSet)
   {
      SQLException exception = null;

      try
      {
         // The catalog may be null when the DBMS has no catalogs.
         columnDefinition.setTableCatalog(columnsResultSet
               .getString(COLUMN_NAME_TABLE_CAT));
      }
      catch (SQLException e)
      {
         unableToReadColumn(tableName, COLUMN_NAME_TABLE_CAT, e);
         exception = e;
      }

      return exception;
   }

   /**
    * Reads the <code>TABLE_NAME</code> metadata from the specified <code>
    * resetSet</code> into the specified {@link ColumnDefinition}.
    * 
    * @param tableName
    *           the name of the table being processed.
    * @param resultSet
    *           the result set to read from.
    * @param columnDefinition
    *           the definition to write to.
    */
   private SQLException readTableName(String tableName,
                                      ColumnDefinition columnDefinition,
                                      ResultSet columnsResultSet)
   {
      SQLException exception = null;

      try
      {
         columnDefinition.setTableName(columnsResultSet
               .getString(COLUMN_NAME_TABLE_NAME));
      }
      catch (SQLException e)
      {
         unableToReadColumn(tableName, COLUMN_NAME_TABLE_NAME, e);
         exception = e;
      }

      return exception;
   }

   /**
    * Reads the <code>TABLE_SCHEM</code> metadata from the specified <code>
    * resetSet</code> into the specified {@link ColumnDefinition}.
    * 
    * @param tableName
    *           the name of the table being processed.
    * @param resultSet
    *           the result set to read from.
    * @param columnDefinition
    *           the definition to write to.
    */
   private SQLException readTableSchem(String tableName,
                                       ColumnDefinition columnDefinition,
                                       ResultSet columnsResultSet)
   {
      SQLException exception = null;

      try
      {
         // The schema may be null when the DBMS has no schemas.
         columnDefinition.setTableSchema(columnsResultSet
               .getString(COLUMN_NAME_TABLE_SCHEM));
      }
      catch (SQLException e)
      {
         unableToReadColumn(tableName, COLUMN_NAME_TABLE_SCHEM, e);
         exception = e;
      }

      return exception;
   }

   /**
    * Reads the <code>TYPE_NAME</code> metadata from the specified
    * <code>resetSet</code> into the specified {@link ColumnDefinition}.
    * 
    * @param tableName
    *           the name of the table being processed.
    * @param resultSet
    *           the result set to read from.
    * @param columnDefinition
    *           the definition to write to.
    */
   private SQLException readTypeName(String tableName,
                                     ColumnDefinition columnDefinition,
                                     ResultSet columnsResultSet)
   {
      SQLException exception = null;

      try
      {
         // This is the DBMS-specific type name, unlike the Types code from DATA_TYPE.
         columnDefinition.setTypeName(columnsResultSet
               .getString(COLUMN_NAME_TYPE_NAME));
      }
      catch (SQLException e)
      {
         unableToReadColumn(tableName, COLUMN_NAME_TYPE_NAME, e);
         exception = e;
      }

      return exception;
   }

   /**
    * Writes a log message.
    * 
    * @param tableName
    *           the name of the table being processed.
    * @param columnName
    *           the name of the database table column that could not be read.
    */
   private void unableToReadColumn(String tableName, String columnName,
                                   Exception exception)
   {
      // The logger is looked up on every call. Messages are built only when trace is enabled, so
      // failed reads cost little otherwise.
      final Logger logger = Logger.getLogger(DefaultColumnDefinitionFactory.class);
      if (logger.isTraceEnabled())
      {
         logger.trace("Unable to read the value of the " + tableName
               + " database table's " + columnName + " column.", exception);
      }
   }

   /**
    * Returns <code>true</code> if and only if the DBMS supports scope
    * information.
    * 
    * @return <code>true</code> if and only if the DBMS supports scope
    *         information.
    */
   private boolean hasScopeSupport()
   {
      // A null metadata reference counts as no scope support rather than causing an error.
      return (null != _dbMetaData && _dbMetaData.hasScopeSupport());
   }

}
