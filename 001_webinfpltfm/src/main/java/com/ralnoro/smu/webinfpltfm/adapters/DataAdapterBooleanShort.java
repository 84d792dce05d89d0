/*
 * Maps a Boolean to a Byte: FALSE gives 0, TRUE gives 1, and null gives null. The column
 * definitions are not consulted.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

/**
 * Converts <code>BOOLEAN</code> data type into a byte value of <code>0</code> or <code>1</code>.
 *
 */
public class DataAdapterBooleanShort
    implements DataAdapterInterface<Boolean, Byte>
{

    /**
     * TRUE and FALSE here are byte values 1 and 0, not Boolean objects, and the comparison below
     * uses Boolean.FALSE explicitly.
     */
    private static final byte TRUE = (byte) 0x01;

    private static final byte FALSE = (byte) 0x00;

    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface#getData(com.ralnoro.smu.webinfpltfm.ColumnDefinition, com.ralnoro.smu.webinfpltfm.ColumnDefinition, java.lang.Object)
     */
    public Byte getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition,
        Boolean fromData)
    {
        Byte datum = null;
        if (null != fromData)
        {
            // Byte.valueOf returns the JDK's cached Byte instance for 0 or 1.
            datum = Boolean.FALSE.equals(fromData) ? Byte.valueOf(FALSE) : Byte.valueOf(TRUE);
        }

        return datum;
    }

}
