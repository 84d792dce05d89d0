/*
 * Stand-in for the metadata server client API: a search filter, rendered as an XMLSelect string.
 */
package com.ralnoro.services.information;

public interface FilterInterface
{
    String getType();

    void setType(String type);

    String getXMLSelectString();

    void setExplicitSearchString(String format, String search);

    String getExplicitSearchString();

    void setOMRFlags(int flags);

    void setOMRTemplate(String template);
}
