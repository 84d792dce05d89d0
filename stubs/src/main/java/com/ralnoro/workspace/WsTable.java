package com.ralnoro.workspace;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Stand-in for the console's table over a {@link WsAbstractTableModel}: column widths from
 * the model, tool tips from the model and popup-menu requests passed to listeners.
 */
public class WsTable extends JTable
{
    private static final long serialVersionUID = 1L;

    private boolean m_popupEnabled;
    private boolean m_editable = true;
    private WsPopupMenuRequestListener m_tableListener;
    private WsPopupMenuRequestListener m_viewportListener;

    public WsTable(WsAbstractTableModel model)
    {
        super(model);
        for (int i = 0; i < model.getColumnCount() && i < getColumnModel().getColumnCount(); i++)
        {
            TableColumn c = getColumnModel().getColumn(i);
            c.setPreferredWidth(model.getColumn(i).getWidth());
        }
        addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                popup(e);
            }

            public void mouseReleased(MouseEvent e)
            {
                popup(e);
            }
        });
    }

    private void popup(MouseEvent e)
    {
        if (!m_popupEnabled || !e.isPopupTrigger())
            return;
        WsPopupMenuRequestListener l = rowAtPoint(e.getPoint()) < 0 ? m_viewportListener : m_tableListener;
        if (l != null)
            l.popupMenuRequested(e);
    }

    public String getToolTipText(MouseEvent e)
    {
        int row = rowAtPoint(e.getPoint());
        int column = columnAtPoint(e.getPoint());
        if (row >= 0 && column >= 0 && getModel() instanceof WsAbstractTableModel)
            return ((WsAbstractTableModel) getModel()).getToolTipAt(convertRowIndexToModel(row),
                convertColumnIndexToModel(column));
        return null;
    }

    public void setRowHeaderVisible(boolean visible)
    {
    }

    public void setTablePopupMenuEnabled(boolean enabled)
    {
        m_popupEnabled = enabled;
    }

    public void setTablePopupMenuRequestListener(WsPopupMenuRequestListener l)
    {
        m_tableListener = l;
    }

    public void setViewportPopupMenuRequestListener(WsPopupMenuRequestListener l)
    {
        m_viewportListener = l;
    }

    public boolean isEditable()
    {
        return m_editable;
    }

    public void setEditable(boolean editable)
    {
        m_editable = editable;
    }

    public boolean isCellEditable(int row, int column)
    {
        return m_editable && super.isCellEditable(row, column);
    }
}
