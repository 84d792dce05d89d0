/*
 * Stand-in for the metadata server client API: a search filter over one metadata type, given as
 * an explicit XMLSelect string or built from a tree of FilterComponents.
 */
package com.ralnoro.services.information;

import java.io.Serializable;

public class Filter implements FilterInterface, Serializable
{
    private static final long serialVersionUID = 1L;

    private String type;
    private String explicitSearch;
    private FilterComponent filterComponent;

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setFilterComponent(FilterComponent filterComponent)
    {
        this.filterComponent = filterComponent;
    }

    public void setExplicitSearchString(String format, String search)
    {
        this.explicitSearch = search;
    }

    public String getExplicitSearchString()
    {
        return explicitSearch != null ? explicitSearch : getXMLSelectString();
    }

    /** The stand-in's searches return whole objects: flags and template are not used. */
    public void setOMRFlags(int flags)
    {
    }

    public void setOMRTemplate(String template)
    {
    }

    /** The explicit search string when one is set, else the component tree over the filter's type. */
    public String getXMLSelectString()
    {
        if (explicitSearch != null)
        {
            return explicitSearch;
        }
        String condition = filterComponent == null ? "" : filterComponent.toXMLSelect();
        String search = (type == null ? "*" : type) + (condition.length() > 0 ? "[" + condition + "]" : "");
        return "<XMLSelect search=\"" + search + "\"/>";
    }
}
