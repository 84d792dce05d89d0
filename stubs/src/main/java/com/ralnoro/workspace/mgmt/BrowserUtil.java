package com.ralnoro.workspace.mgmt;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsAppServerFailException;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Stand-in for the console's file browser on an application server: a file chooser over the
 * server's file system (see {@link WsAppServer}).
 */
public class BrowserUtil
{
    public static final int FILES = 0;
    public static final int DIRECTORIES = 1;

    private final WsAppServer m_server;
    private final int m_mode;

    public BrowserUtil(WsAppServer server, int mode)
    {
        m_server = server;
        m_mode = mode;
    }

    /** Returns the path chosen, or null when the browser was cancelled. */
    public String showBrowser(String title, String startDirectory) throws WsAppServerFailException, GenericError
    {
        File start = m_server.getFile(startDirectory);
        JFileChooser chooser = new JFileChooser(start);
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(m_mode == DIRECTORIES ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
        if (chooser.showDialog(null, null) != JFileChooser.APPROVE_OPTION)
            return null;
        return chooser.getSelectedFile().getAbsolutePath();
    }
}
