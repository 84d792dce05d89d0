package com.ralnoro.meta.SASOMI;

/**
 * Stand-in for the CORBA helper of {@link ISecurityAdmin}: the objects are local, so narrowing is a cast.
 */
public final class ISecurityAdminHelper
{
    private ISecurityAdminHelper()
    {
    }

    public static ISecurityAdmin narrow(org.omg.CORBA.Object obj)
    {
        // A foreign object gives null here; generated CORBA helpers throw BAD_PARAM.
        return obj instanceof ISecurityAdmin ? (ISecurityAdmin) obj : null;
    }
}
