/*
 * Maps a Boolean to an Integer: FALSE gives 0, TRUE gives 1, and null stays null. Neither column
 * definition affects the result.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

/**
 * Converts <code>BOOLEAN</code> data type into <code>INTEGER</code> type.
 *
 */
public class DataAdapterBooleanInteger
    implements DataAdapterInterface<Boolean, Integer>
{

    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface#getData(com.ralnoro.smu.webinfpltfm.ColumnDefinition, com.ralnoro.smu.webinfpltfm.ColumnDefinition, java.lang.Object)
     */
    public Integer getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition,
        Boolean fromData)
    {
        Integer datum = null;
        if (null != fromData)
        {
            // Only Boolean.FALSE gives 0. Because null was handled above, TRUE is the one
            // remaining case and gives 1.
            datum = Boolean.FALSE.equals(fromData) ? Integer.valueOf(0) : Integer.valueOf(1);
        }

        return datum;
    }

}
