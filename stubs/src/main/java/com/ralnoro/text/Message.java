/*
 * Stand-in for the platform's message formatting helper: a bundle text formatted with MessageFormat.
 */
package com.ralnoro.text;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public final class Message
{
    private Message()
    {
    }

    public static String format(ResourceBundle bundle, String key, Object... args)
    {
        String pattern = bundle.getString(key);
        return (args == null || args.length == 0) ? pattern : MessageFormat.format(pattern, args);
    }

    public static String format(String pattern, Object... args)
    {
        return MessageFormat.format(pattern, args);
    }
}
