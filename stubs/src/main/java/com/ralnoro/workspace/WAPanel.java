package com.ralnoro.workspace;

import javax.swing.JPanel;

/**
 * Stand-in for the console's panel.
 */
public class WAPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    public WAPanel()
    {
        super();
    }
}
