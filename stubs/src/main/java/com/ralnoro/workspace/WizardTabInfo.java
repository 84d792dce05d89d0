package com.ralnoro.workspace;

import javax.swing.JComponent;

/**
 * Stand-in for the console's description of one wizard page.
 */
public class WizardTabInfo
{
    private final String m_title;
    private final String m_key;
    private final JComponent m_panel;
    private final boolean m_last;

    public WizardTabInfo(String title, String key, JComponent panel, boolean last)
    {
        m_title = title;
        m_key = key;
        m_panel = panel;
        m_last = last;
    }

    public String getTitle()
    {
        return m_title;
    }

    public String getKey()
    {
        return m_key;
    }

    public JComponent getPanel()
    {
        return m_panel;
    }

    public boolean isLast()
    {
        return m_last;
    }
}
