/*
 * Builds a metadata search for jobs whose public type is Job.ExecutionService. The search can be
 * narrowed by an optional name, an optional ID and any keyword conditions inherited from the
 * keyword filter. Only the XMLSelect form is produced.
 */
package com.ralnoro.svcs.jobexecution.dao;

import com.ralnoro.services.information.FilterInterface;
import com.ralnoro.services.information.metadata.KeywordFilter;
import com.ralnoro.services.util.XMLUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Metadata filter that selects execution service jobs, optionally by name, ID and keywords.
 * 
 */
public class JobFilter extends KeywordFilter implements FilterInterface
{
    private static final long serialVersionUID = -1L;

    private String    _id;

    public JobFilter()
    {
        // Every instance searches Job objects over the single protocol "omi".
        setType("Job");

        List<String> list = new ArrayList<String>(1);
        list.add("omi");
        setProtocols(list);
    }

    public JobFilter(String id)
    {
        this();

        _id = id;
    }

    @Override
    public String getXMLSelectString()
    {
        final StringBuilder buffer = new StringBuilder(200);
        buffer.append("<XMLSelect Search=\"Job[@PublicType='");
        buffer.append("Job.ExecutionService");
        buffer.append('\'');

        // For example, with name Nightly and ID A1 this produces <XMLSelect
        // Search="Job[@PublicType='Job.ExecutionService' and @Name='Nightly' and @Id='A1']"/>,
        // with each value passed through XMLUtil.normalize first.
        String name = getName();
        if (name != null)
        {
            buffer.append(" and @Name='");
            buffer.append(XMLUtil.normalize(name));
            buffer.append('\'');
        }

        if (_id != null)
        {
            buffer.append(" and @Id='");
            buffer.append(XMLUtil.normalize(_id));
            buffer.append('\'');
        }

        buffer.append(']');

        // Keyword conditions go after the closing bracket and are normalized as one string; an
        // empty string adds nothing.
        String keywordSelect = getKeywordSelectString();
        if (keywordSelect.length() > 0)
        {
            buffer.append(XMLUtil.normalize(keywordSelect));
        }

        buffer.append("\"/>");

        return buffer.toString();
    }

    public String getDAVBasicSearchString()
    {
        // None of the three non-XML query forms is supported, and each returns this marker.
        return "UNSUPPORTED";
    }

    public String getDAVSQLString()
    {
        return "UNSUPPORTED";
    }

    public String getLdapString()
    {
        return "UNSUPPORTED";
    }
}
