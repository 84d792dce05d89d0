package com.ralnoro.svcs.dav.client;

/**
 * Thrown by the DAV content repository when an item or folder cannot be read, changed or removed.
 */
public class DAVContentException
  extends Exception
{
  private static final long serialVersionUID = 1L;

  public DAVContentException(String message)
  {
    super(message);
  }

  /**
   * Keeps the underlying IOException as the cause for callers to inspect.
   */
  public DAVContentException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
