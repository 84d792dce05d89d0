package com.ralnoro.workspace;

/**
 * Stand-in for the console's table column of Boolean values.
 */
public class WsBooleanTableColumn extends WsAbstractTableColumn
{
    public WsBooleanTableColumn(int index, String name, int width)
    {
        super(index, name, width);
    }

    public Class<?> getColumnClass()
    {
        return Boolean.class;
    }
}
