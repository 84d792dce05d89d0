/*
 * Converts a java.util.Date to a new java.sql.Timestamp at the same instant, and passes null
 * through as null.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Converts <code>DATE</code> data type into <code>DATETIME</code> and <code>TIMESTAMP</code> type.
 *
 */
public class DataAdapterDateTimestamp
    implements DataAdapterInterface<Date, Timestamp>
{

    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface#getData(com.ralnoro.smu.webinfpltfm.ColumnDefinition, com.ralnoro.smu.webinfpltfm.ColumnDefinition, java.lang.Object)
     */
    public Timestamp getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition,
        Date fromData)
    {
        Timestamp value = null;
        if (null != fromData)
        {
            // Only the millisecond count is copied into a new object. If the input is itself a
            // Timestamp, nanoseconds below a millisecond are lost: .123456789 becomes .123000000.
            value = new Timestamp(fromData.getTime());
        }
        return value;
    }

}
