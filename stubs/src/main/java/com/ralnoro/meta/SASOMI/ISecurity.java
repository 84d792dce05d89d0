package com.ralnoro.meta.SASOMI;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;

/**
 * Stand-in for the metadata server's security interface (see {@link LocalOmr}).
 */
public interface ISecurity extends org.omg.CORBA.Object
{
    /** Returns name/value rows about the connected identity. */
    void GetInfo(String infoType, String options, String[][] inParms, VariableArray2dOfStringHolder outInfo)
        throws GenericError;
}
