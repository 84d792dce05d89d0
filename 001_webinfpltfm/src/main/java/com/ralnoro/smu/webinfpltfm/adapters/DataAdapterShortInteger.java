/*
 * Widens a Short to an Integer, and passes null through as null.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

public class DataAdapterShortInteger implements DataAdapterInterface<Short, Integer> {
    
    @Override
    public Integer getData(
            ColumnDefinition fromColumnDefinition, 
            ColumnDefinition toColumnDefinition, 
            Short fromData) {
        Integer value = null;
        if (null != fromData) {
            // Every short value fits in an int, so no value changes.
            value = fromData.intValue();
        }
        return value;
    }
}
