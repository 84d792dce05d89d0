/*
 * Maps a Short to a Boolean, where zero is false, and passes null through as null.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

public class DataAdapterShortBit implements DataAdapterInterface<Short, Boolean> {
    
    @Override
    public Boolean getData(
            ColumnDefinition fromColumnDefinition, 
            ColumnDefinition toColumnDefinition, 
            Short fromData) {
        Boolean value = null;
        if (null != fromData) {
            // Any non-zero value, negative ones included, gives true.
            value = (0 != fromData.intValue());
        }
        return value;
    }
}
