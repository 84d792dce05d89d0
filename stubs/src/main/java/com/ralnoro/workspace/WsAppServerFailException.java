package com.ralnoro.workspace;

/**
 * Stand-in for the console's failure to reach an application server.
 */
public class WsAppServerFailException extends Exception
{
    private static final long serialVersionUID = 1L;

    public WsAppServerFailException(String message)
    {
        super(message);
    }
}
