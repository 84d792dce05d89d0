/*
 * Maps a Boolean to a BigDecimal of 0 or 1 for wide numeric columns, and returns null for null
 * input. The column definitions are ignored.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

import java.math.BigDecimal;

/**
 * Converts <code>BOOLEAN</code> data type into <code>BIGINT</code>, <code>NUMERIC</code> and
 * <code>DECIMAL</code> type.
 *
 */
public class DataAdapterBooleanDecimal
    implements DataAdapterInterface<Boolean, BigDecimal>
{

    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface#getData(com.ralnoro.smu.webinfpltfm.ColumnDefinition, com.ralnoro.smu.webinfpltfm.ColumnDefinition, java.lang.Object)
     */
    public BigDecimal getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition,
        Boolean fromData)
    {
        BigDecimal newValue = null;
        if (null != fromData)
        {
            // FALSE gives 0L, and every other non-null value gives 1L.
            long value = Boolean.FALSE.equals(fromData) ? 0 : 1;
            // BigDecimal.valueOf(long) returns scale 0, so the result prints as 0 or 1, never 0.0
            // or 1.00.
            newValue = BigDecimal.valueOf(value);
        }
        return newValue;
    }

}
