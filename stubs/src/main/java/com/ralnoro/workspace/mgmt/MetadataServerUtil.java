package com.ralnoro.workspace.mgmt;

import com.ralnoro.metadata.remote.LogicalServer;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdRepository;
import com.ralnoro.metadata.remote.ServerContext;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Stand-in for the console's lookup of the metadata server's own definitions.
 */
public final class MetadataServerUtil
{
    private MetadataServerUtil()
    {
    }

    /** Returns the server context that holds a logical metadata server, or null. */
    public static ServerContext getDefaultServerContext(MdFactory factory, MdObjectStore store)
        throws MdException, RemoteException
    {
        List contexts = factory.getOMIUtil().getMetadataObjectsSubset(store, "A0000001." + MdRepository.FOUNDATION_ID,
            "ServerContext", 0, "");
        for (Object o : contexts)
            if (getLogicalMetadataServerFromServerContext(factory, (ServerContext) o) != null)
                return (ServerContext) o;
        return null;
    }

    /** Returns the context's logical metadata server (PublicType LogicalMetadataServer), or null. */
    public static LogicalServer getLogicalMetadataServerFromServerContext(MdFactory factory, ServerContext context)
        throws MdException, RemoteException
    {
        for (Object o : context.getUsingComponents())
            if (o instanceof LogicalServer && "LogicalMetadataServer".equals(((LogicalServer) o).getPublicType()))
                return (LogicalServer) o;
        return null;
    }
}
