package com.ralnoro.metadata.remote;

/**
 * Stand-in for the metadata client's checked exception: a request to the metadata
 * repository (see {@link MdFactoryImpl}) failed.
 */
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
