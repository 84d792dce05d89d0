package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

import java.math.BigDecimal;

public class DataAdapterNumberDecimal implements DataAdapterInterface<Number, BigDecimal> {
    
     @Override
    public BigDecimal getData(
            ColumnDefinition fromColumnDefinition,
            ColumnDefinition toColumnDefinition,
            Number fromData) {
        BigDecimal value = null;
        if(null != fromData) {
            // longValue() drops any fraction, so 2.9 becomes 2 with scale 0.
            value = BigDecimal.valueOf(fromData.longValue());
        }
        return value;
    }
}
