package com.ralnoro.workspace;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.LocalOmr;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdFactoryImpl;

import java.rmi.RemoteException;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

/**
 * Stand-in for the management console's main window. It holds the one connection to the
 * metadata server (a {@link LocalOmr} over the metadata stand-in) and the metadata factory
 * the screens use; {@link #start} opens it.
 */
public class Workspace extends JFrame
{
    private static final long serialVersionUID = 1L;

    public static final int SERVERSTATUS_RUNNING = 0;
    public static final int SERVERSTATUS_PAUSED = 1;
    public static final int SERVERSTATUS_ERROR = 2;

    private static final Logger LOG = Logger.getLogger(Workspace.class);

    private static Workspace s_workspace;
    private static MdFactory s_factory;
    private static boolean s_debug = Boolean.getBoolean("workspace.debug");

    private final IOMI m_cmr;

    protected Workspace(IOMI cmr)
    {
        super("Management Console");
        m_cmr = cmr;
    }

    /** Starts the console on a metadata server connection; the window is made but not shown. */
    public static synchronized Workspace start(IOMI cmr)
    {
        s_factory = new MdFactoryImpl(cmr);
        s_workspace = new Workspace(cmr);
        return s_workspace;
    }

    public static Workspace getWorkspace()
    {
        return s_workspace;
    }

    public static MdFactory getMdFactory()
    {
        return s_factory;
    }

    public static Logger getDefaultLogger()
    {
        return LOG;
    }

    public static boolean isDebug()
    {
        return s_debug;
    }

    /** Reports a failed call to the metadata server. */
    public static void handleRemoteException(RemoteException e)
    {
        LOG.error(e.getLocalizedMessage(), e);
        MessageUtil.displayMessage(e.getLocalizedMessage(), 0);
    }

    public IOMI getCMRHandle()
    {
        return m_cmr;
    }

    /** True when the connected user is an unrestricted administrator. */
    public boolean isUnrestrictedUser()
    {
        return m_cmr instanceof LocalOmr && ((LocalOmr) m_cmr).getUserClass().indexOf("Unrestricted") >= 0;
    }

    public boolean isServerStatusCheckEnabled()
    {
        return true;
    }

    /** Returns the state of the metadata server; the in-process server is always running. */
    public int checkMetadataServerStatus(boolean showMessage)
    {
        return m_cmr == null ? SERVERSTATUS_ERROR : SERVERSTATUS_RUNNING;
    }
}
