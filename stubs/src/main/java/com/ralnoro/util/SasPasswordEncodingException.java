/*
 * Stand-in for the platform's password encoding exception.
 */
package com.ralnoro.util;

public class SasPasswordEncodingException extends Exception
{
    private static final long serialVersionUID = 1L;

    public SasPasswordEncodingException(String message)
    {
        super(message);
    }

    public SasPasswordEncodingException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
