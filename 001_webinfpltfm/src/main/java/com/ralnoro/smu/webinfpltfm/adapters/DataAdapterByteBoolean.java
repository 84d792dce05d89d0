/*
 * Maps a Byte to a Boolean by testing for zero, and returns null for null input. The column
 * definitions are unused.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

/**
 * Converts <code>BYTE</code> data type into <code>BOOLEAN</code> type.
 *
 */
public class DataAdapterByteBoolean
    implements DataAdapterInterface<Byte, Boolean>
{

    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface#getData(com.ralnoro.smu.webinfpltfm.ColumnDefinition, com.ralnoro.smu.webinfpltfm.ColumnDefinition, java.lang.Object)
     */
    public Boolean getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition,
        Byte fromData)
    {
        Boolean datum = null;
        if (null != fromData)
        {
            // Any non-zero byte, including negatives, gives TRUE. For example, 0 gives FALSE,
            // while 1, 5 and -1 all give TRUE.
            datum = 0 == fromData.intValue() ? Boolean.FALSE : Boolean.TRUE;
        }

        return datum;
    }

}
