/*
 * Stand-in for the metadata server client API: a filter on type, name and keywords.
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.FilterComponent;

import java.util.ArrayList;
import java.util.List;

public class KeywordFilter extends Filter
{
    private static final long serialVersionUID = 1L;

    private String name;
    private final List<String> keywords = new ArrayList<String>();

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
        setFilterComponent(name == null ? null : new FilterComponent("Name", 0, name));
    }

    /** The stand-in's one metadata server answers every protocol: the list is not used. */
    public void setProtocols(List<String> protocols)
    {
    }

    public void addKeyword(String keyword)
    {
        keywords.add(keyword);
    }

    /** One [Keywords/Keyword[@Name='k']] test per keyword; "" when there are none. */
    public String getKeywordSelectString()
    {
        StringBuilder buffer = new StringBuilder();
        for (String keyword : keywords)
        {
            buffer.append("[Keywords/Keyword[@Name='").append(keyword).append("']]");
        }
        return buffer.toString();
    }

    public String getXMLSelectString()
    {
        String select = super.getXMLSelectString();
        int end = select.lastIndexOf("\"/>");
        return keywords.isEmpty() || end < 0 ? select
            : select.substring(0, end) + getKeywordSelectString() + select.substring(end);
    }
}
