/*
 * Stand-in for the metadata client's XML helper; the same escaping as
 * com.ralnoro.services.util.XMLUtil, which it hands on to.
 */
package com.ralnoro.metadata.remote;

public final class XMLUtil
{
    private XMLUtil()
    {
    }

    public static String normalize(String value)
    {
        return com.ralnoro.services.util.XMLUtil.normalize(value);
    }
}
