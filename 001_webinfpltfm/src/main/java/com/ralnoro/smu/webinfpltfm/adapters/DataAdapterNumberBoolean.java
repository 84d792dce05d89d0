/*
 * Turns any Number into a Boolean by comparing its int value with zero, and passes null through as
 * null.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

public class DataAdapterNumberBoolean implements DataAdapterInterface<Number, Boolean> {

     @Override
    public Boolean getData(
            ColumnDefinition fromColumnDefinition,
            ColumnDefinition toColumnDefinition,
            Number fromData) {
        Boolean value = null;
        if(null != fromData) {
            // intValue() truncates first, so a Double of 0.5 gives FALSE.
            value = (0 == fromData.intValue()) ? Boolean.FALSE : Boolean.TRUE;
        }
        return value;
    }
}
