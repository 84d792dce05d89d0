/*
 * Stand-in for the platform's version value type: major.minor.patch, parsed from and printed as "M.m.p".
 */
package com.ralnoro.util;

import java.io.Serializable;
import java.text.ParseException;

public final class UsageVersion implements Serializable, Comparable<UsageVersion>
{
    private static final long serialVersionUID = 1L;

    private final int major;
    private final int minor;
    private final int patch;

    public UsageVersion(int major, int minor, int patch)
    {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    public UsageVersion(int major, int minor)
    {
        this(major, minor, 0);
    }

    /**
     * Parses "M", "M.m" or "M.m.p".
     */
    public static UsageVersion parseVersion(String text) throws ParseException
    {
        if (text == null)
            throw new ParseException("null version", 0);
        String[] parts = text.trim().split("\\.");
        if (parts.length < 1 || parts.length > 3)
            throw new ParseException("Not a version: " + text, 0);
        int[] numbers = new int[3];
        for (int i = 0; i < parts.length; i++)
        {
            try
            {
                numbers[i] = Integer.parseInt(parts[i]);
            }
            catch (NumberFormatException e)
            {
                throw new ParseException("Not a version: " + text, i);
            }
        }
        return new UsageVersion(numbers[0], numbers[1], numbers[2]);
    }

    public int compareTo(UsageVersion other)
    {
        if (major != other.major)
            return major < other.major ? -1 : 1;
        if (minor != other.minor)
            return minor < other.minor ? -1 : 1;
        if (patch != other.patch)
            return patch < other.patch ? -1 : 1;
        return 0;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof UsageVersion && compareTo((UsageVersion) o) == 0;
    }

    @Override
    public int hashCode()
    {
        return (major * 31 + minor) * 31 + patch;
    }

    @Override
    public String toString()
    {
        return major + "." + minor + "." + patch;
    }
}
