/*
 * Stand-in for the platform's name rules (services.util): names of the code language.
 */
package com.ralnoro.services.util;

import java.util.regex.Pattern;

/**
 * Checks names of the code language.
 */
public final class Names
{
    /* A variable name: a letter or underscore, then letters, digits and underscores; 32 at most. */
    private static final Pattern VARIABLE_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]{0,31}");

    private Names()
    {
    }

    /**
     * Checks a variable name (macro variables included).
     *
     * @param name the name
     * @param isRequired whether an empty name is refused
     * @throws IllegalArgumentException when the name is not valid
     */
    public static void validateSASVariableName(String name, boolean isRequired)
    {
        if (name == null || name.length() == 0)
        {
            if (isRequired)
                throw new IllegalArgumentException("A variable name is required.");
            return;
        }
        if (!VARIABLE_NAME.matcher(name).matches())
            throw new IllegalArgumentException("'" + name + "' is not a valid variable name.");
    }
}
