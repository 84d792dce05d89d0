package com.ralnoro.smu.webinfpltfm;

/**
 * Thrown when the migration utility is configured wrongly.
 */
public class ConfigurationException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ConfigurationException(final String message)
    {
        super(message);
    }

    /**
     * Keeps the cause so the underlying error shows in the stack trace.
     */
    public ConfigurationException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
