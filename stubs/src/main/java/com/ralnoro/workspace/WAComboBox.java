package com.ralnoro.workspace;

import javax.swing.JComboBox;

/**
 * Stand-in for the console's combo box.
 */
public class WAComboBox extends JComboBox
{
    private static final long serialVersionUID = 1L;

    public WAComboBox()
    {
        super();
    }
}
