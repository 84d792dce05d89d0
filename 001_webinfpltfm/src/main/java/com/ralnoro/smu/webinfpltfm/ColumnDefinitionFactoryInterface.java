package com.ralnoro.smu.webinfpltfm;

import java.sql.ResultSet;

/**
 * Creates a {@link ColumnDefinition} from the current row of a
 * {@link java.sql.DatabaseMetaData#getColumns} result set.
 */
public interface ColumnDefinitionFactoryInterface
{
    /**
     * Failures surface as DbException, since no SQLException is declared.
     */
    public ColumnDefinition newColumnDefinition(String tableName, ResultSet columnsResultSet) throws DbException;
}
