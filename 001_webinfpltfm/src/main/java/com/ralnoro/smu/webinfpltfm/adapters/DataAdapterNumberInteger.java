/*
 * Narrows any Number to an Integer, and passes null through as null.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

public class DataAdapterNumberInteger implements DataAdapterInterface<Number, Integer> {

     @Override
    public Integer getData(
            ColumnDefinition fromColumnDefinition,
            ColumnDefinition toColumnDefinition,
            Number fromData) {
        Integer value = null;
        if(null != fromData) {
            // A Long of 3000000000 becomes -1294967296, and a Double of 2.9 becomes 2.
            value = fromData.intValue();
        }
        return value;
    }
}
