/*
 * Converts any Number to a BigDecimal and passes null through as null.
 */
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
            // Fractional inputs keep their fraction; whole-number inputs go through longValue().
            if (fromData instanceof BigDecimal) {
                // A BigDecimal input is returned as the same object, not a copy.
                value = (BigDecimal) fromData;
            } else if (fromData instanceof Double || fromData instanceof Float) {
                // Going through toString keeps the short decimal form, so 0.1 gives 0.1 and not
                // the long binary expansion of the double.
                value = new BigDecimal(fromData.toString());
            } else {
                // Integer, Long and other whole types are widened through long.
                value = BigDecimal.valueOf(fromData.longValue());
            }
        }
        return value;
    }
}
