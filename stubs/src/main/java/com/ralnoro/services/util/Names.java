package com.ralnoro.services.util;

import java.io.File;

/**
 * Stand-in for the platform's name helper.
 */
public final class Names
{
    private Names()
    {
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
