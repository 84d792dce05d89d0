package com.ralnoro.meta.SASOMI;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;

/**
 * Stand-in for the second version of the metadata server's security interface.
 */
public interface ISecurity_1_1 extends ISecurity
{
    /** With type "getCountNoSecurity": counts the objects of one association of the object the
     *  GetMetadataObjects request selects; row 0 holds the association name and the count. */
    void GetAuthorizations(String type, String identity, String resource, String permissions,
        VariableArray2dOfStringHolder authorizations) throws GenericError;
}
