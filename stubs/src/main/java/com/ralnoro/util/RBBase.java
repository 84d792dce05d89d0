/*
 * Stand-in for the platform's resource bundle base class: a subclass names a bundle ("Resources"),
 * which is looked up in the subclass's own package.
 */
package com.ralnoro.util;

import java.util.Locale;
import java.util.ResourceBundle;

public abstract class RBBase
{
    private final String bundleName;

    protected RBBase(String name)
    {
        Package pkg = getClass().getPackage();
        this.bundleName = (pkg == null) ? name : pkg.getName() + "." + name;
    }

    protected ResourceBundle _getResources()
    {
        return ResourceBundle.getBundle(bundleName, Locale.getDefault(), getClass().getClassLoader());
    }

    protected ResourceBundle _getResources(Locale locale)
    {
        return ResourceBundle.getBundle(bundleName, locale == null ? Locale.getDefault() : locale, getClass().getClassLoader());
    }

    protected String _getStringResource(String key)
    {
        return _getResources().getString(key);
    }

    protected String _getStringResource(String key, Locale locale)
    {
        return _getResources(locale).getString(key);
    }
}
