/*
 * Holds one column's metadata as a serializable value: a reader fills it through the setters from
 * a getColumns row, and the object then travels in the export file. Only table and column name,
 * data type, size and nullability have getters, so those are the fields other code can read back;
 * the rest travel in the serialized form and appear partly in toString.
 */
package com.ralnoro.smu.webinfpltfm;

import java.io.Serializable;

/**
 * Describes a column of a table as reported by
 * {@link java.sql.DatabaseMetaData#getColumns(String, String, String, String)}.
 * It is serialized with its {@link TableDefinition} into the export file.
 */
public class ColumnDefinition implements Serializable
{
    /**
     * Fixed so that export files stay readable: Java serialization rejects a stream whose recorded
     * serialVersionUID differs from this value.
     */
    private static final long serialVersionUID = 1L;

    private String _tableCatalog;
    private String _tableSchema;
    private String _tableName;
    private String _columnName;
    /**
     * A java.sql.Types constant, for example 12 for VARCHAR; typeName holds the database's own
     * name for the type.
     */
    private int _dataType;
    private String _typeName;
    private int _columnSize;
    private int _decimalDigits;
    private int _radix;
    /**
     * Numeric nullability code; _isNullable below keeps the separate text value of the row, which
     * may be empty when unknown.
     */
    private int _nullable;
    private String _remarks;
    private String _columnDefault;
    private int _characterOctetLength;
    private int _ordinalPosition;
    private String _isNullable;
    private String _scopeCatalog;
    private String _scopeSchema;
    private String _scopeTable;
    /**
     * A short, not an int, matching the type of the source data type column in the getColumns
     * result.
     */
    private short _sourceDataType;

    public void setTableCatalog(final String tableCatalog)
    {
        _tableCatalog = tableCatalog;
    }

    public void setTableSchema(final String tableSchema)
    {
        _tableSchema = tableSchema;
    }

    public String getTableName()
    {
        return _tableName;
    }

    public void setTableName(final String tableName)
    {
        _tableName = tableName;
    }

    public String getColumnName()
    {
        return _columnName;
    }

    public void setColumnName(final String columnName)
    {
        _columnName = columnName;
    }

    /**
     * @return the SQL type from {@link java.sql.Types}.
     */
    public int getDataType()
    {
        return _dataType;
    }

    public void setDataType(final int dataType)
    {
        _dataType = dataType;
    }

    public void setTypeName(final String typeName)
    {
        _typeName = typeName;
    }

    public int getColumnSize()
    {
        return _columnSize;
    }

    public void setColumnSize(final int columnSize)
    {
        _columnSize = columnSize;
    }

    public void setDecimalDigits(final int decimalDigits)
    {
        _decimalDigits = decimalDigits;
    }

    public void setRadix(final int radix)
    {
        _radix = radix;
    }

    /**
     * @return one of {@link java.sql.DatabaseMetaData#columnNoNulls}, <code>columnNullable</code> or
     * <code>columnNullableUnknown</code>.
     */
    public int getNullable()
    {
        return _nullable;
    }

    public void setNullable(final int nullable)
    {
        _nullable = nullable;
    }

    public void setRemarks(final String remarks)
    {
        _remarks = remarks;
    }

    public void setColumnDefault(final String columnDefault)
    {
        _columnDefault = columnDefault;
    }

    public void setCharacterOctetLength(final int characterOctetLength)
    {
        _characterOctetLength = characterOctetLength;
    }

    public void setOrdinalPosition(final int ordinalPosition)
    {
        _ordinalPosition = ordinalPosition;
    }

    public void setIsNullable(final String isNullable)
    {
        _isNullable = isNullable;
    }

    public void setScopeCatalog(final String scopeCatalog)
    {
        _scopeCatalog = scopeCatalog;
    }

    public void setScopeSchema(final String scopeSchema)
    {
        _scopeSchema = scopeSchema;
    }

    public void setScopeTable(final String scopeTable)
    {
        _scopeTable = scopeTable;
    }

    public void setSourceDataType(final short sourceDataType)
    {
        _sourceDataType = sourceDataType;
    }

    @Override
    public String toString()
    {
        // Sized for a typical line but grows as needed; null names print as null. A VARCHAR(40)
        // column NAME of table EMP, nullable and second, prints as EMP.NAME (VARCHAR, type=12,
        // size=40, digits=0, nullable=1, position=2). Remarks, default and scope fields are left
        // out.
        return new StringBuilder(100)
            .append(_tableName).append('.').append(_columnName)
            .append(" (").append(_typeName)
            .append(", type=").append(_dataType)
            .append(", size=").append(_columnSize)
            .append(", digits=").append(_decimalDigits)
            .append(", nullable=").append(_nullable)
            .append(", position=").append(_ordinalPosition)
            .append(')').toString();
    }
}
