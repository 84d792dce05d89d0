/*
 * Converts any Number to a Long, and passes null through as null.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

public class DataAdapterNumberLong implements DataAdapterInterface<Number, Long> {


     @Override
    public Long getData(
            ColumnDefinition fromColumnDefinition,
            ColumnDefinition toColumnDefinition,
            Number fromData) {
        Long value = null;
        if(null != fromData) {
            // Fractions are truncated toward zero, so -2.7 becomes -2.
            value = fromData.longValue();
        }
        return value;
    }
}
