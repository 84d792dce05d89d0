package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.ServerContext;

import java.io.File;
import java.rmi.RemoteException;

/**
 * Stand-in for the console's connection to a workspace server of an application server
 * context. The compute server stand-in runs on this machine, so the server's file system is
 * the local one.
 */
public class WsAppServer
{
    private final String m_contextName;
    private boolean m_open;

    protected WsAppServer(String contextName)
    {
        m_contextName = contextName;
    }

    public static WsAppServer createAppServer(ServerContext context) throws WsAppServerFailException
    {
        try
        {
            return new WsAppServer(context.getName());
        }
        catch (RemoteException e)
        {
            throw new WsAppServerFailException(e.getMessage());
        }
    }

    public void open() throws WsAppServerFailException
    {
        m_open = true;
    }

    public void dispose()
    {
        m_open = false;
    }

    /** Returns the server's file system root for a path. */
    public File getFile(String path) throws WsAppServerFailException
    {
        if (!m_open)
            throw new WsAppServerFailException("The application server " + m_contextName + " is not open.");
        return new File(path);
    }
}
