/*
 * Stand-in for the services facade's checked exception (for example: no session with that key).
 */
package com.ralnoro.framework.services;

public class SASServicesException extends Exception
{
    private static final long serialVersionUID = 1L;

    public SASServicesException(String message)
    {
        super(message);
    }
}
