package com.ralnoro.workspace;

import java.net.URL;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * Stand-in for the console's resource bundle access. The bundle of a class is
 * {@code <package>.res.Resources}; a key the bundle lacks is logged and returned as is.
 */
public class WAdminResource
{
    private static final Logger LOG = Logger.getLogger(WAdminResource.class);

    private final String m_name;
    private ResourceBundle m_bundle;

    public WAdminResource(Class<?> c)
    {
        this(c.getPackage().getName() + ".res.Resources");
    }

    public WAdminResource(String bundleName)
    {
        m_name = bundleName;
        try
        {
            m_bundle = ResourceBundle.getBundle(bundleName);
        }
        catch (MissingResourceException e)
        {
            LOG.warn("No resource bundle " + bundleName);
        }
    }

    public static WAdminResource getBundle(Class<?> c)
    {
        return new WAdminResource(c);
    }

    public String getString(String key)
    {
        try
        {
            if (m_bundle != null)
                return m_bundle.getString(key);
        }
        catch (MissingResourceException e)
        {
            // reported below
        }
        LOG.warn("No key " + key + " in " + m_name);
        return key;
    }

    public String formatString(String key, Object... args)
    {
        return MessageFormat.format(getString(key), args);
    }

    /** Returns the icon whose resource path the key names, or null when there is none. */
    public ImageIcon getImageIcon(String key)
    {
        try
        {
            if (m_bundle != null)
            {
                URL url = getClass().getClassLoader().getResource(m_bundle.getString(key));
                if (url != null)
                    return new ImageIcon(url);
            }
        }
        catch (MissingResourceException e)
        {
            // no icon
        }
        return null;
    }
}
