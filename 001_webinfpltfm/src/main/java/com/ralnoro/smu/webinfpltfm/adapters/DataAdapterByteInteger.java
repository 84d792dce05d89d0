/*
 * Widens a Byte to an Integer and keeps null as null. The column definitions play no part.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

/**
 * Converts <code>BYTE</code> data type into <code>INT</code> type.
 *
 */
public class DataAdapterByteInteger
    implements DataAdapterInterface<Byte, Integer>
{

    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface#getData(com.ralnoro.smu.webinfpltfm.ColumnDefinition, com.ralnoro.smu.webinfpltfm.ColumnDefinition, java.lang.Object)
     */
    public Integer getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition,
        Byte fromData)
    {
        Integer datum = null;
        if (null != fromData)
        {
            // Widening keeps the sign before autoboxing, so byte -128 becomes -128 and 127 stays
            // 127.
            datum = fromData.intValue();
        }

        return datum;
    }

}
