package com.ralnoro.meta.SASOMI;

/**
 * Stand-in for the CORBA helper of {@link ISecurity_1_1}: the objects are local, so narrowing is a cast.
 */
public final class ISecurity_1_1Helper
{
    private ISecurity_1_1Helper()
    {
    }

    public static ISecurity_1_1 narrow(org.omg.CORBA.Object obj)
    {
        // A foreign object gives null here; generated CORBA helpers throw BAD_PARAM.
        return obj instanceof ISecurity_1_1 ? (ISecurity_1_1) obj : null;
    }
}
