/*
 * Stand-in for the platform's XML helper: escapes a value for an XML attribute, as used inside
 * XMLSelect search strings.
 */
package com.ralnoro.services.util;

public final class XMLUtil
{
    private XMLUtil()
    {
    }

    /** Escapes the XML special characters (&amp; &lt; &gt; &quot; &apos;); null stays null. */
    public static String normalize(String value)
    {
        if (value == null)
        {
            return null;
        }
        StringBuilder buffer = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&': buffer.append("&amp;"); break;
                case '<': buffer.append("&lt;"); break;
                case '>': buffer.append("&gt;"); break;
                case '"': buffer.append("&quot;"); break;
                case '\'': buffer.append("&apos;"); break;
                default: buffer.append(c);
            }
        }
        return buffer.toString();
    }

    /** Reverses normalize. */
    public static String unescape(String value)
    {
        return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
            .replace("&apos;", "'").replace("&amp;", "&");
    }
}
