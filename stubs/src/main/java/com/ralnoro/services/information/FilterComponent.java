/*
 * Stand-in for the metadata server client API: one node of a search filter. A node may hold a
 * test of its own (attribute, operator, value) and child nodes; the test and the children are
 * joined by the node's aggregation (0 and, 1 or).
 */
package com.ralnoro.services.information;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilterComponent implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final int AND = 0;
    public static final int OR = 1;

    /** XMLSelect operators by code: 0 eq, 1 contains, 2 starts with, 3 ends with, 6-9 lt le gt ge, 11 ne. */
    private static final String[] OPERATORS = {
        "=", "CONTAINS", "STARTSWITH", "ENDSWITH", null, null, "LT", "LE", "GT", "GE", null, "NE" };

    private String attribute;
    private int operator;
    private String value;
    private int aggregation = AND;
    private final List<FilterComponent> components = new ArrayList<FilterComponent>();

    public FilterComponent()
    {
    }

    public FilterComponent(String attribute, int operator, String value)
    {
        setFilter(attribute, operator, value);
    }

    public void setFilter(String attribute, int operator, String value)
    {
        if (operator < 0 || operator >= OPERATORS.length || OPERATORS[operator] == null)
        {
            throw new IllegalArgumentException("Unsupported filter operator: " + operator);
        }
        this.attribute = attribute;
        this.operator = operator;
        this.value = value;
    }

    public void setAggregation(int aggregation)
    {
        this.aggregation = aggregation;
    }

    public void addComponent(FilterComponent component)
    {
        components.add(component);
    }

    /** The condition as an XMLSelect expression, or "" when the node tests nothing. */
    public String toXMLSelect()
    {
        List<String> terms = new ArrayList<String>();
        if (attribute != null)
        {
            terms.add("@" + attribute + " " + OPERATORS[operator] + " '" + (value == null ? "" : value) + "'");
        }
        for (FilterComponent component : components)
        {
            String term = component.toXMLSelect();
            if (term.length() > 0)
            {
                terms.add(term);
            }
        }
        if (terms.isEmpty())
        {
            return "";
        }
        StringBuilder buffer = new StringBuilder("(");
        for (int i = 0; i < terms.size(); i++)
        {
            if (i > 0)
            {
                buffer.append(aggregation == OR ? " or " : " and ");
            }
            buffer.append(terms.get(i));
        }
        return buffer.append(')').toString();
    }
}
