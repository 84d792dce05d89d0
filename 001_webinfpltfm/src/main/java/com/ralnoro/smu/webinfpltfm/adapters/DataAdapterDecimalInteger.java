/*
 * Converts a BigDecimal to an Integer through BigDecimal.intValue, and returns null when the input
 * is null.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

import java.math.BigDecimal;

/**
 * Converts <code>BIGINT</code>, <code>NUMERIC</code> and <code>DECIMAL</code> data type into
 * <code>INTEGER</code> type.
 *
 */
public class DataAdapterDecimalInteger
    implements DataAdapterInterface<BigDecimal, Integer>
{

    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface#getData(com.ralnoro.smu.webinfpltfm.ColumnDefinition, com.ralnoro.smu.webinfpltfm.ColumnDefinition, java.lang.Object)
     */
    public Integer getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition,
        BigDecimal fromData)
    {
        Integer newValue = null;
        if (null != fromData)
        {
            // The fraction is discarded toward zero, so 12.9 gives 12 and -12.9 gives -12.
            newValue = Integer.valueOf(fromData.intValue());
        }
        return newValue;
    }

}
