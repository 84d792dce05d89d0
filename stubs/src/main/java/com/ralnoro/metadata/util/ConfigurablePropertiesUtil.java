package com.ralnoro.metadata.util;

import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.SoftwareComponent;

import java.util.Map;

/**
 * Stand-in for the metadata library's reader of a component's configuration properties:
 * properties with the role "Private" are private, all others public.
 */
public final class ConfigurablePropertiesUtil
{
    private ConfigurablePropertiesUtil()
    {
    }

    public static void getObjectProperties(SoftwareComponent component, Map<String, String> publicProperties,
        Map<String, String> privateProperties) throws Exception
    {
        for (Object o : component.getProperties())
        {
            if (!(o instanceof Property))
                continue;
            Property p = (Property) o;
            if ("Private".equalsIgnoreCase(p.getPropertyRole()))
                privateProperties.put(p.getPropertyName(), p.getDefaultValue());
            else
                publicProperties.put(p.getPropertyName(), p.getDefaultValue());
        }
    }
}
