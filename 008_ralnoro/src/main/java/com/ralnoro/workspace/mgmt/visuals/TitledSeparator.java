/*
 * Lays out a label on the left and a separator that stretches across the remaining width, for use
 * as a section heading.
 */
package com.ralnoro.workspace.mgmt.visuals;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * A title followed by a horizontal line, heading a group of fields.
 */
public class TitledSeparator extends JPanel
{
    private static final long serialVersionUID = 1L;

    public TitledSeparator(String title)
    {
        super(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        add(new JLabel(title), gbc);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        // Only the separator takes extra width, so the label keeps its natural size and the line
        // fills the rest, starting 5 pixels to the right of the label.
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 5, 0, 0);
        add(new JSeparator(), gbc);
    }
}
