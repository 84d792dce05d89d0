package com.ralnoro.smu.webinfpltfm;

/**
 * Thrown when a database operation of the migration utility fails.
 */
public class DbException extends Exception
{
    private static final long serialVersionUID = 1L;

    public DbException(final String message)
    {
        super(message);
    }

    public DbException(final String message, final Throwable cause)
    {
        super(message, cause);
    }

    /**
     * With only a cause, the message becomes the cause's toString(), or null when the cause is
     * null.
     */
    public DbException(final Throwable cause)
    {
        super(cause);
    }
}
