package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.metadata.remote.CMetadata;

import java.awt.Component;
import java.rmi.RemoteException;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a metadata object in a list or combo box by its name; other values by their text.
 */
public class MetadataObjectCellRenderer extends DefaultListCellRenderer
{
    private static final long serialVersionUID = 1L;

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
        boolean cellHasFocus)
    {
        // Values that are not metadata objects, null included, go to the default renderer
        // unchanged.
        Object shown = value;
        if (value instanceof CMetadata)
        {
            try
            {
                shown = ((CMetadata) value).getName();
            }
            catch (RemoteException e)
            {
                // A name that cannot be fetched shows as an empty cell, so rendering does not
                // throw.
                shown = "";
            }
        }
        return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
    }
}
