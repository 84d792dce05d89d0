package com.ralnoro.iom.SASIOMDefs;

import org.omg.CORBA.UserException;

/**
 * Stand-in for the IOM generic error that the object servers raise.
 */
public class GenericError extends UserException
{
    private static final long serialVersionUID = 1L;

    public GenericError()
    {
        super();
    }

    public GenericError(String reason)
    {
        super(reason);
    }
}
