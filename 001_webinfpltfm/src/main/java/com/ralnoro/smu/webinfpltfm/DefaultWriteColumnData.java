/*
 * Writes one column value of the current result-set row to an object output stream, choosing the
 * JDBC getter by the column's declared type. BLOB and CLOB values are passed to the byte array
 * helper, LONGVARCHAR is read with getString, TIMESTAMP, DATE and TIME use their typed getters,
 * and VARCHAR and every other type use getObject. NUL characters in LONGVARCHAR and VARCHAR text
 * are replaced only when the inherited setting enables it. Each call appends one value, so the
 * stream layout depends on the order in which callers write the columns.
 */
package com.ralnoro.smu.webinfpltfm;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Writes column data to an object output stream.
 *
 */
public final class DefaultWriteColumnData
   extends AbstractWriteColumnData
{

   /**
    * Creates the <code>DefaultWriteColumnData</code> using the database
    * vendor and a specified object reader/writer.
    */
   public DefaultWriteColumnData(final DbVendor dbVendor,
                                 final ObjectReaderWriterInterface objectReaderWriter)
   {
      // The vendor and reader/writer are passed to the base class; this class reads the writer
      // back through getObjectReaderWriter().
      super(dbVendor, objectReaderWriter);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void writeColumnData(final ColumnDefinition columnDefinition,
                               final ResultSet rowResultSet,
                               final ObjectOutputStream objectOutputStream)
         throws DbException
   {
      final String columnName = columnDefinition.getColumnName();
      final int columnDataType = columnDefinition.getDataType();

      // The setting is read once per call, and only the two text branches use it.
      final boolean isReplaceNulCharactersInText =
         isReplaceNulCharactersInText();
      try
      {
         // The LOB branches hand the LOB object and the stream to the byte array helper, which
         // does the writing; a SQL NULL LOB reaches it as null from the JDBC getter.
         if (Types.BLOB == columnDataType)
         {
            getByteArrayUtil().writeBLOBBytes(columnName,
                                              rowResultSet.getBlob(columnName),
                                              objectOutputStream);
         }
         else if (Types.CLOB == columnDataType)
         {
            getByteArrayUtil().writeCLOBBytes(columnName,
                                              rowResultSet.getClob(columnName),
                                              objectOutputStream);
         }
         else if (Types.LONGVARCHAR == columnDataType)
         {
            Object data = rowResultSet.getString(columnName);
            if (LOGGER.isDebugEnabled())
            {
               LOGGER.debug(getColumnDataMessage(columnName, data));
            }
            // Null text skips replacement and is written as null. The cast holds because getString
            // returned the value.
            if (isReplaceNulCharactersInText && null != data)
            {
               data = replaceNullCharacters((String)data);
            }
            try
            {
               getObjectReaderWriter().writeObject(data, objectOutputStream);
            }
            catch (final IOException e)
            {
               throw new DbException("Unable to write data for column "
                                             + columnName,
                                     e);
            }
         }
         else if (Types.TIMESTAMP == columnDataType)
         {
            final Object data = rowResultSet.getTimestamp(columnName);
            if (LOGGER.isDebugEnabled())
            {
               // The debug line adds the runtime class, for example "(java.sql.Timestamp)", or
               // "(null)" when the value is SQL NULL.
               final String msg =
                  (null == data) ? null : data.getClass().getName();
               LOGGER.debug(getColumnDataMessage(columnName, data) + '('
                  + msg + ')');
            }
            try
            {
               getObjectReaderWriter().writeObject(data, objectOutputStream);
            }
            catch (final IOException e)
            {
               throw new DbException("Unable to write data for column "
                                             + columnName,
                                     e);
            }
         }
         else if (Types.DATE == columnDataType)
         {
            final Object data = rowResultSet.getDate(columnName);
            if (LOGGER.isDebugEnabled())
            {
               LOGGER.debug(getColumnDataMessage(columnName, data));
            }
            try
            {
               getObjectReaderWriter().writeObject(data, objectOutputStream);
            }
            catch (final IOException e)
            {
               // DATE and TIME use the shared failure message, while the other branches build
               // their own text.
               throw new DbException(getUnableToWriteColumnDataMsg(columnName),
                                     e);
            }
         }
         else if (Types.TIME == columnDataType)
         {
            final Object data = rowResultSet.getTime(columnName);
            if (LOGGER.isDebugEnabled())
            {
               LOGGER.debug(getColumnDataMessage(columnName, data));
            }
            try
            {
               getObjectReaderWriter().writeObject(data, objectOutputStream);
            }
            catch (final IOException e)
            {
               throw new DbException(getUnableToWriteColumnDataMsg(columnName),
                                     e);
            }
         }
         else if (Types.VARCHAR == columnDataType)
         {
            Object data = rowResultSet.getObject(columnName);
            if (LOGGER.isDebugEnabled())
            {
               LOGGER.debug(getColumnDataMessage(columnName, data));
            }

            // The cast relies on getObject returning a String, the standard JDBC mapping for
            // VARCHAR.
            if (isReplaceNulCharactersInText && null != data)
            {
               data = replaceNullCharacters((String)data);
            }
            try
            {
               getObjectReaderWriter().writeObject(data, objectOutputStream);
            }
            catch (final IOException e)
            {
               throw new DbException("IOException encountered writing data for "
                  + columnDefinition.getTableName()
                  + " column "
                  + columnName, e);
            }
         }
         else
         {
            // Values of all other types are written as returned by getObject, with no NUL
            // replacement.
            final Object data = rowResultSet.getObject(columnName);
            if (LOGGER.isDebugEnabled())
            {
               LOGGER.debug(getColumnDataMessage(columnName, data));
            }
            try
            {
               getObjectReaderWriter().writeObject(data, objectOutputStream);
            }
            catch (final IOException e)
            {
               throw new DbException("IOException encountered writing data for "
                  + columnDefinition.getTableName()
                  + " column "
                  + columnName, e);
            }
         }
      }
      catch (final SQLException e)
      {
         // An SQLException from any result-set getter is wrapped with the table and column name.
         throw new DbException("SQLException encountered processing data for "
            + columnDefinition.getTableName()
            + " column "
            + columnName, e);
      }
   }

}
