package com.ralnoro.workspace.visuals;

import com.ralnoro.workspace.WsDescriptionWizardTab;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Stand-in for the console's last wizard page: a message and the summary of the pages
 * visited, which the wizard sets on entering it.
 */
public class WizardFinishTab extends WsDescriptionWizardTab
{
    private static final long serialVersionUID = 1L;

    private final JTextArea m_summary = new JTextArea(12, 40);

    public WizardFinishTab(String message)
    {
        super(message);
        setLayout(new BorderLayout(0, 8));
        add(new JLabel(message), BorderLayout.NORTH);
        m_summary.setEditable(false);
        add(new JScrollPane(m_summary), BorderLayout.CENTER);
    }

    public void setSummary(String summary)
    {
        m_summary.setText(summary);
    }
}
