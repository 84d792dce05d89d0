package com.ralnoro.workspace;

/**
 * Stand-in for the console's table column of String values.
 */
public class WsStringTableColumn extends WsAbstractTableColumn
{
    public WsStringTableColumn(int index, String name, int width)
    {
        super(index, name, width);
    }

    public Class<?> getColumnClass()
    {
        return String.class;
    }
}
