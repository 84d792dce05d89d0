/*
 * Encodes a String as UTF-8 bytes.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

import java.io.UnsupportedEncodingException;

public class DataAdapterStringBinary implements DataAdapterInterface<String, byte[]> {
    
     @Override
    public byte[] getData(
            ColumnDefinition fromColumnDefinition,
            ColumnDefinition toColumnDefinition,
            String fromData) {
        byte[] toData = null;
        if(null == fromData) {
            // A null input gives a zero-length array rather than null.
            toData = new byte[0];
        } else {
            try {
                // Characters outside ASCII take several bytes each, for example é becomes two.
                toData = fromData.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Java platforms must support UTF-8, so this branch only satisfies the checked
                // exception.
                throw new IllegalStateException("Unable to get bytes from " + fromData + " using UTF-8 encoding.", e);
            }
        }
        return toData;
    }
}
