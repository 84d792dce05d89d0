/*
 * Stand-in for the platform's REST support: the items a query found, with its options and the
 * total count.
 */
package com.ralnoro.commons.restsupport.query;

import java.io.Serializable;
import java.util.List;

public class QueryResult<T> implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final QueryOptions options;
    private final List<T> items;
    private final int totalCount;

    public QueryResult(QueryOptions options, List<T> items, int totalCount)
    {
        this.options = options;
        this.items = items;
        this.totalCount = totalCount;
    }

    public QueryOptions getOptions()
    {
        return options;
    }

    public List<T> getItems()
    {
        return items;
    }

    public int getTotalCount()
    {
        return totalCount;
    }
}
