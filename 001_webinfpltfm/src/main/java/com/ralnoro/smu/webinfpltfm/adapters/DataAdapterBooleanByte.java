/*
 * Maps a Boolean to a Short: FALSE becomes 0, TRUE becomes 1, and null stays null. Neither column
 * definition is read.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

/**
 * Converts <code>BOOLEAN</code> data type into <code>BYTE</code> and <code>SMALLINT</code> type.
 *
 */
public class DataAdapterBooleanByte
    implements DataAdapterInterface<Boolean, Short>
{

    private final static short ZERO = 0x0000;

    private final static short ONE = 0x0001;

    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface#getData(com.ralnoro.smu.webinfpltfm.ColumnDefinition, com.ralnoro.smu.webinfpltfm.ColumnDefinition, java.lang.Object)
     */
    public Short getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition,
        Boolean fromData)
    {
        Short datum = null;
        if (null != fromData)
        {
            // The value is already known to be non-null, so any value other than Boolean.FALSE
            // counts as true. For example, FALSE gives ZERO (0) and TRUE gives ONE (1).
            datum = Boolean.FALSE.equals(fromData) ? Short.valueOf(ZERO) : Short.valueOf(ONE);
        }

        return datum;
    }

}
