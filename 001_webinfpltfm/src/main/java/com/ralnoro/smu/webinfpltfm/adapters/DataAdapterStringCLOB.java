/*
 * Turns a String into bytes for a CLOB column, and passes null through as null.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

public class DataAdapterStringCLOB implements DataAdapterInterface<String, byte[]> {
    
     @Override
    public byte[] getData(
            ColumnDefinition fromColumnDefinition,
            ColumnDefinition toColumnDefinition,
            String fromData) {
        byte[] value = null;
        if(null != fromData) {
            // getBytes() uses the JVM's default charset, so the bytes can differ between
            // environments, unlike DataAdapterStringBinary's fixed UTF-8.
            value = fromData.getBytes();
        }
        return value;
    }
}
