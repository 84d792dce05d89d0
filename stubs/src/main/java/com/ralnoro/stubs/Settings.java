/*
 * Reader of the one settings file of the stand-ins (backend.properties on the class path); a system
 * property of the same key overrides a value, and ${name} in a value is replaced by that system property
 * or setting.
 */
package com.ralnoro.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class Settings
{
    private static final Properties FILE = new Properties();

    static
    {
        try (InputStream in = Settings.class.getResourceAsStream("/backend.properties"))
        {
            if (in != null)
                FILE.load(in);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot read backend.properties", e);
        }
    }

    private Settings()
    {
    }

    public static String get(String key)
    {
        return get(key, null);
    }

    public static String get(String key, String defaultValue)
    {
        String value = System.getProperty(key, FILE.getProperty(key, defaultValue));
        return value == null ? null : resolve(value);
    }

    /** Keys of the file that start with the prefix. */
    public static java.util.Set<String> keys(String prefix)
    {
        java.util.Set<String> keys = new java.util.TreeSet<String>();
        for (String key : FILE.stringPropertyNames())
            if (key.startsWith(prefix))
                keys.add(key);
        return keys;
    }

    private static String resolve(String value)
    {
        int start;
        while ((start = value.indexOf("${")) >= 0)
        {
            int end = value.indexOf('}', start);
            if (end < 0)
                break;
            String name = value.substring(start + 2, end);
            String replacement = System.getProperty(name, FILE.getProperty(name, ""));
            value = value.substring(0, start) + replacement + value.substring(end + 1);
        }
        return value;
    }
}
