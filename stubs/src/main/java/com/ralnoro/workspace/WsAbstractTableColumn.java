package com.ralnoro.workspace;

/**
 * Stand-in for the console's table column description: model index, header and width.
 */
public abstract class WsAbstractTableColumn
{
    private final int m_index;
    private final String m_name;
    private final int m_width;
    private boolean m_editable = true;

    protected WsAbstractTableColumn(int index, String name, int width)
    {
        m_index = index;
        m_name = name;
        m_width = width;
    }

    public int getIndex()
    {
        return m_index;
    }

    public String getName()
    {
        return m_name;
    }

    public int getWidth()
    {
        return m_width;
    }

    public boolean isEditable()
    {
        return m_editable;
    }

    public void setEditable(boolean editable)
    {
        m_editable = editable;
    }

    public abstract Class<?> getColumnClass();
}
