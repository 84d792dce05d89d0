/*
 * Stand-in for the platform's stored-password encoding. This stand-in has its own reversible scheme:
 * a tag naming the method in braces, then the Base64 form of the UTF-8 bytes. It is not a protection,
 * only a marker that a value is encoded, as the callers need.
 */
package com.ralnoro.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class SasPasswordString
{
    private static final String DEFAULT_METHOD = "enc";

    private SasPasswordString()
    {
    }

    public static String encode(String plain) throws SasPasswordEncodingException
    {
        return encode(DEFAULT_METHOD, plain);
    }

    public static String encode(String method, String plain) throws SasPasswordEncodingException
    {
        if (plain == null)
            throw new SasPasswordEncodingException("Nothing to encode");
        if (method == null || method.isEmpty() || method.indexOf('}') >= 0)
            throw new SasPasswordEncodingException("Unknown encoding method: " + method);
        return "{" + method + "}" + Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
    }

    public static boolean isEncoded(String value)
    {
        return value != null && value.startsWith("{") && value.indexOf('}') > 1;
    }

    /** Removes one level of encoding; a value that is not encoded is returned as it is. */
    public static String decode(String value) throws SasPasswordEncodingException
    {
        if (!isEncoded(value))
            return value;
        try
        {
            return new String(Base64.getDecoder().decode(value.substring(value.indexOf('}') + 1)), StandardCharsets.UTF_8);
        }
        catch (IllegalArgumentException e)
        {
            throw new SasPasswordEncodingException("Not a valid encoded password", e);
        }
    }
}
