package com.ralnoro.metadata.remote;

/**
 * Stand-in for the metadata client's debug output.
 */
public interface MdUtil
{
    void printOutputln(String text);

    void printStackTrace(Throwable t);
}
