package com.ralnoro.meta.SASOMI;

/**
 * Stand-in for the CORBA helper of {@link IServer}: the objects are local, so narrowing is a cast.
 */
public final class IServerHelper
{
    private IServerHelper()
    {
    }

    public static IServer narrow(org.omg.CORBA.Object obj)
    {
        // A foreign object gives null here; generated CORBA helpers throw BAD_PARAM.
        return obj instanceof IServer ? (IServer) obj : null;
    }
}
