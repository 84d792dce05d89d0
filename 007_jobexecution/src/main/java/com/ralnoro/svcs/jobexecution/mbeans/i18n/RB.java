/*
 * Gives static access to localized strings and the resource bundle through one shared instance,
 * built by passing the name "Resources" to RBBase; each static method forwards to its matching
 * RBBase call, with or without a locale.
 */
package com.ralnoro.svcs.jobexecution.mbeans.i18n;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class provides localized resource bundles for the classes in the com.ralnoro.svcs.jobexecution.mbeans package.
 * 
 */
public final class RB
    extends RBBase
{
    private static RB rb = new RB();

    public RB()
    {
        super("Resources");
    }

    public static String getStringResource(String classKey, String subKey)
    {
        // Keys are joined with no separator, so ("a.", "b") looks up "a.b".
        return rb._getStringResource(classKey + subKey);
    }

    public static String getStringResource(String classKey, String subKey, Locale locale)
    {
        return rb._getStringResource(classKey + subKey, locale);
    }

    public static String getStringResource(String key)
    {
        return rb._getStringResource(key);
    }

    public static String getStringResource(String key, Locale locale)
    {
        return rb._getStringResource(key, locale);
    }

    public static ResourceBundle getResources()
    {
        return rb._getResources();
    }
}
