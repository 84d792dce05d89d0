package com.ralnoro.svcs.authorization.client;

/**
 * A user could not be validated.
 */
public class UserValidationFailedException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * A checked exception, so callers of validate must handle a refused key.
     */
    public UserValidationFailedException(String message)
    {
        super(message);
    }
}
