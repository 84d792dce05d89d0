package com.ralnoro.meta.SASOMI;

import com.ralnoro.iom.SASIOMDefs.GenericError;

/**
 * Stand-in for the metadata server's security administration interface.
 */
public interface ISecurityAdmin extends org.omg.CORBA.Object
{
    /** Sets access-control entries on an object; rows are {identity type, identity name,
     *  grant "G" or deny "D", permission, condition}. */
    void SetAuthorizationsOnObj(String context, String resource, int flags, String[][] authorizations)
        throws GenericError;
}
