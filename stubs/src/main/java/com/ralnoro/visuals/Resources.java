package com.ralnoro.visuals;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Stand-in for the shared image library: an image by resource path, or null.
 */
public final class Resources
{
    private Resources()
    {
    }

    public static ImageIcon getImageIcon(String name, int size)
    {
        URL url = name == null ? null : Resources.class.getClassLoader().getResource(name);
        return url == null ? null : new ImageIcon(url);
    }
}
