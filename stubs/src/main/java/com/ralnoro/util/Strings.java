/*
 * Stand-in for the platform's string helpers: only the comparison its callers use.
 */
package com.ralnoro.util;

public final class Strings
{
    private Strings()
    {
    }

    /**
     * Compares two strings; null equals null.
     *
     * @param ignoreCase compare without regard to case
     * @param trim compare the trimmed values
     */
    public static boolean equal(String a, String b, boolean ignoreCase, boolean trim)
    {
        if (a == null || b == null)
            return a == b;
        if (trim)
        {
            a = a.trim();
            b = b.trim();
        }
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }
}
