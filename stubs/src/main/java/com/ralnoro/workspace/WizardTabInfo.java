package com.ralnoro.workspace;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Stand-in for the console's description of one wizard page.
 */
public class WizardTabInfo
{
    private final String m_title;
    private final String m_key;
    private final JComponent m_panel;
    private final String m_tip;
    private final Icon m_icon;
    private boolean m_last;

    public WizardTabInfo(String title, String key, JComponent panel, String tip, Icon icon, boolean last)
    {
        m_title = title;
        m_key = key;
        m_panel = panel;
        m_tip = tip;
        m_icon = icon;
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

    public String getTip()
    {
        return m_tip;
    }

    public Icon getIcon()
    {
        return m_icon;
    }

    public boolean isLast()
    {
        return m_last;
    }

    public void setLast(boolean last)
    {
        m_last = last;
    }
}
