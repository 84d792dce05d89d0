package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

/**
 * Converts <code>CLOB</code> data type into <code>VARCHAR</code> and <code>VARCHAR2</code> type.
 *
 */
public class DataAdapterCLOBString
    implements DataAdapterInterface<byte[], String>
{

    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface#getData(com.ralnoro.smu.webinfpltfm.ColumnDefinition, com.ralnoro.smu.webinfpltfm.ColumnDefinition, java.lang.Object)
     */
    public String getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition,
        byte[] fromData)
    {
        String newValue = null;
        // Null stays null; an empty array gives an empty string.
        if (null != fromData)
        {
            // The same bytes may decode differently on machines with different defaults.
            newValue = new String(fromData); // uses the platform default character encoding
        }
        return newValue;
    }

}
