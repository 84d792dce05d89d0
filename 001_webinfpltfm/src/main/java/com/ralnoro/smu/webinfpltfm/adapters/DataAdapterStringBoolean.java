/*
 * Parses a String into a Boolean, and passes null through as null.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

public class DataAdapterStringBoolean implements DataAdapterInterface<String, Boolean> {

    @Override
    public Boolean getData(
            ColumnDefinition fromColumnDefinition,
            ColumnDefinition toColumnDefinition,
            String fromData) {
        Boolean value = null;
        if(null != fromData) {
            if(1 == fromData.length()) {
                // Any single character other than "0" is TRUE, so "1", "N" and "f" all give TRUE.
                value = ("0".equals(fromData)) ? Boolean.FALSE : Boolean.TRUE;
            } else {
	            // Longer strings give TRUE only for "true" in any letter case, so "yes" gives
	            // FALSE.
	            value = Boolean.valueOf(fromData);
            }
        }
        return value;
    }
}
