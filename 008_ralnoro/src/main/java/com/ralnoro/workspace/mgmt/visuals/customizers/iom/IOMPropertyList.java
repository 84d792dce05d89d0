package com.ralnoro.workspace.mgmt.visuals.customizers.iom;

import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * The IOM properties of one customizer or one property role.
 */
public class IOMPropertyList extends ArrayList<IOMProperty>
{
    private static final long serialVersionUID = 1L;

    /** Returns a new panel with every property as a row. */
    public JPanel getPropertiesPanel()
    {
        // Builds a new panel on every call; rows follow the list order, and hidden properties are
        // left out.
        JPanel panel = new JPanel(new GridBagLayout());
        for (IOMProperty p : this)
            p.addPropertyToPanel(panel);
        return panel;
    }
}
