/*
 * Turns a Number into a java.sql.Timestamp, and passes null through as null.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

import java.sql.Timestamp;

public class DataAdapterNumberTimestamp implements DataAdapterInterface<Number, Timestamp> {
    
    @Override
    public Timestamp getData(
            ColumnDefinition fromColumnDefinition,
            ColumnDefinition toColumnDefinition,
            Number fromData) {
        Timestamp value = null;
        if(null != fromData) {
            // The number is read as milliseconds since the epoch. A value of 1500.9 is truncated
            // to 1500, which is 1.5 seconds after the epoch.
            value = new Timestamp(fromData.longValue());
        }
        return value;
    }
}
