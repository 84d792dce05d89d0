package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

/**
 * Converts a value read from the source column into the type of the target column.
 *
 * @param <F> the type of the source value
 * @param <T> the type of the converted value
 */
public interface DataAdapterInterface<F, T>
{
    /**
     * Both column definitions are passed, so a conversion can depend on the source and target
     * types together.
     */
    public T getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition, F data);
}
