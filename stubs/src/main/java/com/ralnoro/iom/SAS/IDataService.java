/*
 * Stand-in for the IOM data service of the compute server: reads values of the session.
 */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SASIOMDefs.GenericError;

/**
 * Data of a workspace.
 */
public interface IDataService {

    /** Returns the value of a macro variable of the session, or null when it is not defined. */
    String GetMacroVariable(String name) throws GenericError;
}
