package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

/**
 * Converts <code>BLOB</code> data type into <code>BINARY</code> and <code>VARBINARY</code> type.
 *
 */
public class DataAdapterBLOBBinary
    implements DataAdapterInterface<byte[], byte[]>
{

    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface#getData(com.ralnoro.smu.webinfpltfm.ColumnDefinition, com.ralnoro.smu.webinfpltfm.ColumnDefinition, java.lang.Object)
     */
    public byte[] getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition,
        byte[] fromData)
    {
        // Null becomes an empty array, so the target gets zero bytes rather than NULL. Other
        // arrays are returned as the same instance.
        return null == fromData ? new byte[0] : fromData;
    }

}
