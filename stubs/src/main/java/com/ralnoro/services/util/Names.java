/*
 * Stand-in for the platform's name rules (services.util): names of the code language.
 */
package com.ralnoro.services.util;

import java.io.File;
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

    /**
     * Maps a display name to a file name in a directory: letters, digits, '-' and '_' stay,
     * other characters become '_', and the extension is appended.
     */
    public static String mapNameToFilesystem(String name, int flags, String directory, String extension)
    {
        StringBuilder b = new StringBuilder();
        for (char c : (name == null ? "" : name.trim()).toCharArray())
            b.append(Character.isLetterOrDigit(c) || c == '-' || c == '_' ? c : '_');
        String file = b.toString() + (extension == null ? "" : extension);
        return directory == null || directory.length() == 0 ? file : new File(directory, file).getPath();
    }
}
