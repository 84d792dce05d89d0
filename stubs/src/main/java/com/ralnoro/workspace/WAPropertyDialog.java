package com.ralnoro.workspace;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * Stand-in for the console's property dialog: one main panel or several tabs; OK validates
 * and saves each {@link WAPropertyTab}.
 */
public class WAPropertyDialog extends WAStandardDialog
{
    private static final long serialVersionUID = 1L;

    private final List<JComponent> m_tabs = new ArrayList<JComponent>();
    private JTabbedPane m_tabbedPane;

    public WAPropertyDialog(Frame owner, String title, boolean modal)
    {
        super(owner, title, modal);
    }

    public WAPropertyDialog(Dialog owner, String title, boolean modal)
    {
        super(owner, title, modal);
    }

    public void setMainPanel(JComponent panel)
    {
        m_tabs.clear();
        m_tabs.add(panel);
        getContentPane().add(panel, BorderLayout.CENTER);
    }

    public void addTab(String title, JComponent tab)
    {
        if (m_tabbedPane == null)
        {
            m_tabbedPane = new JTabbedPane();
            getContentPane().add(m_tabbedPane, BorderLayout.CENTER);
        }
        m_tabs.add(tab);
        m_tabbedPane.addTab(title, tab);
    }

    protected boolean validateData()
    {
        for (JComponent tab : m_tabs)
            if (tab instanceof WAPropertyTab && !((WAPropertyTab) tab).validateData())
                return false;
        return true;
    }

    protected boolean doDataExchange(boolean bSaveToModel)
    {
        for (JComponent tab : m_tabs)
            if (tab instanceof WAPropertyTab && !((WAPropertyTab) tab).doDataExchange(bSaveToModel))
                return false;
        return true;
    }
}
