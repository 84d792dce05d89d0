/*
 * Static accessor for this package's resource bundle: one shared instance, built at class load
 * with base name Resources, answers every lookup through RBBase methods.
 */
package com.ralnoro.svcs.jobexecution.persistence.i18n;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

// Static accessors for the package resource bundle.
public final class RB extends RBBase
{
    /**
     * Single shared instance that every static getter reads.
     */
    static private RB rb;
    static
    {
        rb = new RB();
    }

    public RB()
    {
        super("Resources");
    }

    public static String getStringResource(String classKey, String subKey)
    {
        // The two key parts are joined with no separator, so class key "Job." and sub key "name"
        // look up "Job.name".
        return rb._getStringResource(classKey + subKey);
    }

    public static String getStringResource(String classKey, String subKey, 
                                           Locale locale)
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
