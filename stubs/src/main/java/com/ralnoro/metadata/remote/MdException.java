/*
 * Stand-in for the metadata client (CMetadata API): its checked exception.
 */
package com.ralnoro.metadata.remote;

public class MdException extends Exception
{
    private static final long serialVersionUID = 1L;

    public MdException(String message)
    {
        super(message);
    }

    public MdException(Throwable cause)
    {
        super(cause);
    }

    public MdException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
