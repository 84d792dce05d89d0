/*
 * Maps a BigDecimal to a Boolean by testing whether its int value is zero, and returns null for
 * null input.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

import java.math.BigDecimal;

/**
 * Converts <code>BIGINT</code>, <code>NUMERIC</code> and <code>DECIMAL</code> data type into
 * <code>BOOLEAN</code> type.
 *
 */
public class DataAdapterDecimalBoolean
    implements DataAdapterInterface<BigDecimal, Boolean>
{

    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface#getData(com.ralnoro.smu.webinfpltfm.ColumnDefinition, com.ralnoro.smu.webinfpltfm.ColumnDefinition, java.lang.Object)
     */
    public Boolean getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition,
        BigDecimal fromData)
    {
        Boolean datum = null;
        if (null != fromData)
        {
            // intValue drops the fraction before the zero test. For example, 0.7 gives FALSE,
            // while 1.2 and -3 give TRUE.
            datum = 0 == fromData.intValue() ? Boolean.FALSE : Boolean.TRUE;
        }
        return datum;
    }

}
