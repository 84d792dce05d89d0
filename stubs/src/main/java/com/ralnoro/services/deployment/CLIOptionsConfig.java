/*
 * Stand-in for the platform's deployment command-line helper: reads an option's value (such as a
 * password) from the first line of standard input.
 */
package com.ralnoro.services.deployment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class CLIOptionsConfig
{
    private CLIOptionsConfig()
    {
    }

    /**
     * @param optionName the option whose value is read (used in the prompt of a console)
     * @param prompt a prompt to show on a console, or null for a default one
     * @param defaultValue the value returned when standard input holds no line
     */
    public static String getOptionValueFromSystemIn(String optionName, String prompt, String defaultValue)
    {
        if (System.console() != null)
        {
            char[] value = System.console().readPassword("%s", prompt != null ? prompt : optionName + ": ");
            return (value == null) ? defaultValue : new String(value);
        }
        try
        {
            String line = new BufferedReader(new InputStreamReader(System.in)).readLine();
            return (line == null) ? defaultValue : line;
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Unable to read " + optionName + " from standard input", e);
        }
    }
}
