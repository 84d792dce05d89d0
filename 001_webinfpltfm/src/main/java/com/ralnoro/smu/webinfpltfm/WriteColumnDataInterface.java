package com.ralnoro.smu.webinfpltfm;

import java.io.ObjectOutputStream;
import java.sql.ResultSet;

/**
 * Internal interface for writing column data.
 *
 */
public interface WriteColumnDataInterface
{

    /**
     * Writes column data into the object output stream.
     *
     * @param column Column definition to write.
     * @param resultSet Given result set.
     * @param outputStream Given object output stream.
     * @throws DbException
     *             if there was an error writing the column.
     */
    public void writeColumnData(ColumnDefinition column, ResultSet resultSet,
        ObjectOutputStream outputStream)
        throws DbException;

    /**
     * @return Reader and writer used for the column objects.
     */
    public ObjectReaderWriterInterface getObjectReaderWriter();

}
