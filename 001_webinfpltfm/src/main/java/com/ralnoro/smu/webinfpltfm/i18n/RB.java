package com.ralnoro.smu.webinfpltfm.i18n;

import com.ralnoro.util.RBBase;

import java.util.ResourceBundle;

/**
 * This resource bundle class holds the String resources that are used by the
 * classes of the migration utility.
 */
public final class RB extends RBBase
{
    /**
     * Created once when the class loads. Every getResources call reads through this instance.
     */
    private static RB rb = new RB(); // singleton

    public RB()
    {
        super("Resources");
    }

    /**
     * Get the ResourceBundle
     *
     * @return the ResourceBundle in the default locale.
     */
    public static ResourceBundle getResources()
    {
        return (rb._getResources());
    }
}
