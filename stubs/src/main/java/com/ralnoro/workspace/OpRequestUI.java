package com.ralnoro.workspace;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;

/**
 * Stand-in for the console's long-request runner. The callers read the result right after
 * {@link #execute}, so the work runs in the calling thread, under a wait cursor.
 */
public class OpRequestUI
{
    private final Component m_owner;
    private final String m_message;
    private final String m_title;

    public OpRequestUI(Component owner, String message, String title)
    {
        this(owner, message, title, null);
    }

    public OpRequestUI(Component owner, String message, String title, String cancelText)
    {
        m_owner = owner;
        m_message = message;
        m_title = title;
    }

    public void setDelayBeforeProgressCancelDialog(int millis)
    {
    }

    public void setMessagePreferredSize(Dimension size)
    {
    }

    public void setProgressShownOnStatusBar(boolean shown)
    {
    }

    /** Shows the step being done. */
    public void setMessage(String message)
    {
        Workspace.getDefaultLogger().info(message);
    }

    public void execute(Runnable work)
    {
        Workspace.getDefaultLogger().info(m_title + ": " + m_message);
        Cursor old = m_owner == null ? null : m_owner.getCursor();
        if (m_owner != null)
            m_owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try
        {
            work.run();
        }
        finally
        {
            if (m_owner != null)
                m_owner.setCursor(old);
        }
    }
}
