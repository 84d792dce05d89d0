package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Stand-in for the console's table model: rows in {@link #m_lData}, columns in
 * {@link #m_aColumns}; subclasses fill the rows from the metadata ({@link #moveDataToModel})
 * and write them back ({@link #moveDataToStore}).
 */
public abstract class WsAbstractTableModel extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;

    protected WsAbstractTableColumn[] m_aColumns = new WsAbstractTableColumn[0];
    protected List m_lData = new ArrayList();
    private boolean m_storePopulated;

    public abstract void populateStore() throws MdException, RemoteException;

    public abstract void moveDataToModel() throws MdException, RemoteException;

    public abstract void moveDataToStore() throws MdException, RemoteException;

    public int getRowCount()
    {
        return m_lData.size();
    }

    public int getColumnCount()
    {
        return m_aColumns.length;
    }

    public String getColumnName(int column)
    {
        return m_aColumns[column].getName();
    }

    public Class getColumnClass(int column)
    {
        return m_aColumns[column].getColumnClass();
    }

    public boolean isCellEditable(int row, int column)
    {
        return m_aColumns[column].isEditable();
    }

    public WsAbstractTableColumn getColumn(int column)
    {
        return m_aColumns[column];
    }

    /** A row that is a list gives its column's element; another row is its own value. */
    public Object getValueAt(int row, int column)
    {
        Object r = m_lData.get(row);
        return r instanceof List ? ((List) r).get(column) : r;
    }

    public String getToolTipAt(int row, int column)
    {
        return null;
    }

    public void clear()
    {
        int n = m_lData.size();
        m_lData.clear();
        if (n > 0)
            fireTableRowsDeleted(0, n - 1);
    }

    public void deleteRow(int row)
    {
        m_lData.remove(row);
        fireTableRowsDeleted(row, row);
    }

    public void fireTableModelPopulated()
    {
        fireTableDataChanged();
    }

    public void setStorePopulated(boolean populated)
    {
        m_storePopulated = populated;
    }
}
